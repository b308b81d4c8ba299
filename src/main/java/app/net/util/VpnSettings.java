/*
 * Keeps the VPN client's settings as static state over one SharedPreferences file, so init must
 * run before any preference accessor is used. String settings are stored encrypted:
 * putEncryptedString records the UTF-8 byte length under key + "_size" and a Base64 ciphertext
 * from the shared CipherEngine under the key itself, and getDecryptedPref reverses this, returning
 * "" when the value is absent or anything fails. Boolean flags are stored plain and read with a
 * false default, with exceptions swallowed. Typed getters parse the decrypted strings into URLs,
 * cipher choices, intervals and a device MAC. loadDeviceIdentifiers fills the static identifier
 * fields that getMacAddress falls back on.
 */
package app.net.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.welvovio.sslvpncservice.openssl.NativeCipher;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.UUID;

import app.util4.AppHelper;
import util.Logger2;
import cipher.CipherSpec;
import crypto.CipherEngine;

public abstract class VpnSettings {
	/**
	 * Assigned only by init; the boolean getters survive a null prefs through their catch blocks,
	 * but every setter needs init to have run first.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;

	/**
	 * Used by both encryptValue and decryptValue, so stored values are read back through the same
	 * engine instance that wrote them.
	 */
	public static final CipherEngine cipher = new CipherEngine();

	/**
	 * deviceId, androidId and macSuffix are filled by loadDeviceIdentifiers, where null marks an
	 * identifier as unavailable; getMacAddress tries these fields in a fixed order.
	 */
	public static String deviceId = null;
	public static String ethernetMac;
	public static String androidId = null;
	public static String macSuffix;
	public static final String fallbackId = null;

	/** Opens the client's preference file ("welvovioVpn") as prefs/editor. */
	public static void init(Context context) {
		prefs = context.getSharedPreferences("welvovioVpn", Context.MODE_PRIVATE);
		// One editor serves the whole process; each setter puts into it and then calls commit,
		// which writes synchronously before returning.
		editor = prefs.edit();
	}

	/** The "connected" flag the service sets once the tunnel is up and clearConnected resets. */
	public static boolean isConnected() {
		boolean connected = false;
		try {
			// The catch turns a null prefs into false instead of an exception.
			connected = prefs.getBoolean("connected", false);
		} catch (Exception e) {
		}
		return connected;
	}

	public static void setSupportNewPackets(boolean supportNewPackets) {
		editor.putBoolean("supportNewPackets", supportNewPackets);
		editor.commit();
	}

	public static void setDropTunnelData(boolean dropTunnelData) {
		editor.putBoolean("dropTunnelData", dropTunnelData);
		editor.commit();
	}

	public static void setRandomMac(boolean randomMac) {
		editor.putBoolean("randomMac", randomMac);
		editor.commit();
	}

	/** Before Android 8 (API 26), which has no startForegroundService. */
	public static boolean isLegacyPlatform() {
		return android.os.Build.VERSION.SDK_INT < 26;
	}

	public static void setUseEncryptPassword(boolean useEncryptPassword) {
		editor.putBoolean("useEncryptPassword", useEncryptPassword);
		editor.commit();
	}

	public static void clearConnected() {
		editor.putBoolean("connected", false);
		editor.commit();
	}

	public static void setUseVirtualMac(boolean useVirtualMac) {
		editor.putBoolean("useVirtualMac", useVirtualMac);
		editor.commit();
	}

	public static String getJsonUrlPath() {
		String tmp = "";
		tmp = getDecryptedPref("jsonurl");
		if (tmp.length() == 0)
			return "";
		else {
			// The scheme is added when missing so that the "://" search below always finds where
			// the host starts.
			if (tmp.indexOf("http://") < 0 && tmp.indexOf("https://") < 0)
				tmp = "http://" + tmp;
			int idx = tmp.indexOf("/", tmp.indexOf("://") + 3);
			if (idx > 0) {
				try {
					tmp = tmp.substring(idx + 1);
					tmp = tmp.replace("/", "");
					if (tmp != null && tmp.length() > 0) {
						return tmp;
					}
				} catch (Exception e) {
				}
			}
		}
		return "";
	}

