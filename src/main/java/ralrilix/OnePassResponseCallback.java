/*
 * Handles the reply of a OnePass support check for a RalriLixUtil. On success the
 * issupporteddevice flag in the bundle decides whether doExecute runs; a false or missing flag
 * sends a cert failure with the util's type to its listener. That listener must be a
 * VpnEventHandler, or the cast throws. onFailure reports the failure twice, once before the debug
 * log and once after it.
 */
package ralrilix;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import com.nl.emergency.util.solution.bio.RalriLixUtil;
import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.logger.OnePassLogger;

import app.view.VpnEventHandler;

public final class OnePassResponseCallback implements OnePassManager.ResponseCallback {
    public final RalriLixUtil ralriLix;
    public OnePassResponseCallback(final RalriLixUtil ralriLix) {
        this.ralriLix = ralriLix;
    }

    @Override // com.priretec.onepass.api.OnePassManager.ResponseCallback
    public final void onFailure(final int i, final String errorMessage, final Bundle data) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        // A null errorMessage or data throws here, before any failure is reported.
        Intrinsics.checkNotNullParameter(data, "data");
        final RalriLixListener listener = this.ralriLix.listener;
        final int i2 = this.ralriLix.type;
        ((VpnEventHandler) listener).onCertFailure(i2);
        OnePassLogger.d(this.ralriLix.TAG, "checksupported", "error");
        final RalriLixListener listener2 = this.ralriLix.listener;
        final int i3 = this.ralriLix.type;
        ((VpnEventHandler) listener2).onCertFailure(i3);
    }

    @Override // com.priretec.onepass.api.OnePassManager.ResponseCallback
    public final void onSuccess(final Bundle data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Bundle.getBoolean returns false for a missing key, so a bundle without the flag counts
        // as unsupported.
        if (data.getBoolean("issupporteddevice")) {
            this.ralriLix.doExecute();
        } else {
            final RalriLixListener listener = this.ralriLix.listener;
            final int i = this.ralriLix.type;
            ((VpnEventHandler) listener).onCertFailure(i);
        }
    }
}
