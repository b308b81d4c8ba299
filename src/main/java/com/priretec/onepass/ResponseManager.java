/*
 * Keeps one registry that maps session keys to ResponseDispatcher objects, so a response can be
 * sent back to the callback that started the request. registerCallback wraps the callback and
 * request id in a dispatcher, generates a numeric key when none is given, stores the dispatcher
 * and returns the key. takeCallback looks a key up and removes it, so each registration is taken
 * once.
 */
package com.priretec.onepass;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;

import java.util.HashMap;
import java.util.Map;

public class ResponseManager {

    private static ResponseManager instance = null;
    /**
     * Created on the first registerCallback call, so a takeCallback call needs an earlier
     * registration.
     */
    private Map<String, Object> callbacks = null;
    private static final String TAG = "OPResponseManager";

    public ResponseManager() {
    }

    // Undoes the XOR masking, two characters at a time from the end of the string.
    public static String decodeString(String someString) {
        int length = someString.length();
        char[] decoded = new char[length];
        // Working from the last index, keys alternate: the last character uses 0x29, the one
        // before it uses 7, and so on toward the start.
        for (int i = length - 1; i >= 0; i--) {
            decoded[i] = (char) (someString.charAt(i) ^ 0x29);
            i--;
            if (i < 0) {
                break;
            }
            decoded[i] = (char) (someString.charAt(i) ^ 7);
        }
        return new String(decoded);
    }

    public static ResponseManager getInstance() {
        // The single instance is created on the first call and returned on every call after that.
        if (instance == null) {
            instance = new ResponseManager();
        }
        return instance;
    }

    public ResponseDispatcher takeCallback(String key) {
        ResponseDispatcher callback = (ResponseDispatcher) callbacks.get(key);
        callbacks.remove(key);
        return callback;
    }

    public String registerCallback(OnePassManager.ResponseCallback someCallback, int requestId, String sessionKey) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        if (sessionKey == null || sessionKey.isEmpty()) {
            // A null or empty key is replaced by a generated numeric key, which is returned so the
            // caller can find the dispatcher later.
            sessionKey = new OPRandomKeyGenerator().nextNumberKey();
        }
        // Registering again under an existing key replaces the earlier dispatcher.
        callbacks.put(sessionKey, new ResponseDispatcher(someCallback, requestId));
        return sessionKey;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
