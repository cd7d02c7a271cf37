package com.welritor.vr.mediacommon;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.welritor.vr.common.L;

/**
 * Turns media URIs into file paths.
 */
public class MediaFile {
    private static final String TAG = "MediaFile";

    /**
     * A {@code file://} URI gives its path, and a {@code content://} URI the path of the file the
     * content provider names. Anything else, and a content URI without a file, comes back
     * unchanged.
     */
    public static String getPathByUri(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (ContentResolver.SCHEME_FILE.equals(parsed.getScheme())) {
            return parsed.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(parsed.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(parsed, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    if (path != null) {
                        return path;
                    }
                }
            } catch (RuntimeException e) {
                L.e(TAG, "getPathByUri failed: " + uri, e);
            }
        }
        return uri;
    }
}
