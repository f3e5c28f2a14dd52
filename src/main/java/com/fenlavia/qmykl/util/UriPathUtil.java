/*
 * Resolves a Uri to a filesystem path. File and scheme-less Uris give their path part directly,
 * content Uris are looked up through the ContentResolver's DATA column, and any other scheme gives
 * null.
 */
package com.fenlavia.qmykl.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a file:// or content:// Uri, or null when there is none.
 */
public class UriPathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested. An empty cursor or a missing column (index
                // -1) falls through to null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Query failures are logged and swallowed, so callers only ever see a path or
                // null.
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return from inside try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
