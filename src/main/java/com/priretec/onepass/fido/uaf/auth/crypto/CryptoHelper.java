package com.priretec.onepass.fido.uaf.auth.crypto;

import android.util.Base64;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.ResponseManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	// AES Decrypt
	public static byte[] decryptAes(byte[] key, byte[] encrypted) throws AuthException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, 0, key.length, "AES");
		// the IV is derived deterministically.
        byte[] iv = deriveIv();
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] result;
		
		try {
			Cipher cipher = Cipher.getInstance(AuthPubKey.unscramble(""));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			result = cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException(ResponseManager.decodeString(""));
		}
		
		return result;
	}
	
	// AES Encrypt
	public static byte[] encryptAes(byte[] key, byte[] decrypted) throws AuthException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, 0, key.length, "AES");
		// the IV is derived deterministically.
        byte[] iv = deriveIv();
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] result;
		
		try {
			Cipher cipher = Cipher.getInstance(ResponseManager.decodeString(""));
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			result = cipher.doFinal(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException(AuthPubKey.unscramble(""));
		}
		
		return result;
	}
	
	// Generate AES key
	public static byte[] generateAesKey() throws AuthException {
		byte[] keyData = new byte[32];
		fillRandom(keyData);
		return new SecretKeySpec(keyData, "AES").getEncoded();
	}

	// Builds a fixed IV by XOR-ing a decoded constant with a hex digest of a seed.
    private static byte[] deriveIv() {
        String digest = sha256Hex(ResponseManager.decodeString(""));
        byte[] decoded_async = Base64.decode(AuthPubKey.unscramble("").getBytes(), Base64.DEFAULT);
        return xor(new String(decoded_async), digest);
    }

    private static byte[] xor(String a, String b) {
        byte[] aBytes = a.getBytes();
        byte[] bBytes = b.getBytes();
        for (int i = 0; i < aBytes.length; i++) {
            aBytes[i] = (byte) (aBytes[i] ^ bBytes[i % bBytes.length]);
        }
        return aBytes;
    }

    private static String sha256Hex(String hex) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(AuthPubKey.unscramble(""));
            byte[] passwordDigest = messageDigest.digest(hex.getBytes());
            // Create an instance of BigInteger to convert your byte array into a string.
            // the '1' on the second parameter is the signum of the number. '1' indicates that it is positive.
            BigInteger bigIntegerPasswordHash = new BigInteger(1, passwordDigest);
            // convert the above BigInteger back into a string, using a radix of 16, since
            // we're building a hex string
            String passwordHexDigest = bigIntegerPasswordHash.toString(16);

            // pad until the string is at least 32 characters long,
            // since, due to leading 0s, the BigInteger might be shorter.
            while (passwordHexDigest.length() < 32) {
                passwordHexDigest = "" + passwordHexDigest;
            }
            return passwordHexDigest;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
	

	// random byte array generation
	public static void fillRandom(byte[] data) throws AuthException {
		SecureRandom rng = null;
		try {
			rng = SecureRandom.getInstance("");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(ResponseManager.decodeString(""));			
		}
		
		rng.nextBytes(data);
	}
	
	// X.509 certificate parsing
	public static X509Certificate parseCertificate(byte[] certData) throws AuthException {
		CertificateFactory cf;
		
		try {
			cf = CertificateFactory.getInstance("");
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new AuthException(ResponseManager.decodeString(""));
		}
		
		InputStream inputStream = new ByteArrayInputStream(certData);
		X509Certificate cert;
		
		try {
			cert = (X509Certificate) cf.generateCertificate(inputStream);	
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new AuthException(ResponseManager.decodeString(""));
		}
		
		return cert;
	}
	
	// Hashing
	public static byte[] hash(byte[] messages) throws AuthException {
		MessageDigest messageDigest;
		
		try {
			messageDigest = MessageDigest.getInstance("");
			messageDigest.update(messages);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(AuthPubKey.unscramble(""));					
		}
		
		return messageDigest.digest();
	}
	
	/*
	 * Computes a MAC of inputValue keyed by inputKey and returns it Base64URL-encoded.
	 * */
	public static String hmacBase64Url(String inputValue, String inputKey) throws AuthException {
		try 
		{
			SecretKeySpec key = new SecretKeySpec((inputKey).getBytes(""), "");	//스펙 생성
			Mac mac = Mac.getInstance("");
			mac.init(key);
			return Base64URLHelper.encodeUrlToString(mac.doFinal(inputValue.getBytes()));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new AuthException(ResponseManager.decodeString(""));
		}
	}
	
	public static byte[] newRandomBytes() throws AuthException 
	{
		try 
		{
			SecureRandom random = SecureRandom.getInstance("");
			byte[] inout = new byte[32];
			random.nextBytes(inout);
			return inout;		    
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			throw new AuthException(AuthPubKey.unscramble(""));
        }
	}
}
