/*
 * Decides on an activity whether to protect or release its screen. applyBlocking first asks
 * checkStatus and does nothing on a negative result. For an unblock it unregisters the display
 * listener, clears the secure window flag and removes the overlay. Otherwise it records rooting,
 * mirroring and environment results in shared preferences, starts accelerometer and display
 * listeners through DeviceState statics, then reads each status and its block preference back to
 * pick a TRANSPARENT or BLACK overlay. The context field must be set before applyBlocking runs,
 * because preferences and system services are reached through it.
 */
package security.rootcheck;

import app.signing.ByteHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.provider.Settings;

import app.vpn.HeaderBuilder;

import app.status.StatusProvider;

import app.util4.MultiHolder;
import app.util4.MultiTypeHolder;
import app.util4.TaggedCallback;

import overlay.Logger;

import app.common.CommonUtils;

import codec.ByteUtil;

import security.detection.AccelerometerListener;
import security.detection.DeviceState;
import security.detection.DisplayChangeListener;

public final class ScreenBlockManager{

  /**
   * When true, the unblock path clears the secure window flag and resets this to false.
   */
  public boolean windowFlagged;
  public boolean stopped;
  public Context context;
  public static ScreenBlockManager instance;

  /**
   * Any non-negative status returns 0, so callers only test for less than zero.
   */
  public static int checkStatus(Context ctx) {
    int status = StatusProvider.from(ctx).getStatus(CommonUtils.xorDecodeB(""));
    // Negative results are passed through, all others map to 0.
    if (status < 0) {
      return status;
    }
    return 0;
  }

