/*
 * Posts local notifications and turns push payloads into launch intents. showNotification has a
 * tap open ActPushActivity with title, content and type as extras, while showNotifyBean has a tap
 * broadcast the whole NotifyBean to NotificationClickReceiver. Both read a running noticeId from
 * uiHelper.appContext, use it as both the notification id and the PendingIntent request code, and
 * store it plus one afterwards. On Android O and later createChannel registers the shared channel
 * before notify. buildLaunchIntent maps a bean's type code and action string to the Intent to
 * start, or null when nothing applies.
 */
package com.fenlavia.qmykl.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fenlavia.qmykl.ActPushActivity;
import com.fenlavia.qmykl.ActXHJ;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.bean.NotifyBean;
import com.fenlavia.qmykl.receiver.NotificationClickReceiver;

/**
 * 发推送帮助类
 */
public class NotificationHelper {

    /**
     * 显示通知栏
     */
    @SuppressLint("NewApi")
    public static void showNotification(Context context, String className, String title, String body, int type){

        UiHelper uiHelper = new UiHelper(context);
        // Each post gets its own id and request code; reusing one would replace the earlier
        // notification and, through FLAG_CANCEL_CURRENT, cancel its pending intent.
        int noticeId = uiHelper.appContext.getInt("noticeId");
        String channelId = "my_channel";
        Intent intent = new Intent(context, ActPushActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", body);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        // NEW_TASK lets the activity be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The launcher bitmap also serves as the large icon; the cast requires the mipmap to
        // resolve to a BitmapDrawable.
        Bitmap largeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        NotificationCompat.Builder builder;
        // From O on, the builder must name a channel, and this id has to match the one
        // createChannel registers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(body);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        // FLAG_CANCEL_CURRENT drops any pending intent with the same request code, so the extras
        // delivered on tap are always the ones set just above.
        PendingIntent contentItent = PendingIntent.getActivity(context, noticeId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentItent);
        Notification notifyMe = builder.build();
        // The channel is created before notify so it exists when the notification is posted on O
        // and later; the title and body also serve as the channel name and description.
        createChannel(title, body, noticeId, mNotificationManager);
        mNotificationManager.notify(noticeId, notifyMe);
        // Stored only after posting; the next call reads this value.
        uiHelper.appContext.putInt("noticeId", noticeId + 1);
    }
    /**
     * 清除通知栏
     */
    public static void cancelNotification(Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whichever method posted it.
        notificationManager.cancelAll();
    }

    /**
     * If a channel with this id already exists, Android only updates its name and description, so
     * the importance, light and vibration settings stay as first created.
     */
    private static void createChannel(String name, String desc, int noticeId, NotificationManager mNotificationManager){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel";
            //设置channelId、用于适配android Oreo
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            // channel的描述
            channel.setDescription(desc);
            // 开启指示灯
            channel.enableLights(true);
            // 设置指示灯颜色,在支持此功能的手机上呼吸灯会根据这个颜色闪烁
            channel.setLightColor(Color.RED);
            // 开启震动
            channel.enableVibration(true);
            // 设置震动节奏
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // 创建channel
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 显示推送通知栏
     */
    @SuppressLint("NewApi")
    public static void showNotifyBean(Context context, NotifyBean bean){
        // A null bean posts nothing and leaves the stored id unchanged.
        if(bean==null)return;

        UiHelper uiHelper = new UiHelper(context);
        String title = bean.getTitle();
        String content = bean.getContent();
        int noticeId = uiHelper.appContext.getInt("noticeId");
        String channelId = "my_channel";
        // The whole bean travels as the notifyBean extra, which requires NotifyBean to be
        // Parcelable or Serializable for this putExtra call to compile.
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.putExtra("notifyBean", bean);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentText(bean.getContent());
        builder.setContentTitle(bean.getTitle());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(bean.getContent());
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        // getBroadcast, unlike getActivity in showNotification, hands a tap to the receiver rather
        // than opening an activity directly.
        PendingIntent contentItent = PendingIntent.getBroadcast(context, noticeId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentItent);
        Notification notifyMe = builder.build();
        createChannel(title, content, noticeId, mNotificationManager);
        mNotificationManager.notify(noticeId, notifyMe);
        noticeId = noticeId+1;
        uiHelper.appContext.putInt("noticeId", noticeId);

        // Logs the already incremented id, the one the next notification will use.
        Logger.log("本地推到通知栏 noticeId="+noticeId);
    }
    /**
     * Maps type codes to intents: 100000 relaunches this app, 100001 opens ActXHJ with the URL
     * from AppUtil.buildSignedUrl, 100002 and 100006 view the action as a URI, 100003 and 100004
     * build QQ links around the action, 100005 launches the package named by the action, and
     * 100007 opens an Activity by class name; any other type returns null.
     */
    public static Intent buildLaunchIntent(Context context, NotifyBean bean){
        Intent intent = null;
        switch (bean.getType()){
            case 100000:{//启动应用自身
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            }
            case 100001:{//打开WebView
                // A null or empty action leaves the intent null, so callers must handle null.
                if(!AppUtil.isNullOrEmpty(bean.getAction())) {
                    String url = AppUtil.buildSignedUrl(context, bean.getAction());
                    intent = new Intent(context, ActXHJ.class);
                    intent.putExtra("loadurl", url);
                }
                break;
            }
            case 100002:
            case 100006:{//打开浏览器
                if(!AppUtil.isNullOrEmpty(bean.getAction())) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(bean.getAction()));
                }
                break;
            }
            case 100003:{//发起QQ临时会话
                // The action is inserted as the uin query value without escaping.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin="+bean.getAction()+"&version=1";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            }
            case 100004:{//添加QQ好友
                intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + bean.getAction()));
                break;
            }
            case 100005: {//启动指定包名的应用
                // getLaunchIntentForPackage returns null when no installed package with that name
                // has a launcher activity.
                intent = context.getPackageManager().getLaunchIntentForPackage(bean.getAction());
                break;
            }
            case 100007:{//按类名打开Activity
                // One named class is excluded and yields null; any other name that Class.forName
                // cannot load is printed and also yields null.
                if(!"com.tianci.xueshengzhuan.ShiWanInfoActivity".equals(bean.getAction())){
                    try {
                        intent = new Intent(context, Class.forName(bean.getAction()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return intent;
    }
}
