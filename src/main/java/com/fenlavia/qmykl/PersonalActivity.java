/*
 * Runs the settings screen: a list of setting rows, a nickname editor entry, update checks,
 * agreement pages, logout and a change-avatar flow. Clicks are routed by each row's id. The avatar
 * flow chains activity results: the camera (opened after a permission grant) or the album returns
 * request code 1 or 2, handlePickResult starts a crop with code 3, and uploadCroppedAvatar then
 * passes the file to uploadAvatar. The imageUri field carries the image between these steps. An
 * event-bus tag re-reads the user so the nickname row is refreshed after it is edited elsewhere.
 */
package com.fenlavia.qmykl;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.SettingAdapter;
import com.fenlavia.qmykl.dialog.BaseDialog;
import com.fenlavia.qmykl.dialog.MessageDialog2;
import com.fenlavia.qmykl.bean.SettingItemBean;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.permission.PermissionRequester;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.GlobalConfig;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.UriPathUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.BottomMenuPopup;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalActivity extends ActBase implements View.OnClickListener, PermissionRequester.PermissionCallback{

    private RecyclerView settingList;
    SettingAdapter settingAdapter;
    private boolean hasResumed;

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setStatusBar(true, R.color.white);
        setTitleText("设置");

        // Registering lets initViewData receive the "reset_peroninfo_nickorqq" tag; onDestroy
        // unregisters it.
        EventBus.getInstance().register(this);

        // The user must be non-null here, because getNickname is called on it while the rows are
        // built.
        user = app.appContext.getUserInfo();
        settingList = (RecyclerView) findViewById(R.id.recyclerView);

        settingList.setLayoutManager(new LinearLayoutManager(this));
        // The first argument is the row id that the click listener switches on, and the second is
        // the type. Type 0 rows are ignored on click. Rows 12, 13 and 19 have no branch below, so
        // clicking them does nothing in this listener.
        settingItems.add(new SettingItemBean(0, 0, false, "", "", ""));
        settingItems.add(new SettingItemBean(1, 1, true, "头像", "", ""));
        settingItems.add(new SettingItemBean(2, 2, true, "昵称", "", user.getNickname()));
        settingItems.add(new SettingItemBean(12, 3, false, "开启音效", "", ""));
        settingItems.add(new SettingItemBean(13, 3, false, "开启通知", "", ""));
        settingItems.add(new SettingItemBean(10, 2, true, "检查更新", "", AppUtil.getVersionName(this)));
        settingItems.add(new SettingItemBean(14, 2, true, "服务协议", "", ""));
        settingItems.add(new SettingItemBean(15, 2, true, "隐私协议", "", ""));
        settingItems.add(new SettingItemBean(19, 2, false, "", "", "", false));

        settingAdapter = new SettingAdapter(this, settingItems,user);
        settingList.setAdapter(settingAdapter);

        settingAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<SettingItemBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, SettingItemBean m, int position) {
                if (m.type == 0) {
                    return;
                }
                if (m.id == 1) {
                    // The popup reports clicks to avatarPopupClickListener. Its first menu entry
                    // leads to the camera and its second to the album.
                    avatarPopup = new BottomMenuPopup(avatarPopupClickListener,
                            PersonalActivity.this, "拍照", "手机相册");
                    avatarPopup.showAtLocation((View) findViewById(R.id.layoutSettingMain),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else if (m.id == 2) {
                    MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_xgnc");
                    InputInviteCodeActivity.start(PersonalActivity.this, "修改昵称", "昵称",
                            user.getNickname(), "请输入想要的昵称", "保存", false, false);
                } else if (m.id == 6) {
                    MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_szsj");
                    startActivity(new Intent(PersonalActivity.this, SocialInfoActivity.class));
                } else if (m.id == 11) {
                    MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_szys");
                    startActivity(new Intent(PersonalActivity.this, SocialPrivacyActivity.class));
                } else if (m.id == 10) {
                    MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_gx");
                    checkUpdate();
                } else if (m.id == 14) {
                    MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_fwxy");
                    // Appending the current millis makes every URL distinct, so an earlier copy of
                    // the page is not reused.
                    startActivity(new Intent(getApplicationContext(), ActXHJ.class)
                            .putExtra("loadurl", "http://cdn.app-static.example/yhfwxy.html?t=" + System.currentTimeMillis())
                            .putExtra("type", 0)
                            .putExtra("title", "服务协议"));
                } else if (m.id == 15) {
                    MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_ysxy");
                    startActivity(new Intent(getApplicationContext(), ActXHJ.class)
                            .putExtra("loadurl", "http://cdn.app-static.example/yszc.html?t=" + System.currentTimeMillis())
                            .putExtra("type", 0)
                            .putExtra("title", "隐私协议"));
                }
            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is skipped on the first resume, which directly follows onCreate. On later
        // resumes the list is redrawn only when the adapter has flagged a notification toggle, and
        // the flag is then cleared so it is not redrawn twice.
        if (hasResumed && settingAdapter.isNotificationToggled()) {
            settingAdapter.notifyDataSetChanged();
            settingAdapter.setNotificationToggled(false);
        }
        hasResumed = true;
    }

    @Override
    public void onDenied() {

    }

    @Override
    public void onGranted() {
        // The camera opens only after the permission is granted; when it is denied, nothing
        // happens.
        openCamera();
    }

    /**
     * 刷新页面
     */
    @EventSubscribe(tags = "reset_peroninfo_nickorqq")
    public void initViewData() {
        // The user is re-read from the app context, and only the first row with id 2 (the nickname
        // row) gets the new nickname before the list is redrawn.
        user = app.appContext.getUserInfo();
        for (SettingItemBean s : settingItems) {
            if (s.id == 2) {
                s.info = user.getNickname();
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                MobclickAgent.onEvent(PersonalActivity.this, "me_grtx_tcdl");
                MessageDialog2 md = new MessageDialog2(this, "温馨提示",
                        "退出登录将会清除您的当前账号信息\n您确定要退出登录吗?", "确定", "取消", 2);
                md.setCallback(new BaseDialog.ResultCallback() {
                    @Override
                    public void onResult(int result, Bundle bundle) {
                        // Only a dialog result of 1 proceeds with logout; any other result leaves
                        // the session as it is.
                        if (result == 1) {
                            showLoading("正在清理...");
                            // Every file in the app's shared_prefs directory is deleted, which
                            // removes all stored preferences, the saved user data among them.
                            AppUtil.deleteFilesInDir(new File(getApplicationInfo().dataDir, "shared_prefs"));
                            clearUserData();

                            // The 800 ms delay keeps the loading indicator on screen before the
                            // whole activity stack is closed.
                            app.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ActivityStack.exitApp(PersonalActivity.this);
                                }

                            }, 800);
                        }

                    }
                });
                md.show();
                break;
        }
    }

    private void clearUserData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    private int grayColor = 0xff999999;
    private int highlightColor = 0xfff95d44;

    /**
     * This list is created with the activity. onCreate fills it and hands it to the adapter, and
     * initViewData edits its entries in place, so the adapter sees the changes after
     * notifyDataSetChanged.
     */
    ArrayList<SettingItemBean> settingItems = new ArrayList<>();
    BottomMenuPopup avatarPopup;
    View.OnClickListener avatarPopupClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMenuOne:
                    // This activity is both the context and the callback, so a grant arrives in
                    // onGranted, which then opens the camera.
                    PermissionRequester pq = new PermissionRequester(PersonalActivity.this, PersonalActivity.this);
                    pq.requestPermissions(Manifest.permission.CAMERA);
                    break;
                case R.id.tvMenuTwo:
                    openAlbum();
                    break;
            }
            // The popup is dismissed after any click, including views that match neither case.
            avatarPopup.dismiss();
        }
    };

    /**
     * This field is shared across the avatar steps. openCamera sets it to a new MediaStore entry,
     * an album pick replaces it with the picked image, cropImage overwrites it with the crop
     * output, and uploadCroppedAvatar reads it.
     */
    Uri imageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are 1 for camera, 2 for album and 3 for crop. Any result other than
        // RESULT_OK is ignored, so cancelling a step ends the flow.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            handlePickResult(requestCode, data);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            handlePickResult(requestCode, data);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            uploadCroppedAvatar(data);
        }
    }

    /**
     * 上传裁剪后的头像图片
     */
    private void uploadCroppedAvatar(Intent data) {
        if (data != null) {
            // The path comes from imageUri, which cropImage set to the crop output. The intent is
            // only checked for null.
            String filePath = UriPathUtil.getPath(this, imageUri);
            if (filePath != null) {
                File f = new File(filePath);
                if (f.exists()) {
                    Bitmap b = null;
                    try {
                        // A decode failure is only printed, and b stays null, so nothing is
                        // uploaded.
                        b = AppUtil.decodeCompressedBitmap(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (b != null) {
                        // The name is built from the stored UserId; for example, UserId 42 gives
                        // myhead42.jpg.
                        File f2 = AppUtil.saveBitmap(this, "myhead"
                                + app.appContext.getString("UserId") + ".jpg", "xszhuan", b, 100);
                        if (f2 != null && f2.exists()) {
                            List<File> fs = new ArrayList<>();
                            fs.add(f2);
                            uploadAvatar(fs);
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage, a toast is shown and the camera is never launched.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            app.showToast("内存卡不存在");
            return;
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        ContentValues contentValues = new ContentValues();

        // Inserting empty ContentValues creates a new external image entry, and the camera writes
        // its photo to that URI through EXTRA_OUTPUT.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // 取得相片后返回到本画面
        startActivityForResult(intent, 2);
    }

    private void handlePickResult(int requestCode, Intent data) {
        // For the camera result (code 1), imageUri already holds the output URI from openCamera.
        // Only the album result has to read the URI from data.
        if (requestCode == 2) {
            if (data != null) {
                imageUri = data.getData();
                if (imageUri == null) {
                    app.showToast("选择图片文件出错");
                    return;
                }
            } else {
                app.showToast("选择图片文件出错");
                return;
            }
        }

        cropImage(imageUri);
    }

    public void cropImage(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后的图片长宽
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", false);
        // 保存的图片的Uri
        Uri mCutUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        imageUri = mCutUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * 上传新头像文件
     */
    private void uploadAvatar(List<File> files) {
        // The flag is cleared for the duration of the request and set back to true in each of the
        // three callbacks.
        requestEnabled = false;

        HashMap params = new HashMap<>();

        // The user id and stored token go in the query string. The params map is sent empty, and
        // the file list holds one file.
        HttpClient.getInstance(this).upload(3,
                "https://api.app-service.example/game/api/v1/public/users/headPic/upload?userId=" + user.getId()
                        + "&token=" + app.appContext.getString("kldd_token"), params, files, new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log(response);
                        //根据 response 结果是否为Null 来确定是否上传成功
                        String headPic = JsonUtil.getString(response, "headPic");
                        if (!AppUtil.isNullOrNullText(headPic)) {
                            user = app.appContext.getUserInfo();
                            // 删除旧头像
                            String fName = HashUtil.hash(user.getHeadUrl()) + ".jpg";
                            File old = new File(GlobalConfig.externalStoragePath + "my_head_pic/" + fName);
                            if (old.exists()) {
                                old.delete();
                            }
                            // The new URL is saved in the app context and handed to the adapter
                            // before the download, so the row can refer to it even if caching
                            // fails.
                            user.setHeadUrl(headPic);
                            // 重新保存头像信息
                            app.appContext.setUser(user);
                            settingAdapter.setUser(user);
                            // 保存本地
                            final String fileName = HashUtil.hash(user.getHeadUrl()) + ".jpg";
                            Glide
                                    .with(PersonalActivity.this)
                                    .load(user.getHeadUrl())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                            if (resource != null) {
                                                File f = AppUtil.saveBitmap(PersonalActivity.this, fileName, "my_head_pic", resource, 100);
                                                if (f != null && f.exists()) {
                                                    // The absolute path is stored under "UserHeadPic"
                                                    // only when the saved file exists.
                                                    app.appContext.putString("UserHeadPic", f.getAbsolutePath());
                                                    Logger.log("新的头像保存成功");
                                                }
                                            } else {
                                                Logger.log("新的头像下载失败，resource==null");
                                            }
                                            // The list is redrawn whether or not the download
                                            // produced a bitmap.
                                            settingAdapter.notifyDataSetChanged();
                                        }
                                    });

                        }
                        // When headPic is missing, the user is left unchanged and no message is
                        // shown; only the flag is restored.
                        requestEnabled = true;
                    }

                    @Override
                    public void onFail(int code, String info) {
                        // Both failure paths show the server's or network's message as a toast and
                        // then restore the flag.
                        app.showToast(info);
                        requestEnabled = true;
                    }

                    @Override
                    public void onNetError(String info) {
                        app.showToast(info);
                        requestEnabled = true;
                    }
                });
    }
}
