/*
 * Checks that BackupAttrController keeps its values in step with the preferences file the backup
 * agent works on: saves and removals show up in that file, and what a restore writes there is
 * merged in on the next start.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;

import es.fentavex.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupAttrControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackupAttrController backup = BackupAttrController.instance;

    /** The file that BackupAttrAgent, as the framework creates it, backs up and restores. */
    private SharedPreferences agentFile() {
        return app.getSharedPreferences("hydra.backup", 0);
    }

    @Test
    public void savedValuesLoadAreBackedUpAndRemoved() throws Exception {
        Engine.start();
        assertEquals("", backup.load("coins"));
        backup.save("coins", "10");
        assertEquals("10", backup.load("coins"));
        assertEquals("10", agentFile().getString("coins", null));
        // A save also tells the BackupManager that data changed.
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        backup.remove("coins");
        assertEquals("", backup.load("coins"));
        assertTrue(!agentFile().contains("coins"));
    }

    @Test
    public void restoredValuesReachLoadOnTheNextStartLocalOnesWinning() throws Exception {
        Engine.start();
        backup.save("coins", "10");
        // Writing straight into the agent file plays a restore: it overwrites coins and adds gems.
        agentFile().edit().putString("coins", "99").putString("gems", "5").commit();
        Engine.start();
        assertEquals("5", backup.load("gems"));
        // After the second start, gems comes from the file, while coins keeps the local 10 rather
        // than the restored 99.
        assertEquals("10", backup.load("coins"));
    }
}
