/*
 * Tests AppUtils and JAppInfo. AppUtils is checked as a client of the SVR service: each call sends
 * a numbered command with its arguments and returns the preset reply, and replies made of wrapped
 * JSON strings, bytes, ints and ResolveInfo arrays are decoded. JAppInfo is checked for how
 * equality treats package and class names, how its comparators order by last use, how a JSON round
 * trip fills defaults, and whether equal objects hash alike.
 */
package com.welritor.vr.androidmanager.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.welritor.vr.androidmanager.SvrCase;
import com.welritor.vr.svrapi.SvrByteArray;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrParcelArray;
import com.welritor.vr.svrapi.SvrStringArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest extends SvrCase {

    /**
     * Builds a JAppInfo with a given last-use time, the value the comparators sort on.
     */
    private static JAppInfo app(String pkg, String cls, long lastTimeUsed) {
        JAppInfo info = new JAppInfo(pkg, cls);
        info.lastTimeUsed = lastTimeUsed;
        return info;
    }

    /**
     * Joins package names with spaces so a sorted list can be compared as one string.
     */
    private static String names(List<JAppInfo> apps) {
        StringBuilder b = new StringBuilder();
        for (JAppInfo info : apps) {
            b.append(b.length() > 0 ? " " : "").append(info.packageName);
        }
        return b.toString();
    }

    /**
     * Wraps each info's JSON in a string array inside an SvrParcel, the reply form that the list
     * getters decode.
     */
    private static SvrParcel jsonArray(JAppInfo... infos) {
        ArrayList<String> list = new ArrayList<>();
        for (JAppInfo info : infos) {
            list.add(info.toJsonStr());
        }
        return SvrParcel.wrap(SvrStringArray.wrap(list));
    }

    @Test
    public void commandsReachTheService() {
        AppUtils a = ai.getAppUtils();
        for (int n : new int[] {205, 209, 216, 218, 219}) {
            svr.setAnswer(n, "s" + n);
        }
        svr.setAnswer(206, 206);
        svr.setAnswer(228, 228);
        svr.setAnswer(229, 229);
        svr.setAnswer(224, true);
        svr.setAnswer(225, false);
        // The four startApp overloads use separate commands, 202, 203, 233 and 204, and each logs
        // all of its arguments.
        a.startApp("p");
        a.startApp("p", "c");
        a.startApp("p", "c", "x", true);
        a.startApp("p", "c", "m", "u", "v", "m2");
        assertEquals("s205 206", a.getFirstLauncherActivity("p") + " " + a.getVersionCode("p"));
        a.openBrowser("u");
        a.openBrowser("u", "p");
        assertEquals("s209", a.getRecentApp(3));
        a.addRecentApp("p");
        a.removeRecentApp("q");
        a.initRecentApp();
        a.updateUsageApp();
        assertEquals("s216 s218 s219", a.getLauncherPackageName() + " " + a.getAppName("p", "c") + " "
                + a.getAppInfos(20, 10));
        a.scanApps();
        // cleanMemory() and cleanMemory(3) share command 222; the second logs the count as its
        // argument.
        a.cleanMemory();
        assertTrue(a.checkAppExist("p"));
        assertFalse(a.isSystemApp("p"));
        assertEquals(228, a.getAppCount());
        a.cleanMemory(3);
        assertEquals(229, a.getTaskSize());
        a.killProcess("p");
        assertEquals("202[p];203[p, c];233[p, c, x, true];204[p, c, m, u, v, m2];205[p];206[p];207[u];208[u, p];"
                + "209[3];212[p];213[q];214;215;216;218[p, c];219[20, 10];221;222;224[p];225[p];228;222[3];229;"
                + "230[p]", commands());
    }

    @Test
    public void repliesAreParsed() throws Exception {
        AppUtils a = ai.getAppUtils();
        svr.setAnswer(210, jsonArray(app("r2", "", 2)));
        svr.setAnswer(211, jsonArray(app("r3", "", 3), app("r4", "C", 4)));
        svr.setAnswer(220, jsonArray());
        // toString joins fields with colons; for r2, with an empty class and last use 2, the
        // expected text is ":r2::1:0:2", and the test sets none of the middle values.
        assertEquals("[:r2::1:0:2]", a.getRecentApp2(1).toString());
        assertEquals("[:r3::1:0:3, :r4:C:1:0:4]", a.getRecentApp3(2).toString());
        // An empty JSON array decodes to an empty list.
        assertEquals(0, a.getAppInfos2(0, 5).size());
        assertEquals("210[1];211[2];220[0, 5]", commands());

        // A byte-array reply comes back with the same contents.
        svr.setAnswer(217, SvrParcel.wrap(SvrByteArray.wrap(new byte[] {1, 2})));
        assertArrayEquals(new byte[] {1, 2}, a.getIcon("p", "c"));

        PackageInfo pkg = new PackageInfo();
        // Reply 3 maps to AppType.Svr, and the PackageInfo instance itself is sent as a parcel
        // argument; reply 5 gives null.
        svr.setAnswer(226, 3);
        assertEquals(JAppInfo.AppType.Svr, a.getAppType(pkg));
        assertSame(pkg, svr.getCommands().get(svr.getCommands().size() - 1).parcels.get(0).getValue());
        svr.setAnswer(226, 5);
        assertNull(a.getAppType(pkg));

        ArrayList<ResolveInfo> resolved = new ArrayList<>();
        for (String name : new String[] {"p.A", "p.B"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.name = name;
            info.activityInfo.packageName = "p";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            resolved.add(info);
        }
        // _getIcon is expected to find p.B in the returned ResolveInfo list and give an icon, and
        // to give null for p.C, which is not in the list.
        svr.setAnswer(223, SvrParcel.wrap(SvrParcelArray.wrap(resolved)));
        assertNotNull(a._getIcon("p", "p.B"));
        assertNull(a._getIcon("p", "p.C"));

        List<String> got = new ArrayList<>();
        a.setListener(count -> got.add("count " + count));
        a.setAppCountListener("Apps", "count");
        // Command 201 goes to the Java listener with the count parsed from its string; 227 goes
        // only to the named receiver.
        fire(201, 0, "12");
        fire(227, 0, "13", "false");
        assertEquals("[count 12]", got.toString());
        assertEquals(Arrays.asList("Apps.count(13)"), unity());
    }

    @Test
    public void equalityOrderAndJson() {
        // A JAppInfo with only a package equals one with the same package and any class, in either
        // order; two objects with classes must also match on class, and lastTimeUsed is ignored.
        JAppInfo pkgOnly = new JAppInfo("p");
        assertTrue(pkgOnly.equals(app("p", "p.A", 0)));
        assertTrue(app("p", "p.A", 0).equals(pkgOnly));
        assertTrue(app("p", "p.A", 0).equals(app("p", "p.A", 9)));
        assertFalse(app("p", "p.A", 0).equals(app("p", "p.B", 0)));
        assertFalse(pkgOnly.equals(new JAppInfo("q")));
        JAppInfo empty = new JAppInfo("");
        // An empty package name makes an object unequal even to itself, while comparing with a
        // String checks the string against the package name.
        assertFalse(empty.equals(empty));
        assertTrue(pkgOnly.equals("p"));
        assertFalse(pkgOnly.equals("q"));
        assertFalse(pkgOnly.equals(1));

        List<JAppInfo> apps = new ArrayList<>(Arrays.asList(app("b", "", 5), app("a", "", 1), app("c", "", 9),
                app("d", "", 5)));
        // DESC orders by lastTimeUsed from newest and ASC from oldest; b and d both have 5 and
        // compare as 0, and Collections.sort is stable, so b stays before d both ways.
        Collections.sort(apps, JAppInfo.DESC);
        assertEquals("c b d a", names(apps));
        Collections.sort(apps, JAppInfo.ASC);
        assertEquals("a b d c", names(apps));
        assertEquals(0, JAppInfo.DESC.compare(apps.get(1), apps.get(2)));

        // 1L << 40 is beyond int range, so comparing toString before and after the JSON round trip
        // checks that the large value survives, along with appName and appType; installTime is
        // checked on its own.
        JAppInfo full = app("p", "p.A", 1L << 40);
        full.appName = "Player";
        full.appType = JAppInfo.AppType.Vive.ordinal();
        full.installTime = 77;
        JAppInfo back = JAppInfo.parseFromJson(full.toJsonStr());
        assertEquals(full.toString() + " 77", back.toString() + " " + back.installTime);
        // Fields missing from the JSON take defaults: storageSize -1, appType 1 and an empty
        // className.
        JAppInfo sparse = JAppInfo.parseFromJson("{\"packageName\":\"s\"}");
        assertEquals("s -1 1 ", sparse.packageName + " " + sparse.storageSize + " " + sparse.appType + " "
                + sparse.className);
    }

    @Test
    public void equalAppsHashAlike() {
        // Three objects that are equal by the rules above collapse into one set entry, and a
        // package-only key finds an entry stored with a class, so equal objects must share a hash
        // code.
        assertEquals(1, new HashSet<>(Arrays.asList(app("p", "p.A", 0), app("p", "p.A", 9), new JAppInfo("p"))).size());
        Map<JAppInfo, String> map = new HashMap<>();
        map.put(app("p", "p.A", 0), "A");
        assertEquals("A", map.get(new JAppInfo("p")));
    }
}
