/*
 * Handles Umeng push payloads. The JSON "body" extra becomes a UMessage. A non-empty "custom"
 * string is parsed and routed by its integer "type" to in-package broadcasts, NotificationHelper
 * notifications and EventBus posts; without it, a plain title/text notification is shown. After
 * routing, the message click is reported to UTrack, and any parse failure ends in a debug log.
 */
package com.fenlavia.qmykl.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenlavia.qmykl.bean.NotifyBean;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NotificationHelper;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {

        final UMessage msg;
        final String message;

        try {

            message = intent.getStringExtra("body");

            msg = new UMessage(new JSONObject(message));

            Logger.log( "message=" + message);
            Logger.log( "custom=" + msg.custom);
            Logger.log( "title=" + msg.title);
            Logger.log( "text=" + msg.text);

            if (!TextUtils.isEmpty(msg.custom)) {

                // Custom must be a JSON object with an int "type"; getInt throws if it is missing,
                // which jumps to the outer catch, so no click is tracked.
                JSONObject custom = new JSONObject(msg.custom);
                JSONObject data = custom.optJSONObject("data");
                final int type = custom.getInt("type");

                if (type == 3) {
                    // Type 3 needs a data object, and returning here also skips trackMsgClick.
                    if (data == null) return;

                    String title = data.optString("title");

                    if (!TextUtils.isEmpty(title)) {

                        String desc = data.optString("desc");

                        NotificationHelper.showNotification(context, "友情提示", title, desc, 2);
                    }

                    // setPackage limits the broadcast to receivers in this app, and the raw custom
                    // string goes along for them to parse.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.xueshengzhuan.invite");
                    broadcast.setPackage(context.getPackageName());
                    broadcast.putExtra("custom", msg.custom);
                    sendBroadcast(broadcast);

                    EventBus.getInstance().post("refresh_userpoint");
                } else if (type == 2) {

                    AppUtil.logDebug("broast 5");
                    Intent broadcast = new Intent();

                    broadcast.setAction("com.vellator.ACTION_YIYUANHB");
                    broadcast.setPackage(context.getPackageName());
                    broadcast.putExtra("custom", msg.custom);
                    sendBroadcast(broadcast);
                } else {

                    String title = custom.optString("title");
                    String content = custom.optString("content");

                    // Other types act only from 100000 up and only with both title and content.
                    // For example, type 5 or an empty content does nothing here but still reaches
                    // trackMsgClick.
                    if ((type >= 100000) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {

                        String ext = custom.optString("extAdName");
                        NotifyBean notifyBean = new NotifyBean(type, title, content, ext);

                        NotificationHelper.showNotifyBean(context, notifyBean);

                        if (type == 100000) {
                            EventBus.getInstance().post("refresh_gaoetask");
                        }
                        //递增积分
                        JSONObject extRet = null;
                        // extAdName may be empty or not JSON. That failure is swallowed, so only
                        // the point post is skipped and refresh_userpoint still fires.
                        try {
                            extRet = new JSONObject(ext);
                        } catch (Exception e) {
                        }
                        if (extRet != null) {
                            String name = extRet.optString("title");
                            int point = extRet.optInt("point");

                            // optInt yields 0 when "point" is absent, so a name can be posted with
                            // zero points.
                            EventBus.getInstance().post("gaoetask_pointreceive", name, point);
                        }
                        EventBus.getInstance().post("refresh_userpoint");
                    }
                }

            } else {
                if (!AppUtil.isNullOrEmpty(msg.title) && !AppUtil.isNullOrEmpty(msg.text)) {
                    if (!AppUtil.isNullOrEmpty(msg.title) && !AppUtil.isNullOrEmpty(msg.text)) {
                        NotificationHelper.showNotification(context, "友情提示", msg.title, msg.text, 4);
                    }
                }
            }

            // Reached only when no branch returned or threw.
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

        } catch (Exception e) {
            AppUtil.logDebug(e.getMessage());
        }

    }
}
