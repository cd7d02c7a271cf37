package com.welritor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;

import com.welritor.vr.svrservice.KeyboardService;
import com.welritor.vr.svrservice.SvrService;

import org.robolectric.Robolectric;

/**
 * The host's part of the device: the server app's SVR service and keyboard service stand-ins,
 * registered with Robolectric for the component and the intent that SvrManager and InputMethodApi
 * bind, and the platform's permission table for what the manifest asks.
 */
public class ServerApp {
    static final String SERVER = "com.welritor.vr.server";

    /**
     * Returns the SVR service; SvrManager stays bound to the first one, so it is made once.
     */
    public static SvrService install(Application app) {
        SvrService svrService = SvrService.getInstance() != null ? SvrService.getInstance() : new SvrService();
        ComponentName svr = new ComponentName(SERVER, "com.welritor.vr.svrservice.SvrService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.welritor.vr.svrapi.ISvrService").setComponent(svr), svr, svrService);
        Intent keyboard = new Intent(KeyboardService.ACTION).setPackage(SERVER);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(keyboard,
                new ComponentName(SERVER, KeyboardService.class.getName()),
                Robolectric.setupService(KeyboardService.class).onBind(keyboard));

        // Storage is a runtime permission; the others are granted at install.
        for (String name : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
                app.getPackageName()).requestedPermissions) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.protectionLevel = name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        }
        return svrService;
    }
}
