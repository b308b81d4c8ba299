package app.ui.base;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.h;
import androidx.appcompat.app.i;
import androidx.appcompat.app.j_2;
import androidx.appcompat.app.r_2;
import androidx.appcompat.widget.P0_2;
import androidx.core.view.ViewCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.c_2;

import app.activity.BarColors;
import app.activity.BarStyle;
import app.activity.BarStyleDefaults;
import app.activity.SystemBarApplier;
import app.callback.ActionCallback;
import app.insets.InsetsListener;

/**
 * Base for activities whose view is a data binding inflated from layoutId; subclasses supply
 * initViews, which runs once the binding is set.
 */
public abstract class BaseBindingActivity<T extends ViewDataBinding> extends j_2 {
   public final int layoutId;
   public final String logTag;
   public T binding;

   public BaseBindingActivity(int layoutId) {
      super(layoutId);
      ((P0_2)this.e.d).b("androidx:appcompat", new h(this));
      i contextListener = new i(this);
      this.g(contextListener);
      this.layoutId = layoutId;
      // Uses the runtime subclass's simple name, so each subclass logs under its own tag.
      this.logTag = this.getClass().getSimpleName();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      this.o().h(1);
      r_2.l();
      super.onCreate(savedInstanceState);
      // Assigned only after super.onCreate; any getBinding call before this point throws.
      T binding = (T) c_2.a(this, this.layoutId);
      V2.h.f(binding, "<set-?>");
      this.binding = binding;
      this.getBinding().g(this);
      // Must follow the binding assignment because setupWindowInsets reads a view from the binding
      // through getBinding.
      this.setupWindowInsets();
      this.initViews();
   }

   @Override
   public final void onStart() {
      super.onStart();
      String tag = this.logTag;
      String message = "onStart";
      Log.e(tag, message);
   }

   @Override
   public void onResume() {
      super.onResume();
      String tag = this.logTag;
      String message = "onResume";
      Log.e(tag, message);
   }

   @Override
   public void onPause() {
      super.onPause();
      String tag = this.logTag;
      String message = "onPause";
      Log.e(tag, message);
   }

   @Override
   public void onStop() {
      super.onStop();
      String tag = this.logTag;
      String message = "onStop";
      Log.e(tag, message);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      String tag = this.logTag;
      String message = "onDestroy";
      Log.e(tag, message);
   }

   @Override
   public final void onRestart() {
      super.onRestart();
      String tag = this.logTag;
      String message = "onRestart";
      Log.e(tag, message);
   }

   public void setupWindowInsets() {
      // Only API 35 and later get bar styling and the insets listener; older versions skip all of
      // it.
      if (Build.VERSION.SDK_INT >= 35) {
         int unusedLightColor = BarColors.lightColor;
         ActionCallback darkModeCheck = BarStyleDefaults.darkModeCheck;
         // The status bar style passes 0 for both colors, while the navigation bar uses BarColors'
         // light and dark values; both share one dark-mode check.
         BarStyle statusBarStyle = new BarStyle(0, 0, darkModeCheck);
         int lightColor = BarColors.lightColor;
         int darkColor = BarColors.darkColor;
         BarStyle navigationBarStyle = new BarStyle(lightColor, darkColor, darkModeCheck);
         View decorView = this.getWindow().getDecorView();
         V2.h.e(decorView, "window.decorView");
         Resources statusResources = decorView.getResources();
         V2.h.e(statusResources, "view.resources");
         // Each bar's dark flag comes from the same check applied to the decor view's resources.
         boolean statusBarDark = (Boolean)darkModeCheck.apply(statusResources);
         Resources navigationResources = decorView.getResources();
         V2.h.e(navigationResources, "view.resources");
         boolean navigationBarDark = (Boolean)darkModeCheck.apply(navigationResources);
         SystemBarApplier applier = new SystemBarApplier();
         Window window = this.getWindow();
         V2.h.e(window, "window");
         applier.apply(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark);
         InsetsListener insetsListener = new InsetsListener(1);
         ViewCompat.t(this.getBinding().e, insetsListener);
      }
   }

   public abstract void initViews();

   /**
    * Throws rather than return null when called before onCreate has assigned the binding.
    */
   public final T getBinding() {
      T binding = this.binding;
      if (binding == null) {
         V2.h.k("binding");
         throw null;
      } else {
         return binding;
      }
   }

   public final void showToast(String msg) {
      V2.h.f(msg, "msg");
      // 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this, msg, 0).show();
   }
}
