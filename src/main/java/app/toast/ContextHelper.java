/*
 * Static helper whose one query wraps the context in an r_2 and returns q_2.a applied to that
 * wrapper's a field.
 */
package app.toast;

import app.settings.SettingsIo;

import V2.h;

import android.content.Context;

import androidx.core.app.q_2;
import androidx.core.app.r_2;

import java.util.concurrent.locks.ReentrantLock;

public abstract class ContextHelper {
   public static final int NONE = 0;

   static {
      new ReentrantLock();
   }

   public static final boolean areNotificationsEnabled(Context context) {
      h.g(context, SettingsIo.decodeXorC(""));
      return q_2.a((new r_2(context)).a);
   }
}
