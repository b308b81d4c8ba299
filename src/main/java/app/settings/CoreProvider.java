package app.settings;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

/**
 * The scan engine wrapper's companion (SmartMedicJni.Companion): hands out the one SmartMedicJni
 * of the process.
 */
public final class CoreProvider {
    public final synchronized SmartMedicJni getInstance(Context context) {
        SmartMedicJni jni = SmartMedicJni.getInstance();
        if (jni == null) {
            Context appContext = context.getApplicationContext();
            jni = new SmartMedicJni(appContext != null ? appContext : context);
            SmartMedicJni.setInstance(jni);
        }
        return jni;
    }
}
