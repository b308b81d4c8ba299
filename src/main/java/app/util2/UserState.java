/*
 * Reports whether the context's user is unlocked by asking the UserManager system service.
 */
package app.util2;

import android.content.Context;
import android.os.UserManager;

public abstract class UserState {
   public static boolean isUserUnlocked2(Context context) {
      UserManager userManager = context.getSystemService(UserManager.class);
      return userManager.isUserUnlocked();
   }
}
