/*
 * One callback object serves activity results and task success and failure, and casts owner to
 * whatever that registration expects; kind changes behaviour only in onFailure.
 */
package app.content;

import android.util.Log;

import app.result.ActivityResult;
import app.result.ActivityResultCallback;
import app.util4.AppHelper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nl.emergency.view.IntroActivity;

import kotlin.jvm.functions.Function1;

public final class DbOpenHelperFactory implements ActivityResultCallback, OnSuccessListener, OnFailureListener {

    public final int kind;
    public final Object owner;

    public DbOpenHelperFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    // Kind 7: IntroActivity's activity result.
    @Override
    public void onActivityResult(Object obj) {
        // The result value is never read; the callback only refreshes the intro screen, showing
        // the wait message before the connected status.
        ActivityResult result = (ActivityResult) obj;
        IntroActivity introActivity = (IntroActivity) owner;
        IntroActivity.showWaitMessage(introActivity);
        AppHelper.showConnectedStatus(introActivity);
    }

    // Kinds 2 and 4: a location task's result goes on to the waiting action.
    @Override
    public void onSuccess(Object obj) {
        ((Function1) owner).invoke(obj);
    }

    @Override
    public void onFailure(Exception e) {
        // Every kind reports failure by invoking the owner with null. Kind 3 also logs the
        // message, so an exception that has no message logs the text null.
        switch (kind) {
            case 3:
                ((Function1) owner).invoke(null);
                Log.e("GPS", "" + e.getMessage());
                return;
            default:
                ((Function1) owner).invoke(null);
                return;
        }
    }
}
