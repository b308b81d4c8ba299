package app.content;

import runtime.Intrinsics;

import android.content.Context;
import android.util.Log;

import androidx.sqlite.db.framework.g_2;

import app.util4.AppHelper;

import app.view.ResultListener;

import com.nl.emergency.view.IntroActivity;

import db.OpenHelper;
import db.OpenHelperCallback;
import db.OpenHelperConfiguration;
import db.OpenHelperFactory;

import result.ResultCallback;
import result.ResultData;

public final class DbOpenHelperFactory implements OpenHelperFactory, ResultCallback {

    public final int kind;
    public final Object owner;

    public DbOpenHelperFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public OpenHelper createOpenHelper(OpenHelperConfiguration configuration) {
        Context context = (Context) owner;
        OpenHelperCallback callback = configuration.callback;
        Intrinsics.checkNotNullParameter(callback, "callback");
        String name = configuration.name;
        if (name != null && name.length() != 0) {
            return new g_2(context, name, callback, true, true);
        }
        throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
    }

    @Override
    public void onSuccess(Object obj) {
        ResultData result = (ResultData) obj;
        IntroActivity introActivity = (IntroActivity) owner;
        IntroActivity.showWaitMessage(introActivity);
        AppHelper.showConnectedStatus(introActivity);
    }

    public void onFailure(Exception e) {
        switch (kind) {
            case 3:
                ((ResultListener) owner).invoke(null);
                Log.e("GPS", "" + e.getMessage());
                return;
            default:
                ((ResultListener) owner).invoke(null);
                return;
        }
    }
}