	public static boolean isBlockIpv6() {
		boolean isBlockIpv6 = false;
		try {
			isBlockIpv6 = prefs.getBoolean("blockIpv6", false);
		} catch (Exception e) {
		}
		return isBlockIpv6;
	}

	// "CAFE" + device identifier
	public static String getMacAddress() {
		String definedMac = "";
		definedMac = getDecryptedPref("definedMac");
		// A configured definedMac takes priority and is forced to exactly 8 characters, e.g.
		// "1A2B" is padded to "00001A2B", giving "CAFE00001A2B".
		if (definedMac.length() > 0) {
			if (definedMac.length() < 8)
				definedMac = "00000000".substring(0, 8 - definedMac.length()) + definedMac;
			else if (definedMac.length() > 8)
				definedMac = definedMac.substring(0, 8);
			definedMac = "CAFE" + definedMac.substring(0, 8);
			return definedMac;
		}
		// Otherwise the first available source wins: the stored virtual MAC when enabled, then
		// deviceId, ethernetMac, androidId, macSuffix and fallbackId.
		if (isUseVirtualMac() && getDecryptedPref("virtualMac").length() > 0) {
			return "CAFE" + getDecryptedPref("virtualMac");
		} else if (deviceId != null && deviceId.length() > 0) {
			// The ID is reversed, parsed as a decimal long and printed in hex, e.g. "123" becomes
			// 321, which gives "CAFE141".
			return "CAFE" + Long.toHexString(Long.valueOf(new StringBuffer(deviceId).reverse().toString()));
		} else if (ethernetMac != null && ethernetMac.length() > 0) {
			return "CAFE" + ethernetMac.replace(":", "").replace("\n", "");
		} else if (androidId != null && androidId.length() > 0) {
			return "CAFE" + androidId;
		} else if (macSuffix != null && macSuffix.length() > 0) {
			return "CAFE" + macSuffix;
		} else if (fallbackId != null && fallbackId.length() > 0) {
			return "CAFE" + fallbackId;
		} else {
			// With no identifier known, 32 hex characters come from a random UUID, so each call
			// returns a different value.
			return "CAFE".concat(UUID.randomUUID().toString().replace("-", ""));
		}

	}

	public static boolean isDevicePortSsl() {
		// Only the exact string "1" enables it; a missing or undecryptable value reads as "".
		String value = getDecryptedPref("devicePortSSL");
		if (value.equals("1"))
			return true;
		return false;
	}

	// defaults to "1"
	public static String getHeartbeatInterval() {
		String _heartbeatInterval = "1";
		_heartbeatInterval = getDecryptedPref("heartbeatInterval");
		// The text "null", in any case, counts as unset just like an empty value.
		if (_heartbeatInterval.length() == 0 || _heartbeatInterval.toLowerCase().equals("null"))
			_heartbeatInterval = "1";
		return _heartbeatInterval;
	}

	public static boolean isHideStatusbarInfo() {
		boolean hideStatusbarInfo = false;
		try {
			hideStatusbarInfo = prefs.getBoolean("hideStatusbarInfo", false);
		} catch (Exception e) {
		}
		return hideStatusbarInfo;
	}

	public static CipherSpec getEncryptionKeySize()
	{
		String tmp = getDecryptedPref("encryptionKeySize");
		if (tmp.equals(""))
			tmp = "128 bits";

		// Matching is by substring, so both "256 bits" and "256" map to KEY_256; an unrecognised
		// value returns null, which callers have to handle.
		if (tmp.contains("128"))
			return CipherSpec.KEY_128;
		else if (tmp.contains("192"))
			return CipherSpec.KEY_192;
		else if (tmp.contains("256"))
			return CipherSpec.KEY_256;
		else
			return null;
	}

