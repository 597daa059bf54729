package es.fentavex.Shichiro;

import static org.junit.Assert.assertTrue;

import es.fentavex.Engine;

import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShichiroActivityTest {

    @Test
    public void startSetsEveryControllerGoingAndStops() throws Exception {
        ShadowLog.stream = System.out;
        Engine.start().pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("Shichiro").get(0).msg.contains("AndroidContacts"));
        assertTrue(MobileAppTracker.sent.contains("androidId " + android.provider.Settings.Secure.getString(
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), "android_id")));
    }
}
