/*
 * Hides the soft keyboard through one InputMethodManager that is looked up once from the
 * application context.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.fenlavia.qmykl.app.AppContext;

public class KeyboardHelper {

    private static KeyboardHelper instance;
    private InputMethodManager inputMethodManager;

    public static KeyboardHelper getInstance() {
        if (instance == null) {
            instance = new KeyboardHelper();
        }
        return instance;
    }

    public KeyboardHelper() {
        // Reads AppContext.instance, so that field must be set before the first getInstance call,
        // or this line throws a NullPointerException.
        inputMethodManager = (InputMethodManager)
                AppContext.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * flags is passed straight through to hideSoftInputFromWindow.
     */
    public void hideKeyboard(IBinder windowToken, int flags) {
        inputMethodManager.hideSoftInputFromWindow(windowToken,flags);
    }
}
