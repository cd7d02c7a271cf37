/*
 * Builds minimal MP4 box trees in the app's files dir and checks that
 * EncryptionScan.getKidFromVideo2 returns, as lowercase hex, the default KID from the tenc box
 * under an encv or enca sample entry. It also checks that getEncryptionPath finds a key file named
 * by that hex under files/encryption. box, cenc and write are public static so the player tests
 * can build the same files.
 */
package com.welritor.vr.mediacommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncryptionScanTest {
    /**
     * The trailing 0xfe and 0xff bytes show that the hex is unsigned and lowercase.
     */
    public static final byte[] KID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, (byte) 0xfe, (byte) 0xff};
    public static final String KID_HEX = "0102030405060708090a0b0c0d0efeff";

    /**
     * Each box is a 4-byte big-endian size that counts its own 8-byte header, then the 4-char
     * type, then the parts. For example, box("frma", 4 bytes) is 12 bytes long.
     */
    static byte[] box(String type, byte[]... parts) {
        int size = 8;
        for (byte[] p : parts) {
            size += p.length;
        }
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] p : parts) {
            b.put(p);
        }
        return b.array();
    }

    /** ftyp, then moov/trak/mdia/minf/stbl/stsd/entry/sinf(frma, schi/tenc) with KID as the default KID. */
    public static byte[] cenc(String entry, byte[] before) {
        // A full-box header and four more bytes come before the 16-byte KID.
        byte[] tenc = box("tenc", new byte[]{0, 0, 0, 0, 0, 0, 1, 8}, KID);
        byte[] sinf = box("sinf", box("frma", "avc1".getBytes()), box("schi", tenc));
        // 28 zero bytes fill the fixed fields of an audio sample entry and 78 those of a visual
        // one, so sinf starts where a parser looks for it.
        byte[] sample = box(entry, new byte["enca".equals(entry) ? 28 : 78], sinf);
        // Full-box header followed by an entry count of 1.
        byte[] stsd = box("stsd", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, sample);
        byte[] moov = box("moov", box("trak", box("mdia", box("mdhd", new byte[24]),
                box("minf", box("stbl", stsd)))));
        // ftyp is 8 + 4 + 4 = 16 bytes, which is the 16 added here.
        return ByteBuffer.allocate(16 + before.length + moov.length)
                .put(box("ftyp", "isom".getBytes(), new byte[4])).put(before).put(moov).array();
    }

    public static File write(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void scanAndKeyPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EncryptionScan scan = EncryptionScan.getInstance();
        assertEquals(KID_HEX, scan.getKidFromVideo2(write("v.mp4", cenc("encv", new byte[0])).getPath()));
        assertEquals(KID_HEX, scan.getKidFromVideo2(write("a.mp4", cenc("enca", new byte[0])).getPath()));
        // A 64-bit box size before moov, and moov's size 0 running to the end of the file.
        byte[] large = ByteBuffer.allocate(20).putInt(1).put("free".getBytes()).putLong(20).array();
        byte[] bytes = cenc("encv", large);
        // Bytes 36 to 39 are moov's size field, at 16 (ftyp) + 20 (free). Zeroing it makes moov
        // run to the end of the file.
        bytes[36] = bytes[37] = bytes[38] = bytes[39] = 0;
        assertEquals(KID_HEX, scan.getKidFromVideo2(write("l.mp4", bytes).getPath()));

        // An unencrypted avc1 entry, a 4-byte box size smaller than its own header, a missing
        // file, an http URL to an existing file, and null all give null.
        assertNull(scan.getKidFromVideo2(write("c.mp4", cenc("avc1", new byte[0])).getPath()));
        assertNull(scan.getKidFromVideo2(write("b.mp4", cenc("encv", new byte[]{0, 0, 0, 4})).getPath()));
        assertNull(scan.getKidFromVideo2(new File(app.getFilesDir(), "none").getPath()));
        assertNull(scan.getKidFromVideo2("http://127.0.0.1:8999" + write("v.mp4", cenc("encv", new byte[0]))));
        assertNull(scan.getKidFromVideo2(null));

        // With no key file yet the result is null; once the file exists, its absolute path is
        // returned.
        assertNull(scan.getEncryptionPath(app, KID_HEX));
        File key = new File(app.getFilesDir(), "encryption/" + KID_HEX);
        key.getParentFile().mkdirs();
        Files.write(key.toPath(), new byte[16]);
        assertEquals(key.getAbsolutePath(), scan.getEncryptionPath(app, KID_HEX));
    }
}
