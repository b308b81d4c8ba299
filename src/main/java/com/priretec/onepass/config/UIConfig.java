package com.priretec.onepass.config;

import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.state.OnePassSessionState;

/**
 * Texts and host listener of the authenticator-choice screen. The listener is the one the host
 * gave with the request params; nothing sets the texts, so they are null.
 */
public final class UIConfig {
    private static String title;
    private static String message;
    private static String buttonText;

    private UIConfig() {
    }

    public static OPAsmListUIListener getAsmListUIListener() {
        return OnePassSessionState.getListener();
    }

    public static String getTitle() {
        return title;
    }

    public static String getMessage() {
        return message;
    }

    public static String getButtonText() {
        return buttonText;
    }
}