  public final void applyBlocking(Activity activity, boolean forceUnblock) {
    // A negative status stops all blocking and unblocking work.
    if (checkStatus(activity) < 0) return;
    if (forceUnblock) {
      // Passing false unregisters the display listener, so display changes stop triggering checks.
      setDisplayListener(!forceUnblock, new ByteHelper(25));
      if (windowFlagged) {
        if (!forceUnblock) {
          // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which keeps window content out of
          // screenshots and non-secure displays.
          activity.getWindow().setFlags(8192, 8192);
        } else {
          activity.getWindow().clearFlags(8192);
        }
        windowFlagged = false;
      }
      Logger.removeOverlay();
      return;
    }
    // A failed root check counts as not rooted.
    boolean rootingStatus = false;
    try {
      rootingStatus = DeviceState.isRooted();
    } catch (Exception e) {
      e.getMessage();
    }
    Context context = this.context;
    SharedPreferences sharedPreferences = context.getSharedPreferences("PREF_ROOTING", 0);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("PREF_KEY_ROOTING_STATUS", rootingStatus);
    // commit writes synchronously, so the rooting status is stored before it is read back near the
    // end of this method.
    editor.commit();
    HeaderBuilder builder = new HeaderBuilder();
    builder.target = this;
    try {
      // Sensor events are sent back to this manager through the holder stored in DeviceState; any
      // setup failure here is swallowed, so blocking still proceeds without the sensor.
      DeviceState.sensorCallback = new MultiHolder(this, builder);
      Object systemService = context.getSystemService(ByteUtil.decodeString(""));
      DeviceState.sensorManager = (SensorManager)systemService;
      DeviceState.sensorListener = new AccelerometerListener();
      SensorManager sensorManager = DeviceState.sensorManager;
      // Sensor type 1 is the accelerometer, rate 3 is SENSOR_DELAY_NORMAL.
      sensorManager.registerListener(DeviceState.sensorListener, sensorManager.getDefaultSensor(1), 3);
    } catch (Exception e) {
    }
    // A failed mirroring check counts as not mirroring.
    boolean bl2 = false;
    try {
      bl2 = DeviceState.isMirroring(context);
    } catch (Exception e) {
      e.getMessage();
    }
    Context context2 = this.context;
    SharedPreferences sharedPreferences2 = context2.getSharedPreferences("PREF_MIRRORING", 0);
    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
    editor2.putBoolean("PREF_KEY_MIRRORING_STATUS", bl2);
    editor2.commit();
    boolean bl3 = false;
    try {
      bl3 = DeviceState.checkEnvironment(context);
    } catch (Exception e) {
      e.getMessage();
    }
    // The environment result is stored by ByteUtil rather than inline.
    ByteUtil.saveEnvironmentStatus(context, bl3);
    // forceUnblock is false here, so this registers the display listener.
    setDisplayListener(!forceUnblock, new MultiTypeHolder(this, activity));
    boolean anyBlocked = false;
    String blockColor = "";
    // The basic block defaults to on when the preference is unset; it secures the window and picks
    // a TRANSPARENT overlay.
    if (context.getSharedPreferences("PREF_BASIC", 0).getBoolean("PREF_KEY_WHEN_BASIC_BLOCK", true)) {
      if (!forceUnblock) {
        activity.getWindow().setFlags(8192, 8192);
      } else {
        activity.getWindow().clearFlags(8192);
      }
      blockColor = "TRANSPARENT";
      anyBlocked = true;
    }
    // Each later check that matches overrides the colour with BLACK, so basic on plus rooted with
    // the rooting block on gives BLACK. The rooting block defaults to off, while the emulator,
    // mirroring and remote-control blocks default to on.
    if (context.getSharedPreferences("PREF_ROOTING", 0).getBoolean("PREF_KEY_ROOTING_STATUS", false)
        && context.getSharedPreferences("PREF_ROOTING", 0).getBoolean("PREF_KEY_WHEN_ROOTING_BLOCK", false)) {
      blockColor = "BLACK";
      anyBlocked = true;
    }
    if (context.getSharedPreferences("PREF_EMULATOR", 0).getBoolean("PREF_KEY_EMULATOR_STATUS", false)
        && context.getSharedPreferences("PREF_EMULATOR", 0).getBoolean("PREF_KEY_WHEN_EMULATOR_BLOCK", true)) {
      blockColor = "BLACK";
      anyBlocked = true;
    }
    if (context.getSharedPreferences("PREF_MIRRORING", 0).getBoolean("PREF_KEY_MIRRORING_STATUS", false)
        && context.getSharedPreferences("PREF_MIRRORING", 0).getBoolean("PREF_KEY_WHEN_MIRRORING_BLOCK", true)) {
      blockColor = "BLACK";
      anyBlocked = true;
    }
    if (context.getSharedPreferences("PREF_REMOTECONTROL", 0).getBoolean("PREF_KEY_REMOTECONTROL_STATUS", false)
        && context.getSharedPreferences("PREF_REMOTECONTROL", 0).getBoolean("PREF_KEY_WHEN_REMOTECONTROL_BLOCK", true)) {
      blockColor = "BLACK";
      anyBlocked = true;
    }
    // The old overlay is removed before a new one is shown, so they never stack; the new one
    // appears only when the overlay permission is granted.
    if (anyBlocked) {
      Logger.removeOverlay();
      if (Settings.canDrawOverlays(context)) {
        Logger.showOverlay(context, blockColor);
      }
    }
  }
  /**
   * Saves the callback and context into DeviceState before touching the listener; if saving fails,
   * it reports -15 and returns.
   */
  public final void setDisplayListener(boolean enabled, ErrorCallback callback) {
    try {
      Context context = this.context;
      DeviceState.displayCallback = new TaggedCallback(this, 13, callback);
      DeviceState.context = context;
    } catch (Exception e) {
      callback.onError(-15, "");
      return;
    }
    try {
      // A null handler means display events arrive on the calling thread's looper; registration
      // errors are swallowed.
      Object objDisplayManager = context.getSystemService(ByteUtil.decodeString(""));
      DisplayChangeListener displayListener = DeviceState.displayListener;
      if (enabled) {
        ((DisplayManager)objDisplayManager).registerDisplayListener(displayListener, null);
      } else {
        ((DisplayManager)objDisplayManager).unregisterDisplayListener(displayListener);
      }
    } catch (Exception e) {
    }
  }

}
