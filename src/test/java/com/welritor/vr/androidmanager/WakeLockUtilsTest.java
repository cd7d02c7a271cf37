/*
 * Checks that WakeLockUtils creates wake locks through the platform PowerManager with the flags
 * and tag it is given, and releases them one at a time. The screen lock is expected to be held at
 * once and not reference-counted, and release must free only the lock passed in while tolerating
 * repeat calls and null.
 */
package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WakeLockUtilsTest extends SvrCase {

    @Test
    public void acquireAndRelease() {
        WakeLockUtils locks = ai.getWakeLockUtils();
        PowerManager.WakeLock screen = locks.acquireKeepScreenOnLock("vr:screen");
        assertSame(screen, ShadowPowerManager.getLatestWakeLock());
        // The flags are read from the private mFlags field by reflection.
        assertEquals(0x1000000a, (int) ReflectionHelpers.getField(screen, "mFlags"));
        assertEquals("vr:screen", shadowOf(screen).getTag());
        assertTrue(screen.isHeld());
        assertFalse(shadowOf(screen).isReferenceCounted());

        // WakeLockUtils.PARTIAL_WAKE_LOCK is expected to map to the platform's PARTIAL_WAKE_LOCK
        // flag.
        PowerManager.WakeLock cpu = locks.acquire(WakeLockUtils.PARTIAL_WAKE_LOCK, "vr:cpu");
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(cpu, "mFlags"));
        // One release is enough to free cpu after the test's own extra acquire, and the screen
        // lock stays held.
        cpu.acquire();
        locks.release(cpu);
        assertFalse(cpu.isHeld());
        assertTrue(screen.isHeld());
        // Releasing an already released lock, or null, must not throw.
        locks.release(cpu);
        locks.release(null);
        locks.release(screen);
        assertFalse(screen.isHeld());
    }
}
