/*
 * Shows a bottom sheet for sharing an invitation. It offers a poster image for QQ and QZone, a
 * separate image for WeChat and Moments, and a copy-text action. bindViews sizes the poster from
 * the screen width and checks two image files whose paths come from stored settings. A missing
 * file is generated and saved on a new thread, and the result is handled on the main thread. If no
 * poster file results, showPosterLayout builds one from a background, the user's head picture and
 * a fresh QR code. It renders that layout to a 750 by 1334 bitmap and saves it as qrCodeFile.
 * onClick shares the file that matches the chosen target and records an analytics event for each
 * button.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.share.ShareCallback;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.BitmapUtils;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.QrCodeGenerator;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ShareDialog2 extends BaseDialog implements View.OnClickListener {
    View haibaoContainer;
    ImageView haibaoImage;
    /**
     * qrCodeFile is the poster shown in haibaoImage and shared to QQ and QZone; wxQrCodeFile is
     * shared to WeChat targets. Both can be reassigned by the background saves.
     */
    File qrCodeFile, wxQrCodeFile;

    /**
     * Set to a fraction of the screen width in bindViews, then reset to 1 by buildPoster before it
     * sizes the head and QR views.
     */
    float scale;

    public ShareDialog2(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        setCancelable(true);
        setContentLayout(R.layout.dialog_share);
    }

    @Override
    protected void bindViews(View parentView) {
        scale = 0.70133334f;
        // Poster width in pixels; showPoster and buildPoster derive the height from it.
        dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * scale);

        findViewById(R.id.ll_sharewx).setOnClickListener(this);
        findViewById(R.id.ll_sharecircle).setOnClickListener(this);
        findViewById(R.id.ll_sharesave).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.ll_qzone).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.rl_haobao_container).setOnClickListener(this);
        haibaoImage = (ImageView) findViewById(R.id.img_haibao);
        haibaoContainer = findViewById(R.id.rl_haobao);
        //二维码位图 QrBitmap
        qrCodeFile = new File(app.appContext.getString("erCodeUrl_image"));
        // Only a missing file triggers generation; an existing file is shown at once.
        if (qrCodeFile == null || !qrCodeFile.exists()) {
            // The bitmap is built and saved on a new thread. The result is delivered on the main
            // thread because showPoster and showPosterLayout change views.
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    Logger.logMessage("Sharedialog", "file subscribe:" + Thread.currentThread().getName());
                    // Runs on the new thread. The file name is a hash of the stored URL, so the
                    // same link always maps to the same name.
                    Bitmap qrBitmap = AppUtil.getShareQrBitmap(context);
                    if (qrBitmap != null) {//保存二维码位图
                        String fileName = HashUtil.hash(app.appContext.getString("erCodeUrl")) + ".jpg";
                        qrCodeFile = AppUtil.saveBitmapAndScan(context, fileName, "qmyl", qrBitmap, 100, false);
                    }
                    // If saving returns null, nothing is emitted and neither showPoster nor
                    // showPosterLayout runs. If no bitmap was made, the original missing file is
                    // emitted and the layout fallback is used.
                    if (qrCodeFile != null) {
                        emitter.onNext(qrCodeFile);
                    }
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            Logger.logMessage("Sharedialog", "file subscribe:" + Thread.currentThread().getName() + " file:" + (file != null ? file.getAbsolutePath() : " file create fail"));
                            // A file that was emitted but does not exist falls back to building
                            // the poster from views.
                            if (file != null && file.exists()) {
                                showPoster();
                            } else {
                                showPosterLayout();
                            }
                        }
                    });
        } else {
            Logger.log("分享图片已下载");
            showPoster();
        }

        wxQrCodeFile = new File(app.appContext.getString("wx_erCodeUrl_image"));
        // The WeChat image is generated the same way from wx_erCodeUrl, but its result is only
        // logged; the WeChat buttons check the file when pressed.
        if (wxQrCodeFile == null || !wxQrCodeFile.exists()) {
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    Logger.logMessage("Sharedialog", "fileWX subscribe:" + Thread.currentThread().getName());
                    Bitmap qrBitmap = AppUtil.createShareImage(context, app.appContext.getString("wx_erCodeUrl"));
                    if (qrBitmap != null) {//保存二维码位图
                        String fileName = HashUtil.hash(app.appContext.getString("wx_erCodeUrl")) + ".jpg";
                        wxQrCodeFile = AppUtil.saveBitmapAndScan(context, fileName, "qmyl", qrBitmap, 100, false);
                    }
                    if (wxQrCodeFile != null) {
                        emitter.onNext(wxQrCodeFile);
                    }
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File fileWx) throws Exception {
                            Logger.logMessage("Sharedialog", "fileWX subscribe:" + Thread.currentThread().getName() + " fileWx:" + (fileWx != null ? fileWx.getAbsolutePath() : " fileWx create fail"));
                        }
                    });
        } else {
            Logger.log("微信分享图片已下载");
        }
    }

    private void showPoster() {
        // The image keeps the 750:1334 poster ratio. For example, a width of 700 gives a height of
        // 1245.
        haibaoImage.setImageURI(Uri.fromFile(qrCodeFile));
        haibaoImage.setVisibility(View.VISIBLE);
        haibaoContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) haibaoImage.getLayoutParams();
        imageLp.width = dialogWidth;
        imageLp.height = (int) (dialogWidth * 1334f / 750);
    }

    /**
     * 无图片的处理
     */
    private void showPosterLayout() {
        haibaoImage.setVisibility(View.GONE);
        haibaoContainer.setVisibility(View.VISIBLE);
        File bg = new File(app.appContext.getString("version_shareimg_bg"));
        // Without the background file, the empty container stays visible and no poster file is
        // built.
        if (bg.exists()) {
            Drawable drawable = BitmapDrawable.createFromPath(bg.getAbsolutePath());
            haibaoContainer.setBackground(drawable);
            buildPoster();
        }
    }

    /**
     * Sizes the container like showPoster and lays out the head and QR views at fixed pixel sizes.
     * It then renders the container to a bitmap and saves it, so qrCodeFile points at the new
     * poster.
     */
    private void buildPoster() {
        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) haibaoContainer.getLayoutParams();
        imageLp.width = dialogWidth;
        imageLp.height = (int) (dialogWidth * 1334f / 750);

        // With scale 1 the sizes are plain pixels: head 90, QR 190, head offset 166 by 92, and QR
        // bottom margin 84.
        scale = 1f;
        int qrSize = (int) (190f * scale);
        int headSize = (int) (90f * scale);

        ImageView imgHead = (ImageView) findViewById(R.id.img_head);
        File fileHead = new File(app.appContext.getString("UserHeadPic"));
        // A cached head picture is preferred; otherwise the head URL is loaded through
        // ImageLoader.
        if (fileHead.exists()) {
            imgHead.setImageURI(Uri.fromFile(fileHead));
        } else {
            User user = app.appContext.getUserInfo();
            ImageLoader.loadImage(context, user.getHeadUrl(), imgHead);
        }
        RelativeLayout.LayoutParams headLp = (RelativeLayout.LayoutParams) imgHead.getLayoutParams();
        headLp.width = headSize;
        headLp.height = headSize;
        headLp.leftMargin = (int) (166f * scale);
        headLp.topMargin = (int) (92f * scale);

        ImageView imgCode = (ImageView) findViewById(R.id.img_code);

        RelativeLayout.LayoutParams qrLp = (RelativeLayout.LayoutParams) imgCode.getLayoutParams();
        qrLp.width = qrSize;
        qrLp.height = qrSize;
        qrLp.bottomMargin = (int) (84f * scale);

        String url = app.appContext.getString("erCodeUrl");
        if (!TextUtils.isEmpty(url)) {
            // The literal t=123456 in the stored URL is replaced with six random digits, so each
            // build encodes a new value. An empty setting falls back to a fixed page URL.
            url = url.replace("t=123456", "t=" + AppUtil.randomNumericString(6));
        } else {
            url = "http://www.sharepage.example";
        }
        Bitmap bitmap = null;
        try {
            // A failed encode leaves the QR view as laid out, and the poster is still rendered and
            // saved.
            bitmap = QrCodeGenerator.createQrBitmap(url, 400, 400);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            imgCode.setImageBitmap(bitmap);
        }

        // 绘制View为Bitmap对象
        Bitmap bt = BitmapUtils.createViewBitmap(haibaoContainer, 750, 1334);

        // The same file name is used on every build. The saved file becomes the one that QQ and
        // QZone share.
        if (bt != null) {
            String fileName = "myQRCode6.jpg";
            qrCodeFile = AppUtil.saveBitmapAndScan(context, fileName, "xsz_pic", bt, 100, false);
        }
    }

    /**
     * Makes the window span the full screen width and height, with bottom gravity.
     */
    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = getContext().getResources().getDisplayMetrics().widthPixels;
        attributes.height = getContext().getResources().getDisplayMetrics().heightPixels;
        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qq:
                MobclickAgent.onEvent(getContext(), "qst_yqhy_qq");
                // QQ and QZone share the poster file and do nothing when it is missing, while the
                // WeChat targets below show a toast instead.
                if (qrCodeFile != null && qrCodeFile.exists()) {
                    ShareHelper.getInstance().shareImage(SHARE_MEDIA.QQ, qrCodeFile, new ShareCallback() {
                        @Override
                        public void success() {
                            MobclickAgent.onEvent(getContext(), "qst_yqhy_wechat_cg");
                        }

                        @Override
                        public void fail() {

                        }
                    });
                }
                break;
            case R.id.ll_qzone:
                MobclickAgent.onEvent(getContext(), "qst_yqhy_qzone");
                if (qrCodeFile != null && qrCodeFile.exists()) {
                    ShareHelper.getInstance().shareImage(SHARE_MEDIA.QZONE, qrCodeFile, new ShareCallback() {
                        @Override
                        public void success() {
                            MobclickAgent.onEvent(getContext(), "qst_yqhy_qzone_cg");
                        }

                        @Override
                        public void fail() {

                        }
                    });
                }
                break;
            case R.id.ll_sharewx:
                MobclickAgent.onEvent(getContext(), "qst_yqhy_wechat");
                if (wxQrCodeFile != null && wxQrCodeFile.exists()) {
                    // WeChat gets empty text, while Moments gets the stored share text.
                    ShareHelper.getInstance().shareToWeChat(SHARE_MEDIA.WEIXIN, wxQrCodeFile, "");
                }
                else {
                    app.showToast("分享图片不存在");
                }
                break;
            case R.id.ll_sharecircle:
                MobclickAgent.onEvent(getContext(), "qst_yqhy_pyq");
                if (wxQrCodeFile != null && wxQrCodeFile.exists()) {
                    ShareHelper.getInstance().shareToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE, wxQrCodeFile, app.appContext.getString("wx_erCodeconetnt"));
                } else {
                    app.showToast("分享图片不存在");
                }
                break;
            case R.id.ll_sharesave:
                MobclickAgent.onEvent(getContext(), "qst_yqhy_copy");
                // Copies only the stored share text; no image is saved here.
                String text = app.appContext.getString("wx_erCodeconetnt");
                AppUtil.copyToClipboard(context, text);
                app.showToast("复制成功");
                break;
            case R.id.rl_haobao_container:
                dismiss();
                break;
            case R.id.tv_cancel:
                MobclickAgent.onEvent(getContext(), "qst_yqhy_close");
                dismiss();
                break;
        }
    }
}
