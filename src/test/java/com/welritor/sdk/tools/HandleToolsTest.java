/*
 * Checks HandleTools through a built MainActivity. HandleTools is created with no arguments, yet
 * its intents are recorded on this activity, so the activity must be built first. DisConnect
 * starts the controller service with action 1, ReturenToHome starts the home screen,
 * IsNoloInstalled turns true once a given package is installed, and getDisplayRefreshNsec reports
 * the default display's refresh rate.
 */
package com.welritor.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.DisplayInfo;

import com.welritor.sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HandleToolsTest {

    @Test
    public void disconnectHomeNoloAndRefreshRate() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        HandleTools tools = new HandleTools();

        // The started service intent is expected to carry an explicit component and the int extra
        // "action" set to 1.
        tools.DisConnect();
        Intent service = shadow.getNextStartedService();
        assertEquals(new ComponentName("com.welritor.vr.controllerservice",
                "com.welritor.vr.controllerservice.service.ControllerService"), service.getComponent());
        assertEquals(1, service.getIntExtra("action", -1));

        tools.ReturenToHome();
        Intent home = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The result is false before the package is added to the shadow package manager and true
        // after, so the check follows whether that package is installed.
        assertFalse(tools.IsNoloInstalled());
        PackageInfo nolo = new PackageInfo();
        nolo.packageName = "com.NoloVR.NoloHome.Core";
        shadowOf(activity.getPackageManager()).installPackage(nolo);
        assertTrue(tools.IsNoloInstalled());

        // The refresh rate is changed through the shadowed DisplayManagerGlobal, so the default
        // display reports 59.94.
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        info.refreshRateOverride = 59.94f;
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
        // 59.94 is expected back as 59, so the fractional part is dropped rather than rounded up.
        assertEquals(59, tools.getDisplayRefreshNsec());
    }
}
