/*
 * TextToSpeech init listener for one PatternCustomView. A status other than 0, which is
 * TextToSpeech.SUCCESS, is logged with its value. speakTextsOf is called whether or not
 * initialisation succeeded.
 */
package com.priretec.onepass.pattern.view;

import android.speech.tts.TextToSpeech;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

class TtsInitListener implements TextToSpeech.OnInitListener {


    public TtsInitListener(final PatternCustomView patternCustomView) {
        view = patternCustomView;
    }

    @Override
    public void onInit(final int result) {

        if (result != 0) {
            OnePassLogger.d("", (PatternDbManager.xorString("")), ((new StringBuilder()).insert(0, PatternSvrResultCode.describe("")).append(result).toString()));
        }
        PatternCustomView.speakTextsOf(view);
    }


    final PatternCustomView view;
}
