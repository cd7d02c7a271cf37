/*
 * Checks StringFloat: floats survive a round trip through text, charsToFloats parses only the
 * given number of chars, empty text gives an empty array, and floatsToBytes writes little-endian
 * IEEE 754 bits.
 */
package com.welritor.vr.controller;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringFloatTest {

    @Test
    public void floatsAndText() {
        float[] values = {1.5f, -0.25f, 0.1f, 3.4028235e38f};
        assertArrayEquals(values, StringFloat.stringToFloats(StringFloat.floatsToString(values)), 0f);
        // The first 9 chars are "1.5,-0.25", so the junk after them is never parsed.
        assertArrayEquals(new float[] {1.5f, -0.25f}, StringFloat.charsToFloats("1.5,-0.25,junk".toCharArray(), 9), 0f);
        assertArrayEquals(new float[0], StringFloat.stringToFloats(""), 0f);
        // 1.5f is 0x3FC00000, so written low byte first it is 00 00 C0 3F.
        assertArrayEquals(new byte[] {0, 0, (byte) 0xc0, 0x3f, 0, 0, (byte) 0x80, (byte) 0xbe},
                StringFloat.floatsToBytes(new float[] {1.5f, -0.25f}));
    }
}
