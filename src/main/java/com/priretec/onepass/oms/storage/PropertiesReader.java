/*
 * Loads key/value properties from an Android asset into a Properties object that the instance
 * keeps for its whole life. The constructor stores the context and creates an empty Properties.
 * Each loadProperties call loads into that same object and returns it, so keys from several files
 * build up and a later file overrides earlier values for the same key.
 */
package com.priretec.onepass.oms.storage;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.ProtocolConstants;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.oms.model.AuthChallenge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesReader {

    private static final String TAG = "PropertiesReader";

    private Properties properties;
    private Context context;

    public PropertiesReader(Context context) {
        OnePassLogger.d(TAG, "PropertiesReader", AuthChallenge.decodeLiteral(""));
        this.context = context;
        this.properties = new Properties();
        OnePassLogger.d(TAG, "PropertiesReader", ProtocolConstants.decodeLiteral(""));
    }

    /**
     * The shared object is returned even when open or load fails. The IOException is only logged,
     * and the caller then gets whatever earlier calls loaded, which is nothing on the first call.
     */
    public Properties loadProperties(String filePath) {
        OnePassLogger.d(TAG, AuthChallenge.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
        OnePassLogger.i(TAG, AuthChallenge.decodeLiteral(""), ProtocolConstants.decodeLiteral("") + filePath);
        try {
            InputStream inputStream = context.getAssets().open(filePath);
            properties.load(inputStream);
        } catch (IOException e) {
            ErrorLogger.logException(e, new StringBuilder().insert(0, ProtocolConstants.decodeLiteral("")), TAG, AuthChallenge.decodeLiteral(""));
        }
        OnePassLogger.d(TAG, AuthChallenge.decodeLiteral(""), ProtocolConstants.decodeLiteral(""));
        return properties;
    }
}
