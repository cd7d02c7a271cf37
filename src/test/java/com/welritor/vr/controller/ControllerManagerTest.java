/*
 * Checks that ControllerManager reads each controller's 22-float record, as passed to
 * BinderClient.setData, from the values present at the last begin(). In the first test every field
 * holds h * 100 + i, so each expected value names the field index the getter must read. In the
 * second test flag fields 11, 12, 13 and 19 are set to 1 or 2, and only a value of exactly 1
 * counts as true.
 */
package com.welritor.vr.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerManagerTest {

    /** Record h: field i holds h * 100 + i, then the given fields are overwritten. */
    private static void store(int h, float... fieldValue) {
        float[] record = new float[22];
        for (int i = 0; i < 22; i++) {
            record[i] = h * 100 + i;
        }
        // The varargs are (index, value) pairs, so store(0, 11, 1, 19, 1) sets fields 11 and 19 of
        // record 0 to 1.
        for (int i = 0; i < fieldValue.length; i += 2) {
            record[(int) fieldValue[i]] = fieldValue[i + 1];
        }
        BinderClient.getInstance().setData(h, record);
    }

    @Test
    public void gettersReadTheRecordLayout() {
        ControllerManager cm = ControllerManager.getInstance();
        cm.init();
        for (int h = 0; h < 3; h++) {
            store(h);
        }
        cm.begin();
        for (int h = 0; h < 3; h++) {
            // b is field 0 of record h. For h = 2 the quaternion must be 201 to 204, which are
            // fields 1 to 4; fields 11 to 13 and 19 are not checked here.
            int b = h * 100;
            assertEquals(b, cm.getConnectionState(h));
            assertArrayEquals(new float[] {b + 1, b + 2, b + 3, b + 4}, cm.getQuaternion(h), 0);
            assertArrayEquals(new float[] {b + 5, b + 6, b + 7}, cm.getAccelerometer(h), 0);
            assertArrayEquals(new float[] {b + 8, b + 9, b + 10}, cm.getGyro(h), 0);
            assertArrayEquals(new float[] {b + 14, b + 15}, cm.getTouchPos(h), 0);
            assertEquals(b + 16, cm.getButtonState(h));
            // Each button query is asserted true for the value in its own field (16 state, 17
            // down, 18 up), and the down query is asserted false for field 16's value.
            assertTrue(cm.getButtonState(h, b + 16));
            assertTrue(cm.getButtonDown(h, b + 17));
            assertTrue(cm.getButtonUp(h, b + 18));
            assertFalse(cm.getButtonDown(h, b + 16));
            assertEquals(b + 20, cm.getHandedness(h));
            assertEquals(b + 21, cm.getBattery(h));
        }
        cm.release();
    }

    @Test
    public void flagsAreExactlyOneAndReadFromTheLastBegin() {
        ControllerManager cm = ControllerManager.getInstance();
        store(0, 11, 1, 19, 1);
        store(1, 12, 1, 11, 2);
        store(2, 13, 1);
        cm.begin();
        // These records are stored after begin(), so the checks below must still see the records
        // from before it.
        store(0);
        store(1, 11, 1);
        boolean[][] expected = {
            {true, false, false, true}, {false, true, false, false}, {false, false, true, false}};
        for (int h = 0; h < 3; h++) {
            boolean[] got = {cm.isTouching(h), cm.getTouchDown(h), cm.getTouchUp(h), cm.getRecentered(h)};
            assertArrayEquals("record " + h, expected[h], got);
        }
        // This begin() picks up the changes: record 0's field 11 is now 11, so not touching, and
        // record 1's field 11 is now 1, so touching.
        cm.begin();
        assertFalse(cm.isTouching(0));
        assertTrue(cm.isTouching(1));
    }
}
