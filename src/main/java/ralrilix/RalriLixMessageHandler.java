/*
 * Android Handler that turns response messages for a RalriLixUtil into cert success or failure
 * calls on its VpnEventHandler listener, or into the next request. Each message carries RESULT,
 * COMMAND_ID and DATA in its bundle, and runs on the looper passed to the constructor. Mode 0
 * parses DATA as JSON and needs resultCode 100000; it then confirms success for
 * command_result_confirm or passes the trId from resultData to request for the three service
 * commands. Any other mode needs RESULT true and command_allowed_aaid, and then passes DATA to
 * doCheckAllowedAAID.
 */
package ralrilix;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nl.emergency.util.solution.bio.RalriLixUtil;
import com.priretec.onepass.common.logger.OnePassLogger;

import org.json.JSONException;
import org.json.JSONObject;

import app.view.VpnEventHandler;

public final class RalriLixMessageHandler extends Handler {
    public final int mode;
    public final RalriLixUtil util;
    public RalriLixMessageHandler(final RalriLixUtil ralriLixUtil, final Looper looper, final int mode) {
        super(looper);
        this.mode = mode;
        this.util = ralriLixUtil;
    }

    @Override // android.os.Handler
    public final void handleMessage(final Message msg) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(msg, "msg");
                Log.e("테스트", "httpResponseHandler : " + msg);
                // Handler's own handleMessage does nothing, so the work done here follows it.
                super.handleMessage(msg);
                // A message without RESULT reads as false and takes the failure branch.
                boolean z = msg.getData().getBoolean("RESULT");
                String string = msg.getData().getString("COMMAND_ID");
                String string2 = msg.getData().getString("DATA");
                msg.getData().toString();
                final RalriLixUtil ralriLixUtil = this.util;
                OnePassLogger.d(ralriLixUtil.TAG, "mResHandler", "received data : " + msg.getData());
                // With RESULT false the errMsg field is only read, and a parse error is swallowed;
                // a failure is reported either way.
                if (!z) {
                    try {
                        JSONObject jSONObject = new JSONObject(string2);
                        jSONObject.getString("errMsg");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    final RalriLixListener listener = ralriLixUtil.listener;
                    final int i = ralriLixUtil.type;
                    ((VpnEventHandler) listener).onCertFailure(i);
                } else if (string2 != null && !string2.equals("")) {
                    try {
                        JSONObject jSONObject2 = new JSONObject(string2);
                        jSONObject2.toString();
                        jSONObject2.getString("resultMsg");
                        // Only resultCode 100000 counts as success; a missing resultCode or
                        // resultData throws JSONException, which the catch below reports as a
                        // failure.
                        if (jSONObject2.getInt("resultCode") != 100000) {
                            final RalriLixListener listener2 = ralriLixUtil.listener;
                            final int i2 = ralriLixUtil.type;
                            ((VpnEventHandler) listener2).onCertFailure(i2);
                        } else {
                            JSONObject jSONObject3 = jSONObject2.getJSONObject("resultData");
                            // The null check comes first because a Java switch on a null String
                            // throws; a null or unlisted COMMAND_ID ends with no callback at all.
                            if (string != null) {
                                switch (string) {
                                    case "command_result_confirm":
							            final RalriLixListener listener3 = ralriLixUtil.listener;
							            final int i3 = ralriLixUtil.type;
							            ((VpnEventHandler) listener3).onCertSuccess(i3);
                                        return;
                                    // The three service commands share one path, with no break, as
                                    // the last case.
                                    case "requestServiceAuth":
                                    case "requestServiceRelease":
                                    case "requestServiceRegist":
                                        // A missing trId throws JSONException and is reported as a
                                        // failure.
                                        String string4 = jSONObject3.getString("trId");
                                        Intrinsics.checkNotNull(string4);

                                        ralriLixUtil.request(string4);
                                }
                            }
                        }
                    } catch (JSONException unused) {
                        final RalriLixListener listener4 = ralriLixUtil.listener;
                        final int i4 = ralriLixUtil.type;
                        ((VpnEventHandler) listener4).onCertFailure(i4);
                        return;
                    }
                } else {
                    // Reached when RESULT is true but DATA is null or empty.
                    final RalriLixListener listener5 = ralriLixUtil.listener;
                    final int i5 = ralriLixUtil.type;
                    ((VpnEventHandler) listener5).onCertFailure(i5);
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(msg, "msg");
                Log.e("테스트", "mHttpRespHandler : " + msg);
                super.handleMessage(msg);
                String string5 = msg.getData().getString("COMMAND_ID");
                String string6 = msg.getData().getString("DATA");
                boolean z2 = msg.getData().getBoolean("RESULT");
                // A DATA string equal to this fixed text counts as a failure whatever RESULT says;
                // areEqual also copes with a null DATA.
                if (Intrinsics.areEqual(string6, "유효하지 않은 호출입니다.")) {
                    final RalriLixListener listener6 = this.util.listener;
                    final int i6 = this.util.type;
                    ((VpnEventHandler) listener6).onCertFailure(i6);
                } else if (z2) {
                    // Only command_allowed_aaid with RESULT true moves on; any other command
                    // fails.
                    if (Intrinsics.areEqual(string5, "command_allowed_aaid")) {
                        this.util.doCheckAllowedAAID(string6);
                    } else {
                    	final RalriLixListener listener7 = this.util.listener;
                    	final int i7 = this.util.type;
				        ((VpnEventHandler) listener7).onCertFailure(i7);
                    }
                } else {
                    final RalriLixListener listener8 = this.util.listener;
                    final int i8 =this.util.type;
                    ((VpnEventHandler) listener8).onCertFailure(i8);
                }
        }
    }
}
