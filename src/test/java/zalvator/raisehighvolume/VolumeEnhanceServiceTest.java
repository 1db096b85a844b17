/*
 * Creates the service with a saved boost of 25 and checks the foreground notification, the gain of
 * 25 * 20 = 500 mB on the static enhancer, and that destroy sets the enhancer back to null.
 */
package zalvator.raisehighvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeEnhanceServiceTest {

    @Test
    public void runsInForegroundWithSavedBoostUntilDestroyed() {
        var prefs = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
        // Cleared first, so only this boost is stored.
        prefs.clear();
        prefs.putInt("boost", 25);
        var service = Robolectric.buildService(VolumeEnhanceService.class).create();

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(500, VolumeEnhanceService.enhancer.getTargetGain(), 0.01);
        service.destroy();
        assertNull(VolumeEnhanceService.enhancer);
    }
}
