/*
 * Shows two stored config values: Glide loads the image at the stored version_qrcode address into
 * img_qrcode, and the stored version_gongzonghao text fills tv_gongzhonghao. Nothing is fetched or
 * refreshed after onCreate.
 */
package com.fenlavia.qmykl;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Customer service ("联系客服"): the QR code and the official account stored from
 * app_version.json (version_qrcode, version_gongzonghao).
 */
public class TuiGuangErWeiMaActivity extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguang_erweima);
        setTitleText("联系客服");
        Glide.with(this).load(app.appContext.getString("version_qrcode")).into((ImageView) findViewById(R.id.img_qrcode));
        ((TextView) findViewById(R.id.tv_gongzhonghao)).setText(app.appContext.getString("version_gongzonghao"));
    }
}
