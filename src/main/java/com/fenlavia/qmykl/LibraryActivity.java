/*
 * Shows the activity_library layout, titled with the name stored under version_library, with no
 * further behaviour.
 */
package com.fenlavia.qmykl;

import android.os.Bundle;

/**
 * "实验室" (mine tab case 19). Its title is the name the start-up config stores under
 * "version_library".
 */
public class LibraryActivity extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        setTitleText(app.appContext.getString("version_library"));
    }
}