	public static CipherSpec getEncryptionType()
	{
		String tmp = getDecryptedPref("encryptionType");
		if (tmp.equals("")) {
			tmp = "AES";
		}
		// Names are compared exactly and case-sensitively; an empty value defaults to AES, and any
		// other unknown name gives null.
		if (tmp.equals("AES"))
			return CipherSpec.AES;
		else if (tmp.equals("3DES"))
			return CipherSpec.TRIPLE_DES;
		else if (tmp.equals("ARIA"))
			return CipherSpec.ARIA;
		else if (tmp.equals("SEED"))
			return CipherSpec.SEED;
		else if (tmp.equals("LEA"))
			return CipherSpec.LEA;

		else
			return null;

	}

	public static String getJsonUrl() {
		String tmp = "";
		tmp = getDecryptedPref("jsonurl");
		if (tmp.length() == 0) {
			tmp = "";
		} else {
			String redirectAddress = "";
			redirectAddress = getDecryptedPref("redirectAddress");
			if (redirectAddress.length() > 0) {
				String prefix = "";
				if (tmp.startsWith("http"))
					prefix = tmp.substring(0, tmp.indexOf("://") + 3);
				String serverAndPort = tmp.substring(prefix.length(), tmp.lastIndexOf(":"));
				tmp = tmp.replace(serverAndPort, redirectAddress);
			}
		}
		if (tmp.length() > 0) {
			if (!tmp.startsWith("http"))
				tmp = "http://" + tmp;
			try {
				int idx = tmp.indexOf("/", tmp.indexOf("://") + 3);
				if (idx <= 0)
					idx = tmp.length();
				tmp = tmp.substring(0, idx);
			} catch (Exception e) {
			}
		}
		return tmp;
	}

	public static CipherSpec getTransportKeySize()
	{
		String tmp = getDecryptedPref("transportKeySize");
		if (tmp.equals(""))
			tmp = "128 bits";

		// Same substring parsing and "128 bits" default as getEncryptionKeySize, applied to the
		// transport setting.
		if (tmp.contains("128"))
			return CipherSpec.KEY_128;
		else if (tmp.contains("192"))
			return CipherSpec.KEY_192;
		else if (tmp.contains("256"))
			return CipherSpec.KEY_256;
		else
			return null;
	}

	public static CipherSpec getTransportType()
	{
		String tmp = getDecryptedPref("transportType");
		if (tmp.equals("")) {
			tmp = "AES";
		}
		// The names are tested in a different order than in getEncryptionType, but each test is
		// exact, so the same name yields the same CipherSpec.
		if (tmp.equals("AES"))
			return CipherSpec.AES;
		else if (tmp.equals("3DES"))
			return CipherSpec.TRIPLE_DES;
		else if (tmp.equals("SEED"))
			return CipherSpec.SEED;
		else if (tmp.equals("ARIA"))
			return CipherSpec.ARIA;
		else if (tmp.equals("LEA"))
			return CipherSpec.LEA;
		else
			return null;
	}

	public static String getRetryCount() {
		String tmp = "";
		tmp = getDecryptedPref("retryCount");
		// An empty setting yields the fixed default text rather than a number, so callers cannot
		// assume the result parses as an integer.
		if (tmp.equals("")) {
			tmp = "무제한";
		}

		return tmp;
	}

	public static String getStaticDhcp() {
		String tmp = "";
		tmp = getDecryptedPref("staticDhcp");
		// Unset values read as "0", here and in getStaticDhcpGroup.
		if (tmp.length() == 0) {
			tmp = "0";
		}
		return tmp;
	}

