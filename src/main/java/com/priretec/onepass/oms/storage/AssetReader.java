/*
 * Reads files from the app's Android asset bundle, either as one raw byte array or as text joined
 * line by line, and turns them into authentication data. loadAssetInto takes the bytes from
 * readAssetBytes, Base64-encodes them and stores them as the token of a caller-supplied
 * AuthResponse. readAssetConfig takes the text from the private readAssetText and builds a new
 * AuthResponse with AuthResponse.parse. All methods are static and keep no state between calls.
 * Failures are logged and reported as a null or false result, never thrown.
 */
package com.priretec.onepass.oms.storage;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.codec.Base64Simple;
import com.priretec.onepass.fido.common.AuthResponse;
import com.priretec.onepass.fido.common.ProtocolConstants;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    private static final String TAG = "AssetReader";

    /**
     * The array is sized from available() on the freshly opened stream and filled with a single
     * read call.
     */
    public static byte[] readAssetBytes(Context context, String filePath) {
        OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        OnePassLogger.i(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral("") + filePath);

        try {
            InputStream inputStream = context.getAssets().open(filePath);

            // An asset that reports zero available bytes falls through to the null return, so it
            // looks the same to callers as a missing one.
            if (inputStream.available() > 0 ) {
                int size = inputStream.available();
                byte[] assetBytes = new byte[size];
                inputStream.read(assetBytes, 0, size);
                inputStream.close();
                OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
                return(assetBytes);
            }
        } catch(Exception e) {
            // Any exception, including the IOException from opening a missing asset, is logged
            // here and turned into the null return below.
            OnePassLogger.e(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral("") + e.getMessage());
            OnePassLogger.e(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        }
        OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        return(null);
    }

    /**
     * Decodes the asset with the named charset and appends a decoded separator after every line,
     * the last one included. A missing file, an unsupported charset name or a read error gives
     * null instead of partial text.
     */
    private static String readAssetText(Context context, String filePath, String encoding){
        OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        OnePassLogger.i(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral("") + filePath);
        OnePassLogger.i(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral("") + encoding);

        StringBuffer buffer = null;
        // Declared before the try so the finally block can reach the reader and close it.
        BufferedReader reader = null;

        try {
            buffer = new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath), encoding));

            String temp;
            // readLine strips line terminators, so the separator appended below alone decides how
            // lines are delimited in the result.
            while ((temp=reader.readLine())!=null) {
                buffer.append(temp).append(ProtocolConstants.decodeLiteral(""));
            }

        } catch (Exception e) {
            OnePassLogger.e(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral("") + e.getMessage());
            OnePassLogger.e(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
            OnePassLogger.d(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
            // This return still runs the finally block, so a reader that was created is closed on
            // failure too.
            return(null);
        } finally {
            // The reader stays null when opening the asset or building the reader threw, and this
            // check keeps finally from dereferencing it.
            if(reader != null) {
                try{
                    reader.close();
                } catch (IOException e) {
                    // A failure to close is only logged; the text already collected is still
                    // returned.
                    ErrorLogger.logException(e, new StringBuilder().insert(0, ProtocolConstants.decodeLiteral("")), TAG, RequestServiceContext.decodeLiteral(""));
                }
            }
        }
        OnePassLogger.d(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
        return(buffer.toString());
    }

    /**
     * Returns true only when readAssetBytes produced bytes. In that case the token of authResponse
     * is set to a decoded prefix followed by the Base64 form of those bytes, so authResponse must
     * not be null then.
     */
    public static boolean loadAssetInto(Context context, String filePath, AuthResponse authResponse) {

        OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        OnePassLogger.i(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral("") + filePath);

        byte[] RawKeyHandle = readAssetBytes(context, filePath);
        // Null here covers a missing, empty or unreadable asset; authResponse is then left
        // untouched and false is returned.
        if(RawKeyHandle != null) {
            String encodedHandle = Base64Simple.encodeBytesToStringOption2(RawKeyHandle);
            authResponse.setToken(ProtocolConstants.decodeLiteral("") + encodedHandle);
            OnePassLogger.d(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
            return true;
        } else {
            OnePassLogger.w(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        }
        OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        return false;
    }

    public static AuthResponse readAssetConfig(Context context, String filePath) {

        OnePassLogger.d(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
        OnePassLogger.i(TAG, RequestServiceContext.decodeLiteral(""), ProtocolConstants.decodeLiteral("") + filePath);

        AuthResponse request = null;
        // The charset name is produced at run time and given to InputStreamReader, so a name it
        // does not support makes readAssetText return null.
        String encoding = RequestServiceContext.decodeLiteral("");

        String assetText = readAssetText(context, filePath, encoding);
        if(assetText != null) {
            try {
                // Any exception from parsing is caught below, so malformed text yields null just
                // like unreadable text.
                request = AuthResponse.parse(assetText);
            } catch(Exception e) {
                OnePassLogger.e(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral("") + e.getMessage());
                OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
                return null;
            }
        } else {
            OnePassLogger.w(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
            OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
            return null;
        }
        OnePassLogger.d(TAG, ProtocolConstants.decodeLiteral(""), RequestServiceContext.decodeLiteral(""));
        return request;
    }
}
