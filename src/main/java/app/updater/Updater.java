/*
 * Keeps a local set of files in step with a remote copy described by a manifest and a file list.
 * update checks and normalizes its settings, makes a randomly named temporary directory, then
 * calls verifyManifest, which reads the local and remote versions, checks an RSA-decrypted
 * signature against the remote version and digest, and has parseManifest queue FileEntry records
 * in pendingFiles. If that check fails, update parses an unsigned list instead. Each queued file
 * is built in the temporary directory, first by patching and else by full download, with download
 * hashing the bytes and posting percentage messages. Every entry is then copied over its local
 * path and cleanup removes the temporary files, so the shared fields must be used in that order.
 */
package app.updater;

import app.settings.ConfigHolder;
import app.settings.SettingsManager;
import app.util.GeneralUtils;
import crypto2.CryptoUtils;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

public final class Updater {
    
    /**
     * Formats each byte with the pattern BytesEncoder returns and joins the pieces in order. The
     * byte is masked to 0..255 first, so byte -1 is passed as 255 rather than -1.
     */
    public static String toHex(byte[] data) {
        String output = "";
        for (byte value : data) {
            output += String.format(BytesEncoder.decode(""), value & 0xff);
        }
        return output;
    }

    /**
     * Copies in 8192-byte chunks and creates any missing parent directories of the destination
     * first. Every failure becomes an UpdateException with code 0.
     */
    public static void copyFile(String srcPath, String destPath) throws UpdateException {
        try {
            FileInputStream input = new FileInputStream(srcPath);
            File dest = new File(destPath);
            File destDir = dest.getParentFile();
            // Throws only when the parent is absent and mkdirs fails, so an existing parent or a
            // destination with no parent goes straight to the copy.
            if (destDir != null && !destDir.exists() && !destDir.mkdirs()) {
                throw new UpdateException(BytesEncoder.decode("") + destDir.getAbsolutePath(), 0);
            }

            FileOutputStream output;
            try {
                output = new FileOutputStream(destPath);
                byte[] buffer = new byte[8192];
                for (int i = 0; ((i = input.read(buffer)) > 0); ) {
                    output.write(buffer, 0, i);
                }
                output.close();
                input.close();
            } catch (IOException err) {
                err.printStackTrace();
                throw new UpdateException(BytesEncoder.decode("") + destPath + BytesEncoder.decode("") + err.getMessage(), 0);
            }
        } catch (FileNotFoundException err) {
            err.printStackTrace();
            throw new UpdateException(BytesEncoder.decode("") + srcPath + BytesEncoder.decode("") + err.getMessage(), 0);
        }
    }

    /**
     * Writes the whole array in one call and replaces any existing file. Both failure kinds are
     * wrapped in an UpdateException with the path and the cause's message.
     */
    public static void writeFile(String path, byte[] content) throws UpdateException {
        try {
            FileOutputStream output = new FileOutputStream(path);
            output.write(content);
            output.close();
        } catch (FileNotFoundException err) {
            throw new UpdateException(BytesEncoder.decode("") + path + BytesEncoder.decode("") + err.getMessage(), 0);
        } catch (IOException err) {
            throw new UpdateException(BytesEncoder.decode("") + path + BytesEncoder.decode("") + err.getMessage(), 0);
        }
    }
    
