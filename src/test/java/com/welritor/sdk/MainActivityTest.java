/*
 * Checks how MainActivity starts and pauses under Robolectric, reading its choices back from
 * system properties and from the log. The product name in ro.build.product and the value of
 * persist.welritor.antiAliasing pick VR9_mode, whether VR mode toggles on pause and resume, and
 * whether the loading animation is started through ctl.start. A splash.cfg asset can turn that
 * animation off, and on a headset a pause may end the process, which pauseExits catches. System
 * properties and the VRAPI log are shared state, so setUp and vrModes reset them between steps.
 */
package com.welritor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.welritor.sdk.example.ServerApp;
import com.welritor.sdk.tools.SystemPropertyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity reading splash.cfg from a made-up apk; a null text means no splash.cfg. */
    public static class SplashActivity extends MainActivity {
        /**
         * Set by a test before each activity is built; it is static because Robolectric constructs
         * the activity itself.
         */
        static String cfg;
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Built once per activity instance: a temporary zip in the files directory with a
            // single entry, so the activity sees exactly one asset file.
            if (assets == null) {
                try {
                    File apk = File.createTempFile("splash", ".apk", RuntimeEnvironment.getApplication().getFilesDir());
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                        // Without a config the entry gets another name, so splash.cfg is absent
                        // and the bytes written are never read as a config.
                        zip.putNextEntry(new ZipEntry(cfg == null ? "assets/other" : "assets/splash.cfg"));
                        zip.write(String.valueOf(cfg).getBytes(StandardCharsets.UTF_8));
                    }
                    assets = new AssetManager();
                    assets.addAssetPath(apk.getPath());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return assets;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Empties each property the activity reads or writes, so every test starts from the same
        // values.
        app = RuntimeEnvironment.getApplication();
        for (String key : new String[] {"persist.sys.mtp.name", "ro.build.product", "persist.welritor.antiAliasing",
                "ctl.start", "service.bootanim.exit", "sdk.loading"}) {
            SystemPropertyUtils.set(key, "");
        }
    }

    /**
     * Sets the product name and the anti-aliasing value that together decide the VR9 mode.
     */
    private static void product(String product, String antiAliasing) {
        SystemPropertyUtils.set("ro.build.product", product);
        SystemPropertyUtils.set("persist.welritor.antiAliasing", antiAliasing);
    }

    private static List<String> vrModes() {
        List<String> modes = new ArrayList<>();
        // Keeps only the setVrMode entries of the VRAPI tag, then clears the whole log so the next
        // call sees only later entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VRAPI")) {
            if (item.msg.startsWith("setVrMode:")) {
                modes.add(item.msg);
            }
        }
        ShadowLog.clear();
        return modes;
    }

    @Test
    public void startsOnHeadset() {
        // Installing the server app marks storage as a dangerous permission, so the activity asks
        // for it at start.
        ServerApp.install(app);
        product("neptune-y2", "2");
        JniUtiles.volumeUtils = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With anti-aliasing 2 the mode is 513, that is 1 plus 512; the table in
        // productModesAndController covers the other values.
        assertEquals(513, MainActivity.VR9_mode);
        assertNotNull(JniUtiles.volumeUtils);
        assertTrue(JniUtiles.SvrControllerV2());
        assertTrue(ShadowLog.getLogsForTag("Permissions").get(0).msg.contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // a permission request is pending: no loading animation; with the splash the first resume leaves VR mode
        assertEquals("", SystemPropertyUtils.get("ctl.start", ""));
        assertEquals(List.of(), vrModes());
        controller.pause();
        assertEquals(List.of("setVrMode:false"), vrModes());
        controller.resume();
        assertEquals(List.of("setVrMode:true"), vrModes());
    }

    @Test
    public void productModesAndController() {
        // Anti-aliasing value to expected mode: 0 gives 1, 4 and 16 give 1025, 8 gives 2049.
        String[][] modes = {{"0", "1"}, {"4", "1025"}, {"8", "2049"}, {"16", "1025"}};
        for (String[] mode : modes) {
            product("neptune-y2", mode[0]);
            Robolectric.buildActivity(MainActivity.class).create();
            // The message names the anti-aliasing value, so a failure shows which row broke.
            assertEquals(mode[0], Integer.parseInt(mode[1]), MainActivity.VR9_mode);
        }
        // PX_VR9: VR mode from the first resume, no loading animation
        product("PX_VR9", "8");
        SystemPropertyUtils.set("ctl.start", "");
        // Drains earlier VRAPI entries so only this activity's entries are compared.
        vrModes();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2049, MainActivity.VR9_mode);
        assertEquals(List.of("setVrMode:true"), vrModes());
        assertEquals("", SystemPropertyUtils.get("ctl.start", ""));
        // not a VR9 device: no volume, no ATW, no VR mode; the loading animation starts
        product("other", "2");
        JniUtiles.volumeUtils = null;
        // A marker value: its staying 7 shows that a non-VR9 product leaves the mode alone.
        MainActivity.VR9_mode = 7;
        PackageInfo v1 = new PackageInfo();
        v1.packageName = "com.welritor.vr.controllerservice";
        // With this package installed, SvrControllerV2 is expected to report false.
        shadowOf(app.getPackageManager()).installPackage(v1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        assertEquals(7, MainActivity.VR9_mode);
        assertNull(JniUtiles.volumeUtils);
        assertFalse(JniUtiles.SvrControllerV2());
        assertEquals(List.of(), vrModes());
        // The loading animation starts, and both loading properties are reset to 0.
        assertEquals("loadinganim", SystemPropertyUtils.get("ctl.start", ""));
        assertEquals("0", SystemPropertyUtils.get("service.bootanim.exit", ""));
        assertEquals("0", SystemPropertyUtils.get("sdk.loading", ""));
    }

    @Test
    public void splashConfig() {
        // Config text to expected ctl.start: with neither flag set to 1 the animation starts,
        // either flag set to 1 suppresses it, and a missing splash.cfg does too.
        String[][] cases = {{"UNITY_USE_SPLASH=0\nDISABLE_SVR_SPLASH=0\n", "loadinganim"}, {"UNITY_USE_SPLASH=\n", "loadinganim"},
                {"UNITY_USE_SPLASH=1\nDISABLE_SVR_SPLASH=0\n", ""}, {"UNITY_USE_SPLASH=0\nDISABLE_SVR_SPLASH=1", ""},
                {null, ""}};
        for (String[] c : cases) {
            SystemPropertyUtils.set("ctl.start", "");
            SplashActivity.cfg = c[0];
            Robolectric.buildActivity(SplashActivity.class).create();
            // The message is the config text, naming the failing case.
            assertEquals(c[0], c[1], SystemPropertyUtils.get("ctl.start", ""));
        }
    }

    @Test
    public void propertiesFallBackWhenLookupFailed() throws Exception {
        Field get = SystemPropertyUtils.class.getDeclaredField("mgetMethod");
        Field set = SystemPropertyUtils.class.getDeclaredField("msetMethod");
        get.setAccessible(true);
        set.setAccessible(true);
        Object getMethod = get.get(null);
        Object setMethod = set.get(null);
        // Clearing the two reflected method fields makes set do nothing and get return the
        // caller's default.
        get.set(null, null);
        set.set(null, null);
        try {
            SystemPropertyUtils.set("ro.build.product", "neptune-y2");
            assertEquals("other", SystemPropertyUtils.get("ro.build.product", "other"));
        } finally {
            // Restored in finally because the fields are static and used by every other test.
            get.set(null, getMethod);
            set.set(null, setMethod);
        }
    }

    /** Pauses with System.exit turned into a SecurityException; returns whether the pause tried to exit. */
    private static boolean pauseExits(ActivityController<? extends MainActivity> controller) {
        // Every permission check passes except exit, which throws, so a System.exit inside pause
        // surfaces as a SecurityException instead of ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.pause();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Removed again so later code runs with no security manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void exitOnPauseOnHeadset() {
        // Together with a VR9 product this is the headset case, in which a plain pause exits, as
        // the first assertion checks.
        SystemPropertyUtils.set("persist.sys.mtp.name", "hmd");
        product("neptune-y2", "4");
        assertTrue(pauseExits(Robolectric.buildActivity(MainActivity.class).setup()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After UnityOnPaused(false) and then UnityOnPaused(true), the pause no longer exits and
        // only leaves VR mode.
        controller.get().UnityOnPaused(false);
        controller.get().UnityOnPaused(true);
        vrModes();
        assertFalse(pauseExits(controller));
        assertEquals(List.of("setVrMode:false"), vrModes());
        // a pending permission request keeps the activity alive
        ServerApp.install(app);
        assertFalse(pauseExits(Robolectric.buildActivity(MainActivity.class).setup()));
    }
}
