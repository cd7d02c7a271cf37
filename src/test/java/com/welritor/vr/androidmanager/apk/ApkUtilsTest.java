/*
 * Checks that ApkUtils sends one command per call, with the path, URL or package as its argument,
 * and returns the string reply. It also checks that package callbacks reach both the Java
 * listener, with the app info decoded from JSON, and the named receiver, whose calls are read from
 * the "Unity" log tag.
 */
package com.welritor.vr.androidmanager.apk;

import static org.junit.Assert.assertEquals;

import com.welritor.vr.androidmanager.SvrCase;
import com.welritor.vr.androidmanager.app.JAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest extends SvrCase {

    @Test
    public void commandsAndPackageEvents() throws Exception {
        ApkUtils a = ai.getApkUtils();
        for (int n : new int[] {102, 103, 107, 108}) {
            svr.setAnswer(n, "s" + n);
        }
        // The XAPK variants use their own commands, 107 and 108, separate from 102 and 103 for
        // plain APKs.
        assertEquals("s102 s107 s103 s108", a.getPackageName("/a.apk") + " " + a.getPackageNameFromXAPK("/b.xapk")
                + " " + a.getAppName("/c.apk") + " " + a.getAppNameFromXAPK("/d.xapk"));
        a.installApk("/e.apk");
        a.installXApk("/f.xapk");
        a.installApkByRemote("http://localhost/g.apk");
        a.uninstallApk("p");
        assertEquals("102[/a.apk];107[/b.xapk];103[/c.apk];108[/d.xapk];104[/e.apk];109[/f.xapk];"
                + "110[http://localhost/g.apk];105[p]", commands());

        List<String> got = new ArrayList<>();
        a.setListener((state, msg, info) -> got.add(state + " " + msg + " " + info.packageName + "/" + info.className));
        a.setPackageListener("Apk", "event");
        // Command 101 carries a numeric state, a message and a JAppInfo as JSON; the listener
        // receives them decoded, so the state prints as 10.
        fire(101, 0, String.valueOf(JAppState.EVENT_UNINSTALL_SUCCESS), "removed", new JAppInfo("p", "p.A").toJsonStr());
        // Command 106 goes only to the named receiver, which gets its first string.
        fire(106, 0, "installed", "false");
        assertEquals("[10 removed p/p.A]", got.toString());
        assertEquals(Arrays.asList("Apk.event(installed)"), unity());
    }
}