    /**
     * Decodes in groups of four starting at each valid alphabet byte and skips invalid bytes
     * between groups. EQUALS and INVALID share the same value, so padding is treated like any
     * other non-alphabet byte.
     */
    public static byte[] base64Decode(byte[] input) {
        final int EQUALS = -1;
        final int INVALID = -1;
        // Maps an ASCII code to its 6-bit Base64 value, INVALID for any other byte
        final int[] DECODE_TABLE = {
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /*   0 -   9 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /*  10 -  19 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /*  20 -  29 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /*  30 -  39 */
            INVALID, INVALID, INVALID,      62, INVALID, INVALID, INVALID,      63,      52,      53, /*  40 -  49 */
                 54,      55,      56,      57,      58,      59,      60,      61, INVALID, INVALID, /*  50 -  59 */
            INVALID,  EQUALS, INVALID, INVALID, INVALID,       0,       1,       2,       3,       4, /*  60 -  69 */
                  5,       6,       7,       8,       9,      10,      11,      12,      13,      14, /*  70 -  79 */
                 15,      16,      17,      18,      19,      20,      21,      22,      23,      24, /*  80 -  89 */
                 25, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID,      26,      27,      28, /*  90 -  99 */
                 29,      30,      31,      32,      33,      34,      35,      36,      37,      38, /* 100 - 109 */
                 39,      40,      41,      42,      43,      44,      45,      46,      47,      48, /* 110 - 119 */
                 49,      50,      51, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 120 - 129 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 130 - 139 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 140 - 149 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 150 - 159 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 160 - 169 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 170 - 179 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 180 - 189 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 190 - 199 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 200 - 209 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 210 - 219 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 220 - 229 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 230 - 239 */
            INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, INVALID, /* 240 - 249 */
            INVALID, INVALID, INVALID, INVALID, INVALID                                               /* 250 - 254 */
        };

        // Example: "TWE=" gives T=19, W=22, E=4 and '=' invalid, so num = 0x4C0000 | 0x16000 |
        // 0x100 = 0x4D6100 and count = 2. The loop emits 0x4D and 0x61, which are the bytes of
        // "Ma".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count, index;
        for (int i = 0; i < input.length; ) {
            int num = DECODE_TABLE[input[i]];
            if (num != INVALID) {
                num <<= 18;
                // count holds how many of the three following slots were valid, and that is the
                // number of output bytes. Four valid characters give 3 bytes, two give 1, and a
                // lone trailing character gives none.
                count = 0;
                if (i + 1 < input.length) {
                    index = DECODE_TABLE[input[i + 1]];
                    if (index != INVALID) {
                        // Each slot's bits go in by position and are not compacted, so an invalid
                        // byte inside a group leaves its six bits zero and still uses up its
                        // place.
                        num |= (index & 0xff) << 12;
                        count++;
                    }
                }
                if (i + 2 < input.length) {
                    index = DECODE_TABLE[input[i + 2]];
                    if (index != INVALID) {
                        num |= (index & 0xff) << 6;
                        count++;
                    }
                }
                if (i + 3 < input.length) {
                    index = DECODE_TABLE[input[i + 3]];
                    if (index != INVALID) {
                        num |= index & 0xff;
                        count++;
                    }
                }
                // Takes the top byte (bits 16-23) and then shifts left by 8, so bytes come out
                // most significant first.
                while (count > 0) {
                    out.write((num & 0xff0000) >> 16);
                    count--;
                    num <<= 8;
                }
                // Moves past the whole group even when its last slots were invalid or lay beyond
                // the input.
                i += 4;
            } else {
                i++;
            }
        }
        return out.toByteArray();
    }
    
