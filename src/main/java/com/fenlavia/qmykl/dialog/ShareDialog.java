/*
 * Shows a share prompt with two actions: the ll_sharepyq row shares a QR-code image through
 * ShareHelper to SHARE_MEDIA.WEIXIN_CIRCLE, and the tv_cancel button closes the dialog. The image
 * file is reused from the path saved under erCodeUrl_image when that file exists. Otherwise a
 * bitmap from AppUtil.getShareQrBitmap is saved under a name derived by HashUtil from the
 * erCodeUrl value.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.share.ShareCallback;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.HashUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class ShareDialog extends BaseDialog {
    public ShareDialog(Context context) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentLayout(R.layout.dialog_getfenhonglong);
    }

    @Override
    protected void bindViews(View contentView) {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.ll_sharepyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File imageFile = new File(app.appContext.getString("erCodeUrl_image"));
                if (!imageFile.exists()) {
                    String url = app.appContext.getString("erCodeUrl");
                    // Hashing the URL gives the same file name for the same link.
                    String fileName = HashUtil.hash(url) + ".jpg";
                    Bitmap bitmap = AppUtil.getShareQrBitmap(context);
                    imageFile = AppUtil.saveBitmap(context, fileName, "qmyl", bitmap, 100);
                }
                // A null or missing file, as when the save fails, produces a toast instead of a
                // share.
                if (imageFile != null && imageFile.exists()) {
                    // The share callbacks are empty, so no result is reported back to this dialog.
                    ShareHelper.getInstance().shareImage(SHARE_MEDIA.WEIXIN_CIRCLE, imageFile, new ShareCallback() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void fail() {
                        }
                    });
                } else {
                    app.showToast("生成分享图片失败");
                }
            }
        });
    }

    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
        lp.width = (int) ((dm1.widthPixels * 300f) / 375);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
