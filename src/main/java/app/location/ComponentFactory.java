package app.location;

import V2.h;

import android.content.Context;

import app.activity.ReportingActivity;
import app.callback.VoidCallback;
import app.client.api.ClientOptions;
import app.client.api.ClientSettings;
import app.client.api.EmptyOptions;
import app.header.HeaderController;
import app.helper.ContextHelper;
import app.helper.ContextHolder;
import app.locationapi.LocationApis;
import app.locationclient.LocationClient;
import app.util4.MultiTypeHolder;
import app.vpn.HeaderBuilder;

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
   public final Object call() {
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
         return new ContextHelper(applicationContext);
      case 1:
         ((ReportingActivity)target).reportFullyDrawn();
         // Kind 1 only reports the activity as fully drawn and builds no value.
         return null;
      case 2:
         Context holderContext = ((ContextHolder)target).context;
         int apiMarker = LocationApis.initMarker;
         EmptyOptions options = ClientOptions.NONE;
         ClientSettings settings = ClientSettings.DEFAULTS;
         MultiTypeHolder api = LocationClient.API;
         return new LocationClient(holderContext, api, options, settings);
      case 3:
         return JaltaTix.lazyJaltaTixSuite((JaltaTix)target);
      case 4:
         return RalriLixUtil.resolveOpMgr((RalriLixUtil)target);
      case 5:
         return AntiCapture.getManagerFor((AntiCapture)target);
      case 6:
         int introState = IntroActivity.initialValue;
         IntroActivity introActivity = (IntroActivity)target;
         HeaderBuilder headerBuilder = new HeaderBuilder(introActivity);
         return new HeaderController(headerBuilder);
      case 7:
         int permissionState = PermissionActivity.defaultState;
         PermissionActivity permissionActivity = (PermissionActivity)target;
         return new ContextHelper(permissionActivity);
      default:
         int keyboardState = RaonKeyboardActivity.defaultValue;
         return new TransKeyCtrl((RaonKeyboardActivity)target);
      }
   }
}