	public static String getStaticDhcpGroup() {
		String tmp = "";
		tmp = getDecryptedPref("staticDhcpGroup");
		if (tmp.length() == 0) {
			return "0";
		}

		return tmp;
	}

	
	public static int getTimeInterval()
	{
		String tmp = getDecryptedPref("timeInterval");
		if (tmp.equals("")) {
			tmp = "10초";
		}

		// The result is in seconds: empty, "0", or any text containing "10" or a seconds marker
		// gives 10, e.g. "30sec" also gives 10.
		if (tmp.equals("0") || tmp.contains("10") || tmp.contains("초") || tmp.contains("sec"))
			return 10;

		// first digit is taken as minutes
		String min = tmp.substring(0, 1);
		// For example "3 min" gives 3 × 60 = 180 and "15" gives 60; a non-digit first character
		// throws NumberFormatException, which nothing here catches.
		return Integer.valueOf(min) * 60;
	}
	
	
	public static boolean isUseEncryptPassword() {
		boolean useEncryptPassword = false;
		try {
			useEncryptPassword = prefs.getBoolean("useEncryptPassword", false);
		} catch (Exception e) {
		}
		return useEncryptPassword;
	}

	public static boolean isUseSsl() {
		String value = getDecryptedPref("useSSL");
		// Only the exact text "true" counts; unlike the boolean flags, this setting is stored
		// encrypted.
		if (value.equals("true"))
			return true;
		return false;
	}

	public static boolean isUseVirtualMac() {
		boolean useVirtualMac = false;
		try {
			useVirtualMac = prefs.getBoolean("useVirtualMac", false);
		} catch (Exception e) {
		}
		return useVirtualMac;
	}

