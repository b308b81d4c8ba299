/*
 * Callback for a OnePass request for a RalriLixUtil. Success moves on to resultConfirm with the
 * command_result_confirm id, and failure sends a cert failure with the util's type to its
 * VpnEventHandler listener.
 */
package ralrilix;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import com.nl.emergency.util.solution.bio.RalriLixUtil;
import com.priretec.onepass.api.OnePassManager;

import app.view.VpnEventHandler;

public final class ResultConfirmCallback implements OnePassManager.ResponseCallback {
    public final RalriLixUtil ralriLix;
    public ResultConfirmCallback(final RalriLixUtil ralriLix) {
        this.ralriLix = ralriLix;
    }

    @Override // com.priretec.onepass.api.OnePassManager.ResponseCallback
    public final void onFailure(final int i, final String errorMessage, final Bundle data) {
        // Only errorMessage is checked here, so data may be null, unlike in onSuccess.
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        final RalriLixListener listener = this.ralriLix.listener;
        final int i2 = this.ralriLix.type;
        ((VpnEventHandler) listener).onCertFailure(i2);
    }

    @Override // com.priretec.onepass.api.OnePassManager.ResponseCallback
    public final void onSuccess(final Bundle data) {
        Intrinsics.checkNotNullParameter(data, "data");
        ralriLix.resultConfirm("command_result_confirm");
    }
}
