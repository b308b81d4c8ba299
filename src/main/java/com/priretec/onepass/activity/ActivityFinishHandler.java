/*
 * Handles any message by releasing the owning background activity's controller, clearing that
 * field and finishing the activity, logging before and after.
 */
package com.priretec.onepass.activity;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

class ActivityFinishHandler extends OPHandler
{
    final OPBackgroundActivity activity;

    public ActivityFinishHandler(OPBackgroundActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        OnePassLogger.d("OPBackgroundActivity", DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthPubKey.unscramble(""));
        // The controller may already have been cleared, so release2 is called only when the field
        // is non-null, and it is set to null so a second message does not release it again.
        if(OPBackgroundActivity.getController(activity) != null) {
            OPBackgroundActivity.getController(activity).release2();
            OPBackgroundActivity.setController(activity, null);
        }
        activity.finish();
        OnePassLogger.d("OPBackgroundActivity", DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthPubKey.unscramble(""));
    }
}
