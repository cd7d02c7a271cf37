package com.welritor.vr.mediacommon;

import android.content.Context;

import com.welritor.vr.common.L;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Finds the key id of a CENC-encrypted MP4 file and the key file kept for it.
 */
public class EncryptionScan {
    private static final String TAG = "EncryptionScan";

    /**
     * Where the default KID sits: one box name per level, alternatives split by '|'.
     */
    private static final String[] TENC_PATH = {
            "moov", "trak", "mdia", "minf", "stbl", "stsd", "encv|enca", "sinf", "schi", "tenc"};

    private static EncryptionScan instance;

    public static synchronized EncryptionScan getInstance() {
        if (instance == null) {
            instance = new EncryptionScan();
        }
        return instance;
    }

    /**
     * Reads the default KID of the first {@code tenc} box of the file.
     * @param path The file's path.
     * @return The key id as 32 lower-case hex digits, or null for a clear file, a missing file or
     * a network source.
     */
    public String getKidFromVideo2(String path) {
        if (path == null || Utils.isNetWorkVideo(path) || !new File(path).isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long tenc = findBox(file, 0, file.length(), 0);
            if (tenc < 0) {
                return null;
            }
            // tenc payload: version and flags (4), two reserved or pattern bytes, isProtected and
            // the IV size (4), then the 16-byte default KID.
            byte[] kid = new byte[16];
            file.seek(tenc + 8);
            file.readFully(kid);
            StringBuilder hex = new StringBuilder();
            for (byte b : kid) {
                hex.append(String.format("%02x", b & 0xff));
            }
            L.d(TAG, "kid=" + hex + ", path=" + path);
            return hex.toString();
        } catch (IOException e) {
            L.e(TAG, "scan failed, path=" + path, e);
            return null;
        }
    }

    /**
     * @return The path of the key file named after the kid under the app's files/encryption/, or
     * null when there is none.
     */
    public String getEncryptionPath(Context context, String kid) {
        File keyFile = new File(new File(context.getFilesDir(), "encryption"), kid);
        return keyFile.isFile() ? keyFile.getAbsolutePath() : null;
    }

    /**
     * Walks the boxes between start and end for the box at TENC_PATH[level], going down into each
     * match until the last level.
     * @return The offset of the found box's payload, or -1.
     */
    private long findBox(RandomAccessFile file, long start, long end, int level) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            byte[] name = new byte[4];
            file.readFully(name);
            String type = new String(name, "ISO-8859-1");
            int header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return -1;
            }
            long boxEnd = Math.min(pos + size, end);
            if (Arrays.asList(TENC_PATH[level].split("\\|")).contains(type)) {
                long payload = pos + header;
                if (level == TENC_PATH.length - 1) {
                    return payload;
                }
                long found = findBox(file, payload + childrenOffset(type), boxEnd, level + 1);
                if (found >= 0) {
                    return found;
                }
            }
            pos = boxEnd;
        }
        return -1;
    }

    /**
     * Bytes of a box's own fields before its child boxes: stsd has version, flags and an entry
     * count; encv and enca carry the visual and audio sample entry fields.
     */
    private static int childrenOffset(String type) {
        switch (type) {
            case "stsd":
                return 8;
            case "encv":
                return 78;
            case "enca":
                return 28;
            default:
                return 0;
        }
    }
}
