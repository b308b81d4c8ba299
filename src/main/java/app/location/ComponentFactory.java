package app.location;

import V2.h;

import android.content.Context;

import android.app.Activity;
import app.callback.VoidCallback;
import app.device.LocationHelper;
import app.vpn.HeaderBuilder;
import vpn.AppSettings;

import com.nl.emergency.LocationService;
import com.nl.emergency.util.solution.jaltatix.JaltaTix;
import com.nl.emergency.util.solution.bio.RalriLixUtil;
import com.nl.emergency.util.solution.capture.AntiCapture;
import com.nl.emergency.view.IntroActivity;
import com.nl.emergency.view.PermissionActivity;
import com.nl.emergency.view.RaonKeyboardActivity;
import com.quarira.transkey.TransKeyCtrl;

/**
 * Result of call depends on kind, and target must be the type that case casts to, or call throws
 * ClassCastException.
 */
public final class ComponentFactory implements VoidCallback {
   public final int kind;
   public final Object target;

   public ComponentFactory(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   // Builds the value selected by kind from the given target.
   @Override
   public final Object invoke() {
      int kind = this.kind;
      Object target = this.target;
      // Any kind outside 0 to 7 falls to the default case, so target must then be a
      // RaonKeyboardActivity.
      switch(kind) {
      case 0:
         // The static value is read but not used; reading it can trigger class initialization of
         // LocationService.
         int serviceState = LocationService.defaultState;
         Context applicationContext = ((LocationService)target).getApplicationContext();
         h.e(applicationContext, "getApplicationContext(...)");
         return new LocationHelper(applicationContext);
      case 1:
         ((Activity)target).reportFullyDrawn();
         // Kind 1 only reports the activity as fully drawn and builds no value.
         return null;
      case 2:
         return new j1.a_2(((LocationHelper)target).context);
      case 3:
         return ((JaltaTix)target).getJaltaTixSuite();
      case 4:
         return RalriLixUtil.resolveOpMgr((RalriLixUtil)target);
      case 5:
         return AntiCapture.getManagerFor((AntiCapture)target);
      case 6:
         int introState = IntroActivity.initialValue;
         IntroActivity introActivity = (IntroActivity)target;
         HeaderBuilder headerBuilder = new HeaderBuilder((Object) introActivity);
         return new AppSettings(headerBuilder);
      case 7:
         int permissionState = PermissionActivity.defaultState;
         PermissionActivity permissionActivity = (PermissionActivity)target;
         return new LocationHelper(permissionActivity);
      default:
         int keyboardState = RaonKeyboardActivity.defaultValue;
         return new TransKeyCtrl((RaonKeyboardActivity)target);
      }
   }
}
