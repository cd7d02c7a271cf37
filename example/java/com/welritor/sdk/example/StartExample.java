package com.welritor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welritor.sdk.MainActivity;
import com.welritor.vr.androidmanager.AndroidInterface;
import com.welritor.vr.playermanager.jni.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: not a test, a Robolectric-hosted run of what a headset and a Unity app do, only via
 * `mvn -q -Pexample test`. The host registers the device's server app (ServerApp), launches
 * MainActivity, then does what a Unity app's first scene does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ServerApp.install(RuntimeEnvironment.getApplication());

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
