/*
 * Checks PairManager's two outputs: commands sent as started service intents to ControllerService
 * carrying an "action" code, and the paired state read from the file at its CFG_PATH. Robolectric
 * records started services and log lines, so the test reads them back in order. The last test
 * checks how often FpsCount writes a log line.
 */
package com.welritor.vr.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PairManagerTest {

    @Test
    public void commandsGoToControllerService() {
        Application app = RuntimeEnvironment.getApplication();
        PairManager pm = PairManager.getInstance();
        pm.search(app);
        pm.stopSearch(app);
        pm.cancelPaired(app);
        pm.disconnect(app);
        pm.enablePare(app);
        pm.disablePare(app);
        // The codes follow the call order above: search 2, stopSearch 3, cancelPaired 1,
        // disconnect 5, enablePare 6, disablePare 7.
        for (int code : new int[] {2, 3, 1, 5, 6, 7}) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(new ComponentName("com.welritor.vr.controllerservice",
                    "com.welritor.vr.controllerservice.service.ControllerService"), intent.getComponent());
            assertEquals(code, intent.getIntExtra("action", -1));
        }
    }

    @Test
    public void pairedFromFirstLineOfMacFile() throws IOException {
        File cfg = new File((String) ReflectionHelpers.getStaticField(PairManager.class, "CFG_PATH"));
        // Removing the file and then its folder lets isPaired be checked first with no folder and
        // then with an empty folder.
        cfg.delete();
        cfg.getParentFile().delete();
        assertFalse(PairManager.getInstance().isPaired());
        cfg.getParentFile().mkdirs();
        assertFalse(PairManager.getInstance().isPaired());
        // Only the last case is paired. The other three are an empty file, a first line that is
        // empty, and an all-FF address.
        String[] lines = {"", "\n00:1a:7d:da:71:13", "FF:ff:FF:ff:FF:ff", "00:1A:7D:DA:71:13\nff:ff:ff:ff:ff:ff"};
        for (int i = 0; i < lines.length; i++) {
            try (FileWriter w = new FileWriter(cfg)) {
                w.write(lines[i]);
            }
            // Each line's text is used as the assertion message, and paired is expected only at
            // index 3.
            assertEquals(lines[i], i == 3, PairManager.getInstance().isPaired());
        }
    }

    @Test
    public void fpsLoggedAfterMoreThan200FramesOncePer10Seconds() {
        FpsCount fps = new FpsCount();
        for (int i = 0; i < 200; i++) {
            fps.updateFps("FpsTest", "frame");
        }
        // After 200 frames, nothing has been logged yet.
        assertTrue(ShadowLog.getLogsForTag("FpsTest").isEmpty());
        fps.updateFps("FpsTest", "frame");
        for (int i = 0; i < 300; i++) {
            fps.updateFps("FpsTest", "frame");
        }
        // Over the 201st frame and the 300 frames after it, exactly one line is logged.
        assertEquals(1, ShadowLog.getLogsForTag("FpsTest").size());
        assertEquals("frame fps:20", ShadowLog.getLogsForTag("FpsTest").get(0).msg);
    }
}
