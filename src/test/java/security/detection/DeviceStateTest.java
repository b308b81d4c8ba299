/*
 * Runs DeviceState's three checks under Robolectric, changing Build fields and displays through
 * its shadows, and asserts that each check goes from false to true.
 */
package security.detection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emulatorBuildIsFlaggedAndDeviceBuildIsNot() {
        // These are a physical phone's values, none matching an emulator pattern; the false result
        // also needs no emulator file to exist and the operator name not to be "Android".
        ShadowBuild.setFingerprint("samsung/dm3q/dm3q:14/UP1A/1:user/release-keys");
        ShadowBuild.setModel("SM-S918N");
        ShadowBuild.setProduct("dm3qksx");
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("dm3q");
        assertFalse(DeviceState.checkEnvironment(context));

        // Only the hardware changes, so ranchu alone is enough to flag an emulator.
        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceState.checkEnvironment(context));
    }

    @Test
    public void testKeysBuildCountsAsRooted() {
        ShadowBuild.setTags("release-keys");
        // Passes only when none of the su paths exist on the machine running the test.
        assertFalse(DeviceState.isRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(DeviceState.isRooted());
    }

    @Test
    public void aSecondDisplayCountsAsMirroring() {
        // Starts from Robolectric's single default display; the added display gets a different id.
        assertFalse(DeviceState.isMirroring(context));
        ShadowDisplayManager.addDisplay("w1080dp-h1920dp");
        assertTrue(DeviceState.isMirroring(context));
    }
}
