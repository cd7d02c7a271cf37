/*
 * Exercises BaseActivity and the project's PowerManager under Robolectric without the fake
 * service. Service and activity intents are read back from the shadows, a config file on disk
 * decides pairing, and key presses are fed through onKeyDown. Two tests touch static state in
 * JniUtiles, so they restore or drain it before checking. CleanCache finishes off the test thread,
 * so its test polls the log for the completion message.
 */
package com.welritor.vr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IInterface;
import android.view.KeyEvent;

import com.welritor.sdk.JniUtiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Runs the activity through setup (create, start, resume) with the given intent, which may be
     * null.
     */
    private static BaseActivity start(Intent intent) {
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private static Intent nextService(BaseActivity a) {
        return shadowOf(a).getNextStartedService();
    }

    @Test
    public void sendHandleGoesToInstalledControllerService() {
        BaseActivity a = start(null);
        a.sendHandle(4);
        Intent intent = nextService(a);
        // Without the controller-service package installed, the handle intent goes to the server
        // package, with the code in the "action" extra.
        assertEquals("com.welritor.vr.server", intent.getComponent().getPackageName());
        assertEquals(4, intent.getIntExtra("action", -1));

        // The static svrControllerv2 value is read before b starts and written back right after,
        // so whatever the startup of b leaves there doesn't carry into later tests.
        Object v2 = ReflectionHelpers.getStaticField(JniUtiles.class, "svrControllerv2");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.welritor.vr.controllerservice";
        // Once this package is installed, a newly started activity sends handles to its
        // ControllerService instead.
        shadowOf(a.getPackageManager()).installPackage(service);
        BaseActivity b = start(null);
        ReflectionHelpers.setStaticField(JniUtiles.class, "svrControllerv2", v2);
        b.sendHandle(9);
        intent = nextService(b);
        assertEquals(new ComponentName("com.welritor.vr.controllerservice",
                "com.welritor.vr.controllerservice.service.ControllerService"), intent.getComponent());
        assertEquals(9, intent.getIntExtra("action", -1));
    }

    @Test
    public void handlePairiedReadsFirstLineOfMacFile() throws IOException {
        BaseActivity a = start(null);
        File cfg = new File((String) ReflectionHelpers.getStaticField(BaseActivity.class, "CFG_PATH"));
        // Deleting the file and then its folder covers two failures: no folder, and a folder
        // without the file.
        cfg.delete();
        cfg.getParentFile().delete();
        assertFalse(a.HandlePairied());
        cfg.getParentFile().mkdirs();
        assertFalse(a.HandlePairied());
        // Only the first line counts: an empty first line fails even with an address below it, the
        // all-F address fails, and only the last content passes.
        String[] lines = {"", "\n00:1a:7d:da:71:13", "FF:ff:FF:ff:FF:ff", "00:1A:7D:DA:71:13\nff:ff:ff:ff:ff:ff"};
        for (int i = 0; i < lines.length; i++) {
            try (FileWriter w = new FileWriter(cfg)) {
                w.write(lines[i]);
            }
            assertEquals(lines[i], i == 3, a.HandlePairied());
        }
    }

    @Test
    public void startActionAndLastApp() {
        ActivityController<BaseActivity> running = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra("action", BaseActivity.SvrActionType.ShutDown.ordinal())).setup();
        BaseActivity a = running.get();
        // The first read gives the start action, 3, and the next gives 0, so a read clears it.
        assertEquals(3, a.GetAction());
        assertEquals(0, a.GetAction());
        List<Integer> heard = new ArrayList<>();
        a.SetNewIntentInferface(heard::add);
        // Each new intent replaces the action and notifies the listener; one without the extra
        // gives 2.
        running.newIntent(new Intent().putExtra("action", 1));
        assertEquals(1, a.GetAction());
        running.newIntent(new Intent());
        assertEquals(2, a.GetAction());
        assertEquals(Arrays.asList(1, 2), heard);

        BaseActivity b = start(null);
        // With no last component stored, nothing launches; GetAction reads 2 after each
        // StartLastApp call, whether or not it launched.
        assertFalse(b.StartLastApp());
        assertEquals(2, b.GetAction());
        ComponentName last = new ComponentName("com.game", "com.game.Main");
        b.mLastName = last;
        // A stored component is launched once and then cleared, so the next call fails; CleanTop
        // clears it as well.
        assertTrue(b.StartLastApp());
        assertEquals(last, shadowOf(b).getNextStartedActivity().getComponent());
        assertEquals(2, b.GetAction());
        assertFalse(b.StartLastApp());
        b.mLastName = last;
        b.CleanTop();
        assertFalse(b.StartLastApp());
    }

    @Test
    public void volumeUpQueuedOnlyWhileFlagSet() {
        BaseActivity a = start(null);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Drains any pending volume-up flag first, so the assertFalse below reflects only these
        // presses.
        JniUtiles.nativeVolumeUpKeyDown();
        a.setmGetKeyFlage(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        // While the flag is set, volume-up presses are queued instead of raising the native flag;
        // volume-down still raises its own flag and is not queued.
        assertFalse(JniUtiles.nativeVolumeUpKeyDown());
        assertTrue(JniUtiles.nativeVolumeDownKeyDown());
        // The queue returns both volume-up presses in order, then -1 once empty.
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, a.GetKeyEvent());
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, a.GetKeyEvent());
        assertEquals(-1, a.GetKeyEvent());

        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
        a.setmGetKeyFlage(false);
        // After the flag is cleared, GetKeyEvent gives -1 even though a press was queued just
        // before; with the flag off, presses reach the native flag again.
        assertEquals(-1, a.GetKeyEvent());
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
        assertEquals(-1, a.GetKeyEvent());
        assertTrue(JniUtiles.nativeVolumeUpKeyDown());
    }

    @Test
    public void shutdownRebootIntentsAndPowerOption() throws Exception {
        BaseActivity a = start(null);
        String[] actions = {"android.intent.action.ACTION_REQUEST_SHUTDOWN", Intent.ACTION_REBOOT};
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                a.ShutDown();
            } else {
                a.Reboot();
            }
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(actions[i], intent.getAction());
            // getBooleanExtra is given true as the default, so reading false proves the extra is
            // present and set to false.
            assertFalse(intent.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        List<String> calls = new ArrayList<>();
        // IPowerManager is a hidden platform interface, so it is loaded by name and stubbed with a
        // proxy that records each method name with its arguments.
        Class<?> power = Class.forName("android.os.IPowerManager");
        Object service = Proxy.newProxyInstance(power.getClassLoader(), new Class<?>[] {power}, (p, m, args) -> {
            calls.add(m.getName() + Arrays.toString(args));
            return null;
        });
        ShadowServiceManager.addBinderService(Context.POWER_SERVICE, (Class) power, (IInterface) service);
        // true asks the power service to shut down and false asks it to reboot, each time with the
        // same three arguments.
        PowerManager.powerOption(true);
        PowerManager.powerOption(false);
        assertEquals(Arrays.asList("shutdown[false, , false]", "reboot[false, , false]"), calls);
    }

    @Test
    public void cleanCacheKillsAllButVros() throws InterruptedException {
        BaseActivity a = start(null);
        ShadowActivityManager am = shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : new String[] {"com.game", "com.welritor.vros"}) {
            processes.add(new ActivityManager.RunningAppProcessInfo(name, 1, new String[] {name}));
        }
        am.setProcesses(processes);
        a.CleanCache();
        // Waits up to about five seconds, in 50 ms steps, for the completion log of CleanCache
        // before checking.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("launcherActivity").stream()
                .noneMatch(l -> l.msg.equals("CleanCache complished")); i++) {
            Thread.sleep(50);
        }
        // ShadowActivityManager keeps the package of the latest background kill, which must be
        // com.game rather than the vros process.
        assertEquals("com.game", am.getBackgroundPackage());
    }
}
