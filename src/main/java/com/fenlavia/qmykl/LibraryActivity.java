package com.fenlavia.qmykl;

import android.os.Bundle;

import com.fenlavia.qmykl.util.AppUtil;

/**
 * "实验室" (mine tab case 19). Its title is the name the start-up config stores under
 * "version_library".
 */
public class LibraryActivity extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        String name = app.appContext.getString2("version_library");
        setTitleText(AppUtil.isNullOrEmpty(name) ? "实验室" : name);
    }
}
