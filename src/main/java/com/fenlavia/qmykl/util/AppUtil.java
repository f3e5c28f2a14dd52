/*
 * Static helpers for an Android app: reading package and network state, text checks, saving and
 * shrinking bitmaps, composing a share image with a QR code, signing URLs with the user's session,
 * and throttling actions by stored timestamps. Several methods build a UiHelper from the context
 * and read or write keys in its appContext store, such as the user id, session id, image paths and
 * last-run times, so they depend on those keys being saved elsewhere. The share image flows from
 * getShareQrBitmap to createShareImage, which scales design sizes to the screen, and then to
 * buildShareImage, which lays out and renders the views.
 */
package com.fenlavia.qmykl.util;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.view.RoundImageView;
import com.google.zxing.WriterException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

    //检测的网络类型
    public static String getConnectedNetworkType(Context ctx) {
        String strNetworkType = "";
        NetworkInfo networkInfo;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] arr = connectivityManager.getAllNetworkInfo();
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].isAvailable() && arr[i].isConnected()) {
                        strNetworkType = arr[i].getTypeName();
                        return strNetworkType;
                    }
                }
            }
        }

        return strNetworkType;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            // Looks up this app's own package, so the name comes from its manifest; a missing
            // package yields null.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return name;
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // A fixed default, returned when the own package can't be found.
        int code = 514;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static boolean isNullOrEmpty(String val) {
        return null == val || "".equals(val);
    }

    public static boolean isNullOrEmptyOrZero(String val) {
        // The "null" and "0" checks ignore case, and a string of spaces is not treated as empty.
        // Gives the same result as isNullOrEmptyOrZeroText.
        return null == val || "".equals(val) || "null".equals(val.toLowerCase()) || "0".equals(val.toLowerCase());
    }

    public static boolean isNullOrNullText(String val) {
        return null == val || "".equals(val) || "null".equals(val.toLowerCase());
    }

    public static boolean isNullOrEmptyOrZeroText(String val) {
        return null == val || "".equals(val) || "null".equals(val.toLowerCase())
                || "0".equals(val.toLowerCase());
    }

    public static boolean debugEnabled = false;

    /**
     * Writes only when debugEnabled is true and text is not null, at error level under one fixed
     * tag.
     */
    public static void logDebug(String text) {
        if (debugEnabled) {
            if (text != null) {
                Log.e("xsz_log", text);
            }
        }
    }

    /**
     * 将图片保存到外部存储目录
     */
    public static File saveBitmap(Context context, String picName, String fileDirectory, Bitmap bmp, int compressed) {
        return saveBitmapAndScan(context, picName, fileDirectory, bmp, compressed, false);
    }

    /**
     * Writes bmp as JPEG at quality compressed (0 to 100) into fileDirectory under the external
     * storage root, replacing any file of the same name. mkdir makes only the last folder, so the
     * parents of fileDirectory must already exist. Returns null for a null bitmap or any
     * IOException, otherwise the written file. The media scanner is told only when isScan is true.
     */
    public static File saveBitmapAndScan(Context context, String picName, String fileDirectory, Bitmap bmp,
                                         int compressed, boolean isScan) {
        if (bmp == null) {
            return null;
        }

        File file;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        File destDir = new File(path + fileDirectory + "/");
        if (!destDir.exists()) {
            logDebug(destDir.mkdir() + "");
        }

        file = new File(path + fileDirectory + "/", picName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, false);
            bmp.compress(Bitmap.CompressFormat.JPEG, compressed, fos);
            fos.flush();
            fos.close();
            logDebug("保存图片" + picName + "成功");
            if (isScan) {
                notifyMediaScanner(context, bmp, picName, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            logDebug("保存图片" + picName + "失败：" + e.getMessage());
            return null;
        }

        return file;
    }

    // 通知相册更新
    public static void notifyMediaScanner(final Context context, Bitmap bitmap, String name, File file) {
        // Asks the media scanner to index the file through a broadcast of its file URI; any
        // failure is swallowed, so the save still counts as done.
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (Exception e) {
        }
    }

    /**
     * 根据路径将图片压缩
     */
    public static Bitmap decodeCompressedBitmap(String pic_path) throws Exception {

        // The first pass reads only the size, without pixels, so the sample rate can be chosen
        // before the real decode.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pic_path, options);
        options.inJustDecodeBounds = false;

        int W = options.outWidth;
        int H = options.outHeight;

        float resizeRatio = 1;
        int width = 480;
        int height = 800;
        // Example: a 1920x1080 image is wider than 480, so the ratio is (int)(1920/480)=4 and each
        // side is sampled down by 4. A 600x1000 image gives (int)(1000/800)=1. A square image, or
        // one within both limits, matches neither branch and stays at 1.
        if (W > H && W > width) { // 如果宽度大的话根据宽度固定大小缩放
            resizeRatio = (int) (options.outWidth / (float) width);
        } else if (W < H && H > height) { // 如果高度高的话根据高度固定大小缩放
            resizeRatio = (int) (options.outHeight / (float) height);
        }

        if (resizeRatio <= 0) {
            resizeRatio = 1;
        }

        options.inSampleSize = (int) resizeRatio;

        final Bitmap bitmap = BitmapFactory.decodeFile(pic_path, options);

        return compressToLimit(bitmap);
    }

    /**
     * 对图片进行质量压缩
     */
    private static Bitmap compressToLimit(Bitmap bitmap) throws Exception {
        // Lowers JPEG quality by 10 from 100 until the size is at most 100 whole KB (under 103424
        // bytes) or the quality is 0. That JPEG is then decoded into a new bitmap.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        int options = 100;
        while (os.toByteArray().length / 1024 > 100 && options > 0) {
            os.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        InputStream is = new ByteArrayInputStream(os.toByteArray());
        return BitmapFactory.decodeStream(is, null, null);
    }

    // 获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        // Reads the platform dimen named status_bar_height and returns 0 when that resource id
        // isn't found.
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Bitmap getShareQrBitmap(Context ctx) {
        UiHelper helper = new UiHelper(ctx);
        // The QR content comes from the stored "erCodeUrl" value.
        String qrUrl = helper.appContext.getString("erCodeUrl");
        return createShareImage(ctx, qrUrl);
    }

    //生成分享图片
    public static Bitmap createShareImage(Context ctx, String qrUrl) {
        UiHelper helper = new UiHelper(ctx);
        // Example: a 1080-pixel-wide screen gives (int)(1080*263/375)=757, so scale=750/757≈0.99,
        // the QR is (int)(210*0.99)=208 px and the avatar 89 px. A 720-pixel screen gives 504, a
        // ratio above 1, which is capped at 1 so design sizes are not enlarged.
        float scale = 750f / (int) (ctx.getResources().getDisplayMetrics().widthPixels * 263.0F / 375.0F); //750基准缩放比例
        if (scale > 1) {
            scale = 1;
        }
        int qrRealSize = (int) (210 * scale); // 210设计稿
        int headRealSize = (int) (90 * scale); // 90设计稿
        String url = helper.appContext.getString("version_shareimg_bg");
        Bitmap bm = null;
        // Returns null when no background path is stored, and also when the stored value starts
        // with "http", since only a local file path is rendered.
        if (isNullOrNullText(url)) {
            return bm;
        }
        if (!url.startsWith("http")) {
            File file = new File(url);
            bm = buildShareImage(ctx, helper, qrUrl, 750, 1334, qrRealSize, headRealSize, scale, file);
        }
        return bm;
    }

    /**
     * 构建分享产品图片
     *
     * @param qrUrl                 二维码内容地址
     * @param bgImgW                背景图片宽度（设计稿）
     * @param bgImgH                背景图片高度（设计稿）
     * @param qrRealSize           二维码大小（设计稿）
     * @param headRealSize          用户头像大小（设计稿）
     * @param bgImgW_ScaleToRealsize 缩放比例
     * @param file                  背景图片文件
     */
    private static Bitmap buildShareImage(Context ctx, UiHelper helper, String qrUrl, int bgImgW, int bgImgH, int qrRealSize,
                                          int headRealSize, float bgImgW_ScaleToRealsize, File file) {
        //生成背景图
        RelativeLayout rl = new RelativeLayout(ctx);
        Drawable d = BitmapDrawable.createFromPath(file.getAbsolutePath());
        rl.setBackground(d);
        // The root is sized at the unscaled design width and height (750x1334 from
        // createShareImage), while the avatar, the QR and the margins below are multiplied by the
        // scale.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bgImgW, bgImgH);
        rl.setLayoutParams(lp);

        //生成头像
        RoundImageView iv = new RoundImageView(ctx);
        iv.setType(1);
        iv.setBorderRadius(5);
        // The avatar image is set only if the stored "UserHeadPic" path exists; otherwise the view
        // is added empty.
        String uri = helper.appContext.getString("UserHeadPic");
        File f = new File(uri);
        if (f.exists()) {
            iv.setImageURI(Uri.fromFile(f));
        }
        rl.addView(iv);
        RelativeLayout.LayoutParams ivrl = new RelativeLayout.LayoutParams(headRealSize, headRealSize);
        //计算位置
        int marginLeft = (int) (166 * bgImgW_ScaleToRealsize);
        int marginTop = (int) (92 * bgImgW_ScaleToRealsize);
        ivrl.leftMargin = marginLeft;
        ivrl.topMargin = marginTop;
        iv.setLayoutParams(ivrl);

        //生成二维码
        ImageView qrImage = new ImageView(ctx);
        RelativeLayout.LayoutParams qrrl = new RelativeLayout.LayoutParams(qrRealSize, qrRealSize);
        //放到底部居中
        qrrl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qrrl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int marginBottom = (int) (84 * bgImgW_ScaleToRealsize);
        qrrl.bottomMargin = marginBottom;
        qrImage.setLayoutParams(qrrl);
        rl.addView(qrImage);

        if (!TextUtils.isEmpty(qrUrl)) {
            // The placeholder "t=123456" in the QR content is swapped for a fresh six-digit
            // number, so each render encodes a different link. The QR is generated at 800x800 and
            // fitted into its smaller view.
            String newurl = qrUrl.replace("t=123456", "t=" + randomNumericString(6));
            Bitmap qrBigMap = null;
            try {
                qrBigMap = QrCodeGenerator.createQrBitmap(newurl, 800, 800);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // A bitmap comes back only when qrUrl is non-empty and QR generation succeeds;
            // otherwise the method returns null and the built views are dropped.
            if (qrBigMap != null) {
                qrImage.setImageBitmap(qrBigMap);
                return BitmapUtils.createViewBitmap(rl, bgImgW, bgImgH);
            }
        }
        return null;
    }

    /**
     * 拼接带用户签名及版本信息的url
     */
    public static String buildSignedUrl(Context context, String url) {
        // Reads the user id and session id stored under "UserId" and "JSESSIONID", plus the
        // nickname from getUserInfo, which must return a user here.
        String userId = "";
        String sessionId = "";
        String sign = "";
        long time = 0;
        String nickname = "";
        UiHelper helper = new UiHelper(context);
        User me = helper.appContext.getUserInfo();
        userId = helper.appContext.getString("UserId");
        sessionId = helper.appContext.getString("JSESSIONID");
        nickname = me.getNickname();
        // A non-empty nickname is URL-encoded as UTF-8; an empty or null one is replaced with a
        // fixed default nickname text.
        if (!TextUtils.isEmpty(nickname)) {
            try {
                nickname = URLEncoder.encode(nickname, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            nickname = "昵称";
        }
        time = System.currentTimeMillis();
        //签名：userId+sessionId+time
        sign = HashUtil.hash(userId + sessionId + time);

        String cloudUrl = "";
        // Chooses "&" when url already contains "?" and "?" otherwise. A url with no query gets
        // "?userId=..." appended, and one with a query gets "&userId=...". The same time value
        // that went into the signature is sent as time.
        if (url.indexOf("?") != -1) {
            cloudUrl = url + "&userId=" + userId + "&sessionId=" + sessionId + "&time=" + time + "&sign=" + sign
                    + "&app=android" + "&appVersion=" + AppUtil.getVersionName(context) + "&nickName=" + nickname;
        } else {
            cloudUrl = url + "?userId=" + userId + "&sessionId=" + sessionId + "&time=" + time + "&sign=" + sign
                    + "&app=android" + "&appVersion=" + AppUtil.getVersionName(context) + "&nickName=" + nickname;
        }
        //公共参数二
        cloudUrl += "&versionCode=" + getVersionCode(context) + "&versionName=" + getVersionName(context);
        return cloudUrl;
    }

    /**
     * Empty or null names return false without a lookup. GET_UNINSTALLED_PACKAGES also lets the
     * lookup match packages removed with their data kept.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // 获取PackageManager实例
            PackageManager pm = context.getPackageManager();
            // 获取 ApplicationInfo 对象
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            // 安装后返回 true
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到抛出该异常
            return false;
        }
    }

    public static void copyToClipboard(Context c, String val) {
        // Sets plain text as the clipboard's primary content, replacing what was there.
        ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(val);
    }

    /**
     * 获取安装app intent
     */
    public static Intent getInstallApkIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        return intent;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // Unlike isAppInstalled, this has no empty-name check and does not match uninstalled
            // packages whose data was kept; a miss prints its stack trace and returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Returns true and records now under key when no time is stored (0), when the stored time lies
     * in the future (the clock moved back), or when at least interval milliseconds have passed.
     * Otherwise it returns false and keeps the stored time, so the wait counts from the last
     * allowed call. Example: stored 1000, now 50000 and interval 60000 give 49000 elapsed, so
     * false.
     */
    public static boolean allowByInterval(UiHelper helper, String key, long interval) {
        long t1 = System.currentTimeMillis();
        long t2 = helper.appContext.getLong(key);
        if (t2 == 0) {
            helper.appContext.putLong(key, t1);
            return true;
        }
        if ((t1 - t2) < 0) { //时间不合法了，需要强制刷新
            helper.appContext.putLong(key, t1);
            return true;
        }
        if ((t1 - t2) >= interval) {
            helper.appContext.putLong(key, t1);
            return true;
        } else {
            logDebug(key + " t2-t1=" + (t1 - t2));
            return false;
        }
    }

    public static long daysBetween(String planDate, String finishDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long time = 0;
        try {
            Date d1 = sdf.parse(planDate);
            Date d2 = sdf.parse(finishDate);
            // Counts whole days, rounded so that a day made shorter or longer by a daylight-saving
            // change still counts: dates two days apart give 2. Unparsable input returns 0.
            time = Math.round((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000.0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    // 距上次记录的日期已满一天时更新记录并返回false
    public static boolean isSameDaySinceLastCheck(Context context) {
        UiHelper helper = new UiHelper(context);
        if (TextUtils.isEmpty(helper.appContext.getString("dayIsToday"))) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String nowdate = sf.format(new Date(System.currentTimeMillis() - helper.appContext.getLong("shijiancha")));
            helper.appContext.putString("dayIsToday", nowdate);
        } else {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String nowdate = sf.format(new Date(System.currentTimeMillis() - helper.appContext.getLong("shijiancha")));
            long days = daysBetween(helper.appContext.getString("dayIsToday"), nowdate);
            if (days >= 1) {
                helper.appContext.putString("dayIsToday", nowdate);
                return false;
            }
        }
        return true;
    }

    // Returns a random string of size digits (size up to 9), the first not 0
    public static String randomNumericString(int size) {
        Random random = new Random();
        // Example: size 6 gives nextInt(900000)+100000, a value from 100000 to 999999.
        int value = random.nextInt(9 * (int) Math.pow(10, size - 1)) + (int) Math.pow(10, size - 1);
        return String.valueOf(value);
    }

    /**
     * Deletes only the direct children of a directory, and each result is logged; File.delete
     * fails on a subfolder that still has contents. A plain file passed in is left alone.
     */
    public static void deleteFilesInDir(File path) {
        if(path == null || !path.exists()){
            return;
        }
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (File file : files) {
                boolean status = file.delete();
                Logger.log("file:" + file.getAbsolutePath() + " delete status:" + status);
            }
        }
    }

    /**
     * 打开微信app
     */
    public static void openWeChat(Context context) {
        //打开微信
        UiHelper helper = new UiHelper(context);
        // Launches a fixed external app's launcher activity in a new task; if it can't be started,
        // the exception is caught and a toast says that app is not installed.
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            helper.showToast("您尚未安装微信客户端！");
        }
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional leading minus, digits, and an optional fraction with at least one
        // digit: "-12.5" matches, while "1.", ".5" and "+1" do not.
        Pattern pattern = Pattern.compile("^-?\\d+(\\.\\d+)?$");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

}
