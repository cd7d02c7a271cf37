package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welritor.sdk.example.ServerApp;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrservice.SvrService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wiring shared by the helper tests: the server app as the start registers it, a fresh
 * AndroidInterface initialised once as a Unity app does, and the SVR service it is bound to.
 */
public abstract class SvrCase {
    protected SvrService svr;
    protected AndroidInterface ai;

    @Before
    public void connect() {
        ServerApp.install(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AndroidInterface.class, "mInstance", null);
        ai = AndroidInterface.getInstance();
        ai.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        svr = ReflectionHelpers.getField(SvrManager.getInstance(), "iSvrService");
        assertTrue(svr != null);
        svr.getCommands().clear();
    }

    /** The recorded commands as "number[args]", joined by ";". */
    protected String commands() {
        StringBuilder b = new StringBuilder();
        for (SvrService.Command c : svr.getCommands()) {
            b.append(b.length() > 0 ? ";" : "").append(c.command).append(c.args == null ? "" : c.args);
        }
        return b.toString();
    }

    protected void fire(int command, int event, String... strings) throws Exception {
        assertTrue(svr.fireCallback(command, event, Arrays.asList(strings), null));
    }

    /** What reached Unity, from the engine stand-in's log. */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
