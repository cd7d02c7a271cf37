/*
 * Checks how SrtSubtitleParser picks a charset from a leading byte-order mark, how it bounds cues
 * in time and trims their lines, and that loading leaves no file open. load writes the mark and
 * the encoded text to a file through EncryptionScanTest.write and hands that path to loadFile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.welritor.vr.mediacommon.EncryptionScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SrtSubtitleParserTest {
    private final SrtSubtitleParser parser = new SrtSubtitleParser();

    private void load(byte[] bom, String text, String charset) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bom);
        out.write(text.getBytes(Charset.forName(charset)));
        parser.loadFile(EncryptionScanTest.write("s.srt", out.toByteArray()).getPath());
    }

    @Test
    public void charsets() throws Exception {
        String srt = "1\r\n00:00:01,000 --> 00:00:02,000\r\n你好\r\n";
        byte m = (byte) 0xff;
        // Without a mark the text is read as GBK; the three-byte mark means UTF-8, FF FE
        // little-endian UTF-16 and FE FF big-endian, and FF FF is also read as little-endian.
        Object[][] cases = {
                {new byte[0], "GBK"},
                {new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, "UTF-8"},
                {new byte[]{m, (byte) 0xfe}, "UTF-16LE"},
                {new byte[]{(byte) 0xfe, m}, "UTF-16BE"},
                {new byte[]{m, m}, "UTF-16LE"}};
        for (Object[] c : cases) {
            load((byte[]) c[0], srt, (String) c[1]);
            // 1500 ms falls inside the cue's span of 1000 to 2000 ms.
            assertEquals((String) c[1], "你好", parser.getCueAt(1500).getText());
        }
    }

    @Test
    public void cueBoundsAndLines() throws Exception {
        load(new byte[0], "1\n00:00:01,000 --> 00:00:02,000\none\ntwo\nthree\n\n"
                + "2\n00:00:01,500 --> 00:00:03,000\n\nlate\n\n"
                + "3\n01:02:03,456 --> 01:02:04,000\nhour\n\n"
                + "4\n00:00:05.000 --> 00:00:06,000\nbad\n", "GBK");
        // Both bounds are exclusive: 1000 misses the first cue and 1001 hits it, and 3000 misses
        // the second.
        assertNull(parser.getCueAt(1000));
        // Only the first two text lines of a cue are kept.
        assertEquals("one\ntwo", parser.getCueAt(1001).getText());
        assertEquals(0, parser.getCueAt(1999).getIndex());
        // Where cues overlap, the earlier one wins until it ends at 2000; the blank line before
        // "late" is skipped.
        assertEquals("late", parser.getCueAt(2000).getText());
        assertEquals(1, parser.getCueAt(2999).getIndex());
        assertNull(parser.getCueAt(3000));
        // 01:02:03,456 is 3,723,456 ms, so the cue begins one millisecond later.
        assertNull(parser.getCue(3723456));
        SubtitleCue hour = (SubtitleCue) parser.getCue(3723457);
        assertEquals("hour", hour.getText());
        assertEquals(3724000, hour.getEndTime());
        // Cue 4 uses a dot before its milliseconds and is dropped.
        assertNull(parser.getCueAt(5500));

        // A path that does not exist leaves no subtitles, even though cues were loaded before.
        parser.loadFile(EncryptionScanTest.write("s.srt", new byte[0]).getPath() + ".none");
        assertFalse(parser.hasSubtitles());
    }

    @Test
    public void loadClosesTheFile() throws Exception {
        // The canonical path is needed because the links in /proc/self/fd resolve to real paths;
        // listing the process's open descriptors this way works on Linux only.
        String srt = EncryptionScanTest.write("c.srt", "1\n00:00:01,000 --> 00:00:02,000\none\n".getBytes()).getCanonicalPath();
        parser.loadFile(srt);
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(srt);
                } catch (IOException e) {
                    return false;
                }
            }));
        }
    }
}