    /**
     * Returns a fresh digest for the algorithm BytesEncoder names, so callers never share digest
     * state. A missing algorithm becomes an UpdateException with code 0.
     */
    public static MessageDigest createDigest() throws UpdateException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(BytesEncoder.decode(""));
        } catch (NoSuchAlgorithmException err) {
            throw new UpdateException(BytesEncoder.decode("") + err.getMessage(), 0);
        }
        return digest;
    }
    
    // X.509-encoded RSA public key that checks the manifest signature
    public final byte[] publicKey = { /* PUBLIC_KEY_PLACEHOLDER */ };
    
    /**
     * Remote root URL. update requires it and normalizes its ending, and manifest, list, patch and
     * file URLs are all derived from it.
     */
    public String baseUrl;
    /**
     * Local root that listed paths resolve against. update ensures it ends with File.separator.
     */
    public String cacheDir;
    public String versionTag;
    public String outputDir;
    public String credentials;
    /**
     * Bytes written by the current download call. It is reset at the start of each call and is
     * zero at the end only when the body was empty.
     */
    public long bytesDownloaded;
    /**
     * progressBytes and totalBytes are reset by each parseManifest. totalBytes is the sum of
     * listed sizes, and progressBytes grows during downloads and is capped at totalBytes.
     */
    public int progressBytes;
    public int totalBytes;
    /**
     * Expected hex digest of the file list, taken from the remote manifest. While it is set,
     * parseManifest rejects any list whose digest differs.
     */
    public String manifestDigest;
    /**
     * Hex digest of the last downloaded body after any gunzip step, read by update right after a
     * full download.
     */
    public String downloadDigest;
    /**
     * Progress messages are sent only while this and listener are non-null. update sets it in its
     * file loop.
     */
    public String currentFile;
    public File tempDir;
    /**
     * Work queue: update creates it, verifyManifest and parseManifest append to it, and cleanup
     * nulls it.
     */
    public ArrayList<FileEntry> pendingFiles;
    public SettingsManager listener;
    
    /**
     * Deletes every entry's temporary file and then the temporary directory. A failed delete
     * neither throws nor stops the loop. The directory delete only succeeds once it is empty, and
     * the fields are nulled either way.
     */
    public final void cleanup() {
        if (pendingFiles != null) {
            File tempFile; 
            for (FileEntry entry : pendingFiles) {
                tempFile = new File(entry.localPath);
                if (tempFile.exists()) {
                    BytesEncoder.decode("");
                    tempFile.getAbsolutePath();
                    if (!tempFile.delete()) {
                        BytesEncoder.decode("");
                        tempFile.getAbsolutePath();
                    }
                }
            }
        }
        pendingFiles = null;
        
        if (tempDir != null) {
            BytesEncoder.decode("");
            tempDir.getAbsolutePath();
            if (!tempDir.delete()) {
                BytesEncoder.decode("");
                tempDir.getAbsolutePath();
            }
        }
        tempDir = null;
    }
    
    /**
     * Streams the body at url into output and fills bytesDownloaded and downloadDigest. output is
     * never closed here, so the caller owns it. With compressed set, the body is gunzipped first,
     * so the digest covers the decompressed bytes.
     */
    public final void download(String url, OutputStream output, boolean compressed) throws UpdateException {
        BytesEncoder.decode("");
        if (compressed) {
            BytesEncoder.decode("");
        }
        BytesEncoder.decode("");
        try {
            URL location = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) location.openConnection();
            connection.setRequestMethod(BytesEncoder.decode(""));
            connection.setRequestProperty(BytesEncoder.decode(""), BytesEncoder.decode(""));
            // Redirects are followed, so the bytes may come from a different host than url names.
            connection.setInstanceFollowRedirects(true);
            
            try {
                connection.connect();
                
                MessageDigest digester = createDigest();

                // Reset before reading so a failed or empty transfer never leaves values from an
                // earlier download.
                bytesDownloaded = 0;
                downloadDigest = "";
                
                InputStream input;
                if (compressed) {
                    try {
                        input = new GZIPInputStream(connection.getInputStream());
                    } catch (IOException err) {
                        throw new UpdateException(BytesEncoder.decode("") + err.getMessage(), 0);
                    }
                } else {
                    input = connection.getInputStream();
                }
                
                byte[] buffer = new byte[16384];
                int count;
                // The loop stops at end of stream (-1). A zero-length read would also end it.
                while ((count = input.read(buffer)) > 0) {  
                    if (currentFile != null && listener != null) {
                        progressBytes += count;
                        // The cap keeps the percentage at 100 or below when the server sends more
                        // bytes than the listed sizes add up to.
                        if (progressBytes > totalBytes) {
                            progressBytes = totalBytes;
                        }
                        // Report the progress as a percentage of all bytes to fetch
                        int percent = (int) ((long) progressBytes * 100 / totalBytes);
                        Message message = new Message();
                        BaseBundle bundle = new Bundle();
                        bundle.putInt(CryptoUtils.decode(""), percent);
                        message.obj = bundle;
                        // The message goes to the shared handler in ConfigHolder and is dropped
                        // when no handler is set.
                        Handler handler = ConfigHolder.handler;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    }
                    
                    // Hashing, writing and counting happen together under the instance lock, so a
                    // reader holding the lock never sees the count ahead of the data.
                    synchronized(this) {
                        digester.update(buffer, 0, count);
                        output.write(buffer, 0, count);
                        bytesDownloaded += count;
                    }
                }
                
                // An empty body is treated as a failed download rather than an empty file.
                if (count == -1 && bytesDownloaded == 0) {
                    throw new UpdateException(BytesEncoder.decode(""), 0);
                }

                downloadDigest = toHex(digester.digest());
                
                BytesEncoder.decode("");
                BytesEncoder.decode("");
            } catch (IOException err) {
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage(), 0);
            }
        } catch (MalformedURLException err) {
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage(), 0);
        } catch (IOException err) {
                throw new UpdateException(GeneralUtils.appendIoMessage(err, new StringBuilder(BytesEncoder.decode(""))), 0);
        }
    }
    
    /**
     * Returns true when the remote version equals the local one, with nothing queued, and also
     * when a signed file list was verified and queued. Returns false on any UpdateException, which
     * makes update fall back to the unsigned list. Other runtime exceptions propagate.
     */
    public final boolean verifyManifest() {
        
        Pattern versionRegEx = Pattern.compile(BytesEncoder.decode(""));
        Pattern digestRegEx = Pattern.compile(BytesEncoder.decode(""));
        Pattern signatureRegEx = Pattern.compile(BytesEncoder.decode(""));
        
        String manifestUrl = baseUrl + "";
        File localManifestFile = new File(cacheDir + "");
        
        String localVersion = "";
        RandomAccessFile localDataFile;
        try {
            localDataFile = new RandomAccessFile(localManifestFile, BytesEncoder.decode(""));
            // Reads the whole local manifest into an array sized to the file's length.
            byte[] bytes = new byte[(int) localDataFile.length()];
            localDataFile.read(bytes);
            localDataFile.close();

            String data = new String(bytes);
            Matcher versionMatch = versionRegEx.matcher(data);
            if (versionMatch.find()) {
                localVersion = versionMatch.group(1);
                BytesEncoder.decode("");
                localManifestFile.getAbsolutePath();
                BytesEncoder.decode("");
            }
        } catch (IOException e) {
            // No readable local manifest: it counts as having no version
        }
        BytesEncoder.decode("");
        
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Plain download with no gzip. The raw bytes are kept because they are later written
            // out as the new local manifest.
            download(manifestUrl, output, false);
            byte[] bytes = output.toByteArray();
            BytesEncoder.decode("");
            
            String data = new String(bytes);
            Matcher versionMatch = versionRegEx.matcher(data);
            Matcher digestMatch = digestRegEx.matcher(data);
            Matcher signatureMatch = signatureRegEx.matcher(data);

            // The version, digest and signature patterns must all match somewhere in the remote
            // manifest, or the check fails.
            if (!versionMatch.find() || !digestMatch.find() || !signatureMatch.find()) {
                throw new UpdateException(BytesEncoder.decode(""));
            }
            
            String remoteVersion = versionMatch.group(1);
            
            BytesEncoder.decode("");
            
            // Exact comparison. A match means no update is needed, and nothing is added to
            // pendingFiles.
            if (remoteVersion.equals(localVersion)) {
                return true;
            }
            
            // Set before the signature is checked. If that check then fails, the value stays set
            // and still pins the digest in the fallback parseManifest call.
            manifestDigest = digestMatch.group(1);
            
            String base64Signature = signatureMatch.group(1);
            
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(BytesEncoder.decode(""));
                PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
                
                Cipher cipher = Cipher.getInstance(BytesEncoder.decode(""));
                cipher.init(Cipher.DECRYPT_MODE, key);

                // The signature holds the version and digest, encrypted with the private key
                byte[] signatureBytes = base64Decode(base64Signature.getBytes());	
                
                // Decrypting with the public key only succeeds for data produced with the matching
                // private key. A wrong key or altered bytes surface as padding or block-size
                // errors, which are mapped to UpdateException below.
                byte[] decodedBytes = cipher.doFinal(signatureBytes);
                String signedData = new String(decodedBytes);
                Matcher signedVersionMatch = versionRegEx.matcher(signedData);
                Matcher signedDigestMatch = digestRegEx.matcher(signedData);
                if (!signedVersionMatch.find() || !signedDigestMatch.find()) {
                    throw new UpdateException(BytesEncoder.decode(""));
                }
                
                // Both signed values must equal the plain manifest's values, ignoring case, so the
                // digest that then pins the file list is one the signer vouched for.
                if (!remoteVersion.equalsIgnoreCase(signedVersionMatch.group(1)) || !manifestDigest.equalsIgnoreCase(signedDigestMatch.group(1))) {
                    throw new UpdateException(BytesEncoder.decode(""));
                }
                
                BytesEncoder.decode("");
                
                // Drops the final character of baseUrl and inserts the remote version between two
                // fixed pieces to build the file list URL.
                String patchlistUrl = baseUrl.substring(0, baseUrl.length() - 1) + BytesEncoder.decode("") + remoteVersion + BytesEncoder.decode("");
                
                // manifestDigest is set at this point, so parseManifest throws unless the
                // downloaded list hashes to the signed digest.
                parseManifest(patchlistUrl, true);
                
                // The manifest itself is queued with a null fileUrl, so update skips it when
                // downloading but copies it over the local manifest at the end. It is added after
                // the list's entries, so it is copied last and the local version changes only once
                // every file has been copied.
                FileEntry entry = new FileEntry();
                entry.remotePath = "";
                entry.expectedDigest = "";
                entry.fileUrl = null;
                entry.localPath = tempDir + File.separator + "";
                entry.existingPath = localManifestFile.getAbsolutePath();
                pendingFiles.add(entry);
                writeFile(entry.localPath, bytes);
                
            } catch (InvalidKeyException err) {
                err.printStackTrace();
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage());
            } catch (InvalidKeySpecException err) {
                err.printStackTrace();
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage());
            } catch (NoSuchAlgorithmException err) {
                err.printStackTrace();
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage());
            } catch (NoSuchPaddingException err) {
                err.printStackTrace();
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage());
            } catch (IllegalBlockSizeException err) {
                throw new UpdateException(BytesEncoder.decode(""));
            } catch (BadPaddingException err) {
                throw new UpdateException(BytesEncoder.decode(""));
            }
        } catch (UpdateException err) { 
            BytesEncoder.decode("");
            BytesEncoder.decode("");
            return false;
        }
        return true;
    }
    
    /**
     * Downloads a list of lines, each split into type, expected digest, remote path and size. For
     * each line it queues a FileEntry with a temporary path, a full-download URL and, when the
     * local file exists, a patch URL. It throws when no line has at least four tokens. A
     * non-numeric size escapes as NumberFormatException rather than UpdateException.
     */
    public final void parseManifest(String url, boolean secure) throws UpdateException {
        totalBytes = 0;
        progressBytes = 0;
        
        BytesEncoder.decode("");
        
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        download(url, output, false);
        byte[] bytes = output.toByteArray();

        MessageDigest digester = createDigest();

        byte[] digestBytes = digester.digest(bytes);
        String digest = toHex(digestBytes);

        // With no pinned digest, the list is accepted as downloaded, which happens on the unsigned
        // path when verifyManifest stopped before reading the digest.
        if (manifestDigest != null) {
            if (!digest.equalsIgnoreCase(manifestDigest)) {
                BytesEncoder.decode("");
                BytesEncoder.decode("");
                throw new UpdateException(BytesEncoder.decode(""), 0);
            }
        }
        
        String data = new String(bytes);
        String patchDir = BytesEncoder.decode("");
        String[] files = data.split(BytesEncoder.decode(""));
        
        int entryCount = 0;
        for (String line : files) {
            if (line.length() == 0) {
                continue;
            }
            
            String[] tokens = line.split(BytesEncoder.decode(""));
            if (tokens.length < 4) {
                continue;
            }
            
            // Counts every well-formed line, including ones skipped below for their type, so a
            // list made only of those lines still passes the final check.
            entryCount++;

            String remotePath = tokens[2];
            String expectedDigest = tokens[1];
            String type = tokens[0];
            int fileSize = Integer.parseInt(tokens[3]);
            
            if (type.equals(BytesEncoder.decode(""))) {
                continue; 
            }
            
            String localRelativePath = remotePath;
            String existingDigest = null;
            boolean isOutdated = false;
            
            // One remote path is stored under a different local name. The local name drives both
            // the local file and the temporary file's name.
            if (remotePath.equals(BytesEncoder.decode(""))) {
                localRelativePath = BytesEncoder.decode("");
            }

            File localFile = new File(cacheDir + localRelativePath);
            // Hashes the existing local copy. existingDigest is set whenever the file exists, even
            // when it matches, and isOutdated is only set on a mismatch.
            if (localFile.exists()) {
                synchronized(this) {
                    try {
                        MessageDigest localDigester = createDigest();
                        FileInputStream fileInput = new FileInputStream(localFile);
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = fileInput.read(buffer)) > 0) {
                            localDigester.update(buffer, 0, count);
                        }
                        fileInput.close();

                        byte[] localDigestBytes = localDigester.digest();
                        existingDigest = toHex(localDigestBytes);
                        if (!existingDigest.equalsIgnoreCase(expectedDigest)) {
                            BytesEncoder.decode("");
                            BytesEncoder.decode("");
                            BytesEncoder.decode("");
                            BytesEncoder.decode("");
                            isOutdated = true;
                        }
                    } catch (FileNotFoundException err) {
                        throw new UpdateException(BytesEncoder.decode("") + localFile.getAbsolutePath() + BytesEncoder.decode("") + err.getMessage(), 0);
                    } catch (IOException err) {
                        err.printStackTrace();
                        throw new UpdateException(BytesEncoder.decode("") + localFile.getAbsolutePath() + BytesEncoder.decode("") + err.getMessage(), 0);
                    }
                }
            }
            
            BytesEncoder.decode("");
            localFile.getAbsolutePath();
            BytesEncoder.decode("");
            BytesEncoder.decode("");
            BytesEncoder.decode(isOutdated ? "" : "");
            BytesEncoder.decode("");
            
            // Each remaining line is queued whether or not the local digest matched.
            FileEntry entry = new FileEntry();
            entry.remotePath = remotePath;
            entry.expectedDigest = expectedDigest;
            
            if (secure) {     
                try {
                    // Drops everything up to and including the first '/'. For example,
                    // "data/maps/a.bin" becomes "maps/a.bin".
                    if (remotePath.indexOf('/') != -1) {
                        int start = remotePath.indexOf('/') + 1;
                        remotePath = remotePath.substring(start, remotePath.length());
                    }
                    URL baseUrlObj = new URL(baseUrl);
                    
                    if (existingDigest != null) {
                        // Uses the protocol, host and port of baseUrl but not its path. A port of
                        // -1 means the URL had none, and the URL constructor then keeps the
                        // protocol's default.
                        entry.patchUrl = new URL(baseUrlObj.getProtocol(), baseUrlObj.getHost(), baseUrlObj.getPort(), patchDir).toString();
                        // Adds the first four characters of the upper-cased expected digest, so a
                        // digest starting "ab12" adds "AB12". The patch name then holds the old
                        // and new digests in lower case.
                        for (int i = 0; i < 4; i++) {
                            entry.patchUrl += expectedDigest.toUpperCase().charAt(i) + "";
                        }
                        entry.patchUrl +=  existingDigest.toLowerCase() + BytesEncoder.decode("") + expectedDigest.toLowerCase() + BytesEncoder.decode("") + remotePath + BytesEncoder.decode("");
                    }
                    
                    entry.fileUrl = new URL(baseUrlObj.getProtocol(), baseUrlObj.getHost(), baseUrlObj.getPort(), BytesEncoder.decode("")).toString();
                    for (int i = 0; i < 4; i++) {
                        entry.fileUrl += expectedDigest.toUpperCase().charAt(i) + "";
                    }
                    // Unlike the patch URL, the file URL lower-cases the remote path and keeps the
                    // expected digest's case.
                    entry.fileUrl +=  remotePath.toLowerCase() + BytesEncoder.decode("") + expectedDigest + BytesEncoder.decode("");
                    
                } catch (MalformedURLException err) {
                    throw new UpdateException(BytesEncoder.decode("") + baseUrl + BytesEncoder.decode("") + err.getMessage(), 0);
                }
            } else {
                entry.fileUrl = baseUrl + BytesEncoder.decode("") + remotePath + BytesEncoder.decode("");
            }
            
            // Only the file name is kept, with the expected digest appended, so each entry gets
            // its own name inside tempDir.
            entry.localPath = tempDir + File.separator + (new File(localRelativePath)).getName() + BytesEncoder.decode("") + expectedDigest;
            
            // The absolute local path is both the patch source and the final copy destination.
            entry.existingPath = localFile.getAbsolutePath();
            pendingFiles.add(entry);
            
            // Sums listed sizes for the progress percentage. Lines skipped by type add nothing.
            totalBytes += fileSize;
        }
        
        if (entryCount == 0) {
            throw new UpdateException(BytesEncoder.decode(""), 0);
        }
    }
    
    // Patch and download the files, sending progress updates while downloading
    @SneakyThrows
    public final void update() {
        // The whole run holds the instance lock, so a second update on the same object waits
        // rather than sharing pendingFiles, tempDir or the counters.
        synchronized(this) {
            // Authenticator.setDefault is process-wide, so every later authenticated connection in
            // the process goes through this object.
            if (credentials != null) {
                Authenticator.setDefault(new CredentialAuthenticator(this));
            }
            
            // baseUrl, cacheDir and outputDir are all required. A missing one fails before any
            // directory is created.
            if (baseUrl == null) {
                throw new UpdateException(BytesEncoder.decode(""));
            }
            
            if (cacheDir == null) {
                throw new UpdateException(BytesEncoder.decode(""));
            }
            
            if (outputDir == null) {
                throw new UpdateException(BytesEncoder.decode("")); 
            }
            
            // Make sure the paths are properly formatted
            if (!baseUrl.endsWith("")) {
                baseUrl += "";
            }
            // A trailing separator lets later concatenations, such as cacheDir plus a relative
            // path, form child paths. For example, "/data/cache" becomes "/data/cache/".
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir += File.separator;
            }
            if (!outputDir.endsWith(File.separator)) {
                outputDir += File.separator;
            }
            
            String compareText = BytesEncoder.decode("") + baseUrl + BytesEncoder.decode("") + cacheDir + BytesEncoder.decode("") + outputDir + (credentials != null ? BytesEncoder.decode("") + credentials + BytesEncoder.decode("") + versionTag : "") + BytesEncoder.decode("") + "" + BytesEncoder.decode("");
            
            // Scratch file for a downloaded patch. It is deleted in the finally block after each
            // patch attempt.
            String newVersionPath = outputDir + BytesEncoder.decode("");
            // A random long suffix, which can be negative, keeps separate runs apart. mkdir
            // creates only the last level, so outputDir must already exist.
            String tempDirPath = outputDir + BytesEncoder.decode("") + (new Random()).nextLong();
            tempDir = new File(tempDirPath);
            
            if (!tempDir.exists()) {
                BytesEncoder.decode("");
                tempDir.getAbsolutePath();
                if (!tempDir.mkdir()) {
                    throw new UpdateException(BytesEncoder.decode("") + tempDirPath + BytesEncoder.decode("") + outputDir);
                }
            }
            
            boolean retrieveUpToDate;
            try {
                // A fresh list is needed before verifyManifest, because that method and
                // parseManifest append to it.
                pendingFiles = new ArrayList<>();
                
                // false from verifyManifest means the signed path failed, and the list is then
                // parsed without the secure URL layout.
                retrieveUpToDate = !verifyManifest();
                if (retrieveUpToDate) {
                    parseManifest(baseUrl + BytesEncoder.decode(""), false);
                }
                
                if (!pendingFiles.isEmpty()) {
                    for (FileEntry entry : pendingFiles) {
                        // Entries with a null fileUrl, which is the queued manifest, skip fetching
                        // and are only copied at the end.
                        if (entry.fileUrl != null) {                
                            currentFile = entry.remotePath;
                            
                            // Patching is tried first when a local copy existed. If it fails,
                            // produces a wrong digest or throws, the output is deleted so the full
                            // download below runs instead.
                            if (entry.patchUrl != null) {
                                RandomAccessFile leftInput;
                                RandomAccessFile patchInput;
                                OutputStream patchOutput;
                                try {
                                    leftInput = new RandomAccessFile(entry.existingPath, BytesEncoder.decode(""));
                                    // PatchApplier.verify gates patching on the existing file.
                                    // When it returns false, no patch is downloaded and the entry
                                    // falls through to a full download.
                                    if (!PatchApplier.verify(leftInput)) {
                                        BytesEncoder.decode("");
                                        BytesEncoder.decode("");
                                    } else {
                                        BytesEncoder.decode("");
                                        BytesEncoder.decode("");

                                        patchOutput = new FileOutputStream(newVersionPath);
                                        download(entry.patchUrl, patchOutput, true);

                                        BytesEncoder.decode("");
                                        BytesEncoder.decode("");
                                        BytesEncoder.decode("");

                                        patchInput = new RandomAccessFile(newVersionPath, BytesEncoder.decode(""));

                                        PatchApplier applier = new PatchApplier();
                                        // apply reads the existing file and the gunzipped patch,
                                        // writes the result to the entry's temporary path and
                                        // returns its digest.
                                        byte[] digest = applier.apply(leftInput, patchInput, new FileOutputStream(entry.localPath));
                                        String generatedDigest = toHex(digest);

                                        if (!generatedDigest.equalsIgnoreCase(entry.expectedDigest)) {
                                            BytesEncoder.decode("");
                                            BytesEncoder.decode("");
                                            BytesEncoder.decode("");
                                            new File(entry.localPath).delete();
                                        }

                                        BytesEncoder.decode("");
                                        BytesEncoder.decode("");
                                    }
                                } catch (Exception err) {
                                    BytesEncoder.decode("");
                                    err.getMessage();
                                    new File(entry.localPath).delete();
                                } finally {
                                    new File(newVersionPath).delete();
                                }
                            }
                            
                            File local = new File(entry.localPath);
                            // A temporary file that survives here came from a patch whose digest
                            // matched, so the full download is skipped.
                            if (local.exists()) {
                                continue;
                            }
                            BytesEncoder.decode("");
                            BytesEncoder.decode("");
                            
                            OutputStream output = new FileOutputStream(entry.localPath);
                            // Full files are fetched gunzipped, and download leaves their digest
                            // in downloadDigest for the check below.
                            download(entry.fileUrl, output, true);
                            
                            String digest = downloadDigest;
                            if (digest.equalsIgnoreCase(entry.expectedDigest)) {
                                BytesEncoder.decode("");
                                BytesEncoder.decode("");
                            } else {
                                BytesEncoder.decode("");
                                BytesEncoder.decode("");
                                BytesEncoder.decode("");
                                BytesEncoder.decode("");
                                // A full download with the wrong digest aborts the whole run.
                                // Nothing has been copied yet because copying starts only after
                                // this loop, and the finally block still runs cleanup.
                                throw new UpdateException(BytesEncoder.decode(""));
                            }
                        }
                    }
                } else {
                    BytesEncoder.decode("");
                    BytesEncoder.decode("");
                }

                BytesEncoder.decode("");

                // Copies every entry, including up-to-date and patched ones, over its local path
                // in queue order. Because the copy follows all downloads, a failed download leaves
                // the local files unchanged.
                for (FileEntry entry : pendingFiles) { 
                    BytesEncoder.decode("");
                    BytesEncoder.decode("");
                    copyFile(entry.localPath, entry.existingPath);
                }

                BytesEncoder.decode("");
            } catch (FileNotFoundException err) {
                throw new UpdateException(BytesEncoder.decode("") + err.getMessage());
            } finally {
                // Runs even when the update fails, so the temporary files and directory are
                // removed either way.
                cleanup();
            }
        }
    }
}
