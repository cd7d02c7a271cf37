/*
 * Reads an .srt file into a list of SubtitleCue objects and finds the cue covering a playback
 * position. loadFile clears the list and opens the file through openReader, which picks a charset
 * from the leading bytes. It then scans for timecode lines and collects the text after each.
 * getCue and getCueAt search that list, so nothing is found until loadFile has run.
 */
package unnamed;

import com.welritor.vr.common.L;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * .srt subtitle parser
 */
public class SrtSubtitleParser extends SubtitleParser {

    /**
     * Cues stay in file order, and each index equals its list position because it is taken from
     * the list size just before the add.
     */
    private ArrayList<SubtitleCue> cues;

    public SrtSubtitleParser() {
        this.cues = new ArrayList<>();
    }

    @Override
    public Object getCue(long position) {
        return getCueAt(position);
    }

    @Override
    public void loadFile(String filePath) {
        File srtFile = new File(filePath);
        // Clearing first means a failed load leaves no cues from an earlier file, so hasSubtitles
        // then returns false.
        cues.clear();
        if (!srtFile.exists() || !srtFile.isFile()) {
            L.e("SrtSubtitle", "file : open subtitle file fail.");
            return;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = openReader(new FileInputStream(srtFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cues.clear();
            L.e("SrtSubtitle", "FileInputStream : open subtitle file fail.");
            return;
        }
        if (bufferedReader != null) {
            String line = null;
            try {
                // Cue numbers, blank separators and any other non-timecode line are skipped; the
                // regex must match the whole line, so trailing spaces defeat it.
                while ((line = bufferedReader.readLine()) != null) {
                    SubtitleCue cue = new SubtitleCue(cues.size());
                    // regex for timecode 00:00:00,000 --> 00:00:00,000
                    if (Pattern.matches("\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d,\\d\\d\\d", line)) {
                        // Offsets follow the fixed layout: "00:01:02,500 --> 00:01:04,000" gives
                        // start 62500 and end 64000 ms.
                        String startTimecode = line.substring(0, 12);
                        cue.setStartTime(parseTimecodeToMs(startTimecode));
                        String endTimecode = line.substring(17, 29);
                        cue.setEndTime(parseTimecodeToMs(endTimecode));
                    } else {
                        continue;
                    }
                    // At most two text lines are kept; a blank line is consumed but not added, and
                    // a third text line falls to the outer loop, which drops it unless it is a
                    // timecode.
                    String str = bufferedReader.readLine();
                    if (str != null && !str.equalsIgnoreCase("")) {
                        cue.addLine(str);
                    }
                    str = bufferedReader.readLine();
                    if (str != null && !str.equalsIgnoreCase("")) {
                        cue.addLine(str);
                    }

                    cues.add(cue);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            cues.clear();
            L.e("SrtSubtitle", "readLine : read subtitle file fail.");
            return;
        }
    }

    public SubtitleCue getCueAt(long position) {
        Iterator<SubtitleCue> itr = cues.iterator();
        while (itr.hasNext()) {
            SubtitleCue cue = itr.next();
            // Bounds are strict, so a position exactly at a cue's start or end matches nothing;
            // the first covering cue in file order wins, and null means none.
            if (cue.getStartTime() < position && cue.getEndTime() > position) {
                return cue;
            }
        }
        return null;
    }

    @Override
    public boolean hasSubtitles() {
        return cues != null && cues.size() > 0;
    }

    private BufferedReader openReader(FileInputStream fis) {
        BufferedInputStream inStream = new BufferedInputStream(fis);
        // Marking before the three-byte read lets reset rewind, so the reader still sees those
        // bytes; unread slots stay zero for shorter files.
        inStream.mark(4);
        BufferedReader bufferedReader = null;
        byte[] first3bytes = new byte[3];
        try {
            inStream.read(first3bytes);
            inStream.reset();
            if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB
                    && first3bytes[2] == (byte) 0xBF) {
                bufferedReader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
            } // Unicode
            else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFE) {
                bufferedReader = new BufferedReader(new InputStreamReader(inStream, "unicode"));
            } // Unicode big endian
            else if (first3bytes[0] == (byte) 0xFE && first3bytes[1] == (byte) 0xFF) {
                bufferedReader = new BufferedReader(new InputStreamReader(inStream, "utf-16be"));
            } // Unicode little endian
            else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFF) {
                bufferedReader = new BufferedReader(new InputStreamReader(inStream, "utf-16le"));
            } // No BOM
            else {
                bufferedReader = new BufferedReader(new InputStreamReader(inStream, "GBK"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A null result makes loadFile log a read failure with the cue list left empty.
            bufferedReader = null;
        }
        return bufferedReader;
    }
}
