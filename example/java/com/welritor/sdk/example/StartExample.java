package com.welritor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.welritor.sdk.MainActivity;
import com.welritor.vr.androidmanager.AndroidInterface;
import com.welritor.vr.playermanager.jni.NativeInterface;
import com.welritor.vr.svrservice.KeyboardService;
import com.welritor.vr.svrservice.SvrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: not a test, a Robolectric-hosted run of what a headset and a Unity app do, only via
 * `mvn -q -Pexample test`. The host registers the device's server app (the SVR service and the
 * keyboard service stand-ins), launches MainActivity, then does what a Unity app's first scene
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    static final String SERVER = "com.welritor.vr.server";

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();

        // The other apps on the device: the server app's SVR service and keyboard service.
        ComponentName svr = new ComponentName(SERVER, "com.welritor.vr.svrservice.SvrService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.welritor.vr.svrapi.ISvrService").setComponent(svr), svr, new SvrService());
        Intent keyboard = new Intent(KeyboardService.ACTION).setPackage(SERVER);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(keyboard,
                new ComponentName(SERVER, KeyboardService.class.getName()),
                Robolectric.setupService(KeyboardService.class).onBind(keyboard));
        // The platform's permission table for what the manifest asks: storage is a runtime one.
        for (String name : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
                app.getPackageName()).requestedPermissions) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.protectionLevel = name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("EXAMPLE: started " + activity.getComponentName().flattenToShortString());

        // A Unity app's first scene.
        final String[] svrState = {"no answer"};
        AndroidInterface.getInstance().init(null, new AndroidInterface.InitListener() {
            @Override
            public void onInitialized() {
                svrState[0] = "connected";
            }

            @Override
            public void onInitError() {
                svrState[0] = "refused";
            }

            @Override
            public void onReleased() {
                svrState[0] = "released";
            }
        });
        NativeInterface.getInstance().init(null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXAMPLE: SVR service " + svrState[0]);
    }
}
