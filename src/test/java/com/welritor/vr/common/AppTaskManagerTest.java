/*
 * Checks that AppTaskManager, built fresh from cleared singletons, forwards task and process
 * requests as numbered commands and returns the service's answers. Answers for 229 and 231 are
 * primed, and the final log shows which calls carry arguments.
 */
package com.welritor.vr.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import com.welritor.vr.androidmanager.AndroidInterface;
import com.welritor.vr.androidmanager.SvrCase;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrParcelArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTaskManagerTest extends SvrCase {

    @Test
    public void initsTheInterfaceAndSendsTaskCommands() {
        // As a player does: no init by the app, the manager inits the interface itself.
        ReflectionHelpers.setStaticField(AndroidInterface.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppTaskManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ComponentName running = new ComponentName("p", "p.Main");
        svr.setAnswer(229, 4);
        // The running-process list comes back as a parcel array and is unwrapped into a plain list
        // equal to the one primed.
        svr.setAnswer(231, SvrParcel.wrap(SvrParcelArray.wrap(new ArrayList<>(Arrays.asList(running)))));
        AppTaskManager m = AppTaskManager.getInstance();
        assertEquals(4, m.getTaskSize(activity));
        assertEquals(Arrays.asList(running), m.getRunningProcess(app));
        m.killProcess(app, "p");
        m.clearMemory(app);
        m.clearMemory(app, 3);
        // The app and activity do not appear in the log: getRunningProcess sends 231 with an empty
        // argument list, killProcess sends only the package name, and both clearMemory forms share
        // 222.
        assertEquals("229;231[];230[p];222;222[3]", commands());
    }
}
