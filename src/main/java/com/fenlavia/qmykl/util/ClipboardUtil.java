/*
 * Reads plain text from the system clipboard. It returns null rather than throwing when the
 * service, the clip, its first item or that item's text is missing.
 */
package com.fenlavia.qmykl.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * The text of the clipboard's first item, or null when there is none.
     */
    public static String getText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        // getText is null for items that hold a Uri or an intent, so it is checked before
        // toString.
        return item.getText() == null ? null : item.getText().toString();
    }
}