	public static String decryptValue(int realStringSize, String base64String) {
		if (base64String != null && !base64String.equals("")) {
			byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
			int originSize = bytes.length;

			byte[] outputByte = cipher.decryptRaw(bytes);
			if (outputByte != null) {
				byte[] tempBytes;
				// A missing _size entry reads as 0, which makes the result ""; values of 16 bytes
				// or more return the whole decrypted buffer.
				if (realStringSize < 16) {
					// short values were padded to 16 bytes; keep only the original length
					ByteBuffer tempBuffer = ByteBuffer.allocate(outputByte.length);
					tempBuffer.put(outputByte);
					tempBuffer.position(0);
					tempBuffer.limit(realStringSize);
					tempBytes = new byte[realStringSize];
					tempBuffer.get(tempBytes);
				} else {
					tempBytes = outputByte;
				}

				String outputString;
				try {
					outputString = new String(tempBytes, "UTF-8");
					return outputString;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// Empty input, a null decryption result or an encoding failure all end here with "".
		return "";
	}

	public static String encryptValue(String orgString) {
		if (orgString != null && !orgString.equals("")) {
			byte[] bytes = orgString.getBytes(Charset.forName("UTF-8"));
			// UTF-8 input under 16 bytes is zero-padded to 16, e.g. "abc" becomes 3 bytes plus 13
			// zeros; decryptValue uses the stored length to strip them again.
			if (bytes.length < 16) {
				ByteBuffer byteBuf16 = ByteBuffer.allocate(16);
				byteBuf16.put(bytes);
				bytes = byteBuf16.array();
			}

			int originSize = bytes.length;

			byte[] outputByte = cipher.encryptRaw(bytes);
			if (outputByte != null) {
				String base64String = Base64.encodeToString(outputByte, Base64.DEFAULT);
				// The plaintext and ciphertext buffers are overwritten with zeros once the Base64
				// string has been produced.
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = 0;
				}
				for (int i = 0; i < outputByte.length; i++) {
					outputByte[i] = 0;
				}
				return base64String;
			}
		}

		return "";
	}

	public static void setTwofactorAgentKey(int type, String key) {
		String keyTagName = "";

		if (key == null)
			return;

		// Type codes map to preference keys; 2 and any unlisted code are ignored, as is a null
		// key, and the key is stored unencrypted.
		switch (type) {
		case 1:
			keyTagName = "twofactor_agent_sms";
			break;
		case 3:
			keyTagName = "twofactor_agent_priv";
			break;
		case 4:
			keyTagName = "twofactor_agent_pub";
			break;
		case 5:
			keyTagName = "twofactor_agent_otp";
			break;
		case 6:
			keyTagName = "twofactor_agent_mobile";
			break;
		case 7:
			keyTagName = "twofactor_agent_gpki";
			break;
		case 8:
			keyTagName = "twofactor_agent_custom";
			break;
		default:
			return;
		}

		editor.putString(keyTagName, key);
		editor.commit();
	}

	public static void putEncryptedString(String key, String val) {
		try {
			// The size is written before the ciphertext so that decryptValue can strip the
			// padding; a null val throws inside the try, so nothing is put, but commit still runs.
			editor.putInt(key.concat("_size"), val.getBytes(Charset.forName("UTF-8")).length);
			editor.putString(key, encryptValue(val));
		} catch (Exception e) {
		}
		editor.commit();
	}

	public static void regenerateVirtualMac(boolean effect) {
		String value = "";
		value = getDecryptedPref("virtualMac");
		// With effect false an existing virtual MAC is kept unchanged; with effect true a new one
		// always replaces it.
		if (effect) {
		} else if (value.length() != 0) {
			return;
		}

		// A MAC created without effect also clears useVirtualMac, so getMacAddress ignores it
		// until the flag is set again.
		if (!effect)
			setUseVirtualMac(false);
		int randomMacLen = CryptoUtils.zero;

		SecureRandom macRnd = new SecureRandom();
		StringBuilder sb = new StringBuilder(8);
		// Eight random uppercase hex digits, e.g. "3F09A1C7", are stored encrypted; getMacAddress
		// later adds the "CAFE" prefix.
		for (int i = 0; i < 8; i++)
			sb.append("0123456789ABCDEF".charAt(macRnd.nextInt("0123456789ABCDEF".length())));

		putEncryptedString("virtualMac", sb.toString());
	}

	public static boolean isVpnConfigured() {
		// True only when both server addresses, both ports and a usable VPN key all decrypt to
		// non-empty strings; reaching getVpnKeyString also refreshes vpnKeyLength.
		return !getDecryptedPref("vpnServerAddr").equals("") && !getDecryptedPref("vpnServerAddrPort").equals("")
				&& !getVpnKeyString().equals("") && !getDecryptedPref("authServerAddr").equals("")
				&& !getDecryptedPref("authServerAddrPort").equals("");
	}

	public static String getDecryptedPref(String key) {
		try {
			String tmp_value = prefs.getString(key, "");
			int realSize = prefs.getInt(key.concat("_size"), 0);
			// Any exception, such as a null prefs or a non-string value stored under the key, is
			// swallowed and yields "".
			return decryptValue(realSize, tmp_value);
		} catch (Exception e) {
		}
		return "";
	}

	public static void loadDeviceIdentifiers(ContextWrapper appContext) {
		// The device ID is read only when checkPermission returns 0; otherwise deviceId keeps its
		// previous value.
		if (Logger2.checkPermission(appContext, android.Manifest.permission.READ_PHONE_STATE) == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = telephonyManager.getDeviceId();
				// The ID is dropped when it is null, the text "null", or its last six digits parse
				// to zero; a non-numeric tail throws into the catch, which leaves deviceId as it
				// was read.
				if (deviceId == null || deviceId.toLowerCase().equals("null")
						|| Long.valueOf(deviceId.substring(deviceId.length() - 6)) == 0)
					deviceId = null;
				else
					deviceId = deviceId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ethernetMac = null;

		try {
			androidId = Settings.Secure.getString(appContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId == null || androidId.toLowerCase().equals("null"))
				androidId = null;
			else
				androidId = androidId;

		} catch (Exception ex) {
			ex.toString();
			AppHelper.logCaller();
		}

		// hardware address of eth0 as "XX:XX:..." or null
		String eth0Mac = null;
		try {
			// Only an interface named eth0, in any case, is read, and the loop stops there whether
			// or not it has a hardware address.
			for (NetworkInterface cur : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!cur.getName().equalsIgnoreCase("eth0"))
					continue;
				byte[] mac = cur.getHardwareAddress();
				if (mac == null)
					break;
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				eth0Mac = buf.toString();
				break;
			}
		} catch (Exception ex) {
		}

		if (eth0Mac == null) {
			macSuffix = null;
		} else {
			String ethernetMac2 = eth0Mac.replace(":", "");
			// The last 8 hex digits are kept, e.g. "001122334455" gives "22334455"; a shorter
			// address keeps its colon form.
			if (ethernetMac2.length() > 8) {
				macSuffix = ethernetMac2.substring(ethernetMac2.length() - 8, ethernetMac2.length());
			} else {
				macSuffix = eth0Mac;
			}
		}
	}

	public static void setBlockDataBeforeLogin(boolean enable) {
		editor.putBoolean("blockDataBeforeLogin", enable);
		editor.commit();
	}

	/**
	 * UTF-8 byte length of the decrypted vpnKey, refreshed on each getVpnKeyString call.
	 */
	public static int vpnKeyLength = 0;

	// up to 8 hex chars are zero-padded and used as is; otherwise the key is converted natively
	public static String getVpnKeyString() {
		vpnKeyLength = getDecryptedPref("vpnKey").getBytes(Charset.forName("UTF-8")).length;

		{
			String tmp1 = getDecryptedPref("vpnKey");

		}

		if (getDecryptedPref("vpnKey").equals("") || vpnKeyLength == 0) {
			return "";
		} else {

			if (getDecryptedPref("vpnKey").length() <= 8) {
				char[] tmp = getDecryptedPref("vpnKey").toLowerCase().toLowerCase().toCharArray();
				boolean isHex = true;
				for (char c : tmp) {
					if (c != '0' && c != '1' && c != '2' && c != '3' && c != '4' && c != '5' && c != '6' && c != '7'
							&& c != '8' && c != '9' && c != 'a' && c != 'b' && c != 'c' && c != 'd' && c != 'e'
							&& c != 'f') {
						isHex = false;
					}
				}
				if (isHex) {
					String str = getDecryptedPref("vpnKey");
					// Hex is checked in either case but the stored text is returned unchanged,
					// e.g. "a1f" gives "00000a1f".
					return "00000000".substring(0, 8 - str.length()) + str;
				}
			}
			ByteBuffer vpnKeyBuffer = ByteBuffer.allocate(getDecryptedPref("vpnKey").getBytes().length);
			vpnKeyBuffer.put(getDecryptedPref("vpnKey").getBytes());
			// Other keys go to the native converter as bytes in the platform default charset; the
			// returned int is split big-endian, e.g. 0x01020304 gives bytes 01 02 03 04, before
			// hex encoding.
			int intKey = NativeCipher.ConvertKey(vpnKeyBuffer.array());
			byte[] bKey = new byte[4];

			bKey[3] = (byte) (intKey & 0xFF);
			bKey[2] = (byte) (intKey >> 8 & 0xFF);
			bKey[1] = (byte) (intKey >> 16 & 0xFF);
			bKey[0] = (byte) (intKey >> 24 & 0xFF);

			return AppUtil.bytesToHex(bKey);

		}

	}

	public static void setTwofactorPopupTimeout(int twofactorPopupTimeout) {
		editor.putInt("twofactorPopupTimeout", twofactorPopupTimeout);
		editor.commit();
	}

	public static void setTwofactorRetryCount(int twofactorRetryCount) {
		editor.putInt("twofactorRetryCount", twofactorRetryCount);
		editor.commit();
	}

	public static void addAccessibleAddr(String accessibleAddr) {
		String temp = "";
		temp = getDecryptedPref("accessibleAddrBefoeLogin");
		if (temp.contains(accessibleAddr))
			return;
		// Entries are joined with "#-#", e.g. "a#-#b", and the whole list is encrypted and stored
		// again on each addition.
		if (temp.length() > 0)
			temp = temp + "#-#" + accessibleAddr;
		else
			temp = accessibleAddr;
		putEncryptedString("accessibleAddrBefoeLogin", temp);
	}
}
