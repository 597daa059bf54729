/*
 * Runs the activity once through its whole lifecycle and then checks, from outside, what each
 * bridge took from its onCreate.
 */
package es.fentavex.Shichiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.facebook.SessionState;
import com.mobileapptracker.MobileAppTracker;

import es.fentavex.Engine;
import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.InfoController;
import es.fentavex.hydra.NativeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShichiroActivityTest {

    @Test
    public void startSetsEveryControllerGoingAndStops() throws Exception {
        ShadowLog.stream = System.out;
        // Clears any session an earlier test left, so the CREATED session checked at the end is
        // one this run made.
        Session.setActiveSession(null);
        Engine.start().pause().stop().destroy();
        // Index 0 is the first entry under the tag, which is the start-up message.
        assertTrue(ShadowLog.getLogsForTag("Shichiro").get(0).msg.endsWith("AdHelper, AndroidIAP, AndroidContacts"));
        assertEquals("es.fentavex.Shichiro", NativeUtils.getPackageName());
        assertEquals("es.fentavex.Shichiro", InfoController.instance.getAppId());
        assertTrue(FileSystem.homeDirectory().endsWith("es.fentavex.Shichiro"));
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
        // The tracker's first sent message must be the init carrying the package name.
        assertTrue(MobileAppTracker.sent.get(0).startsWith("init es.fentavex.Shichiro"));
    }
}
