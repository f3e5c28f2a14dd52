/*
 * Renders a settings list in which each SettingItemBean's type picks the row shape. Type 0 is a
 * category caption. Any other type shows the content row, where 1 adds an avatar, 2 adds
 * right-hand info text and 3 adds a switch. Switch states come from the User held here, from
 * stored preferences, or, for item 13, from a background check of notification permission. Each
 * switch change goes to CheckedChangeListener. It stores the voice preference, opens the
 * notification settings, or hands privacy items to updatePrivacy, which posts all three privacy
 * flags and saves the changed one on success.
 */
package com.fenlavia.qmykl.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.bean.SettingItemBean;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.VoiceUtils;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingAdapter extends HeaderFooterAdapter<SettingItemBean> {


    /**
     * Set to true when the notification switch (id 13) is flipped. Nothing in this class clears it
     * except the setter.
     */
    private boolean notificationToggled;

    public boolean isNotificationToggled() {
        return notificationToggled;
    }

    public void setNotificationToggled(boolean notificationToggled) {
        this.notificationToggled = notificationToggled;
    }

    /**
     * Source of the privacy switch states. updatePrivacy replaces it with the stored user after a
     * successful request.
     */
    private User user;
    private UiHelper uiHelper;

    public SettingAdapter(Context context, List<SettingItemBean> data, User user) {
        super(context, R.layout.item_setting, data);
        this.user = user;
        uiHelper = new UiHelper(context);
    }

    public void setUser(User user) {
        this.user = user;
    }


    @Override
    public void convert(CommonViewHolder holder, SettingItemBean item, int position) {
        TextView tvCategory = holder.getView(R.id.tv_category);
        View rlContent = holder.getView(R.id.rl_content);
        TextView tvTitle = holder.getView(R.id.tvTitle);
        TextView tvDes = holder.getView(R.id.tvDes);
        ImageView imgHead = holder.getView(R.id.img_head);
        SwitchButton sb_taobao = holder.getView(R.id.sb_taobao);
        TextView tvRight = holder.getView(R.id.tv_right);
        ImageView imgArrow = holder.getView(R.id.img_arrow);
        View viewBottomLine = holder.getView(R.id.view_bottom_line);

        tvCategory.setVisibility(View.VISIBLE);
        tvCategory.setText(item.title);
        // An empty or null-text title shrinks the category caption to a 10dp spacer instead of
        // wrapping its text.
        if (AppUtil.isNullOrNullText(item.title)) {
            tvCategory.getLayoutParams().height = DisplayUtil.dpToPx(10);
        } else {
            tvCategory.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Each view is reset to its default before the type checks, because recycled holders keep
        // the visibility left by the previous row.
        rlContent.setVisibility(View.GONE);
        if (item.type != 0) {
            tvCategory.setVisibility(View.GONE);
            rlContent.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(item.title);

        tvDes.setVisibility(View.GONE);
        if (!AppUtil.isNullOrNullText(item.subTitle)) {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(item.subTitle);
        }
        imgHead.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        sb_taobao.setVisibility(View.GONE);
        if (item.type == 1) {
            imgHead.setVisibility(View.VISIBLE);
            // A local head picture file, whose path is stored under UserHeadPic, is used ahead of
            // the user's remote head URL.
            File headPic = new File(uiHelper.appContext.getString("UserHeadPic"));
            if (headPic.exists()) {
                imgHead.setImageURI(Uri.fromFile(headPic));
            }else {
                ImageLoader.loadImageWithPlaceholder(context, user.getHeadUrl(), imgHead, R.mipmap.guanzhu_default_head, R.mipmap.guanzhu_default_head);
            }
        } else if (item.type == 2) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(item.info);
            tvRight.setTextAppearance(context, R.style.fontBold);
            tvRight.setTextColor(context.getResources().getColor(R.color.color_969696));
            // Item 2's right-hand text uses txt_color instead of the color_969696 used for other
            // type 2 items.
            if (item.id == 2) {
                tvRight.setTextColor(context.getResources().getColor(R.color.txt_color));
            }
        } else if (item.type == 3) {
            sb_taobao.setVisibility(View.VISIBLE);
            // The switch starts unchecked and is checked only when the user's flag for the item
            // equals 1. Items 7, 8 and 9 map to the two referer flags and to invite visibility.
            sb_taobao.setChecked(false);
            if (item.id == 7 && user.getRefererVisible() == 1) {
                sb_taobao.setChecked(true);
            }
            if (item.id == 8 && user.getRefererVisible2() == 1) {
                sb_taobao.setChecked(true);
            }
            if (item.id == 9 && user.getInviteVisible() == 1) {
                sb_taobao.setChecked(true);
            }
            if (item.id == 12) {
                // Item 12 mirrors the stored voiceOpen preference rather than a field of the user.
                sb_taobao.setChecked(uiHelper.appContext.getBoolean("voiceOpen"));
            }
            if (item.id == 13) {
                // Item 13 checks notification permission on a new thread and applies the result on
                // the main thread. The switch shows unchecked until the result arrives.
                Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        e.onNext(VoiceUtils.areNotificationsEnabled(context));
                    }
                });

                Consumer<Boolean> consumer = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        applyChecked(aBoolean);
                    }

                    private void applyChecked(Boolean aBoolean) throws Exception {
                        sb_taobao.setChecked(aBoolean);
                    }
                };

                observable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(consumer);
            }
            // A new listener holding this item's id is set on each bind, so a recycled switch
            // reports the id of the row it now shows.
            sb_taobao.setOnCheckedChangeListener(new CheckedChangeListener(item.id));
        }
        imgArrow.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
        viewBottomLine.setVisibility(item.showBottomLine ? View.VISIBLE : View.GONE);

    }

    /**
     * Carries the item id, so one listener class can route each switch to its own action.
     */
    public class CheckedChangeListener implements SwitchButton.OnCheckedChangeListener {
        private int mId;

        CheckedChangeListener(int id) {
            mId = id;
        }

        @Override
        public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
            Logger.logMessage("onCheckedChanged", "mId:" + mId + " " + String.valueOf(isChecked));
            if (mId == 12) {
                // The voice preference is stored locally and sent as a JSON message on the
                // send_javascript event. It never reaches updatePrivacy.
                uiHelper.appContext.putBoolean("voiceOpen", isChecked);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "audio_switch");
                    jsonObject.put("status", isChecked ? "1" : "0");
                } catch (Exception e) {
                }
                // If building the JSON fails, the message still posts with whatever fields were
                // already set.
                EventBus.getInstance().post("send_javascript", jsonObject.toString());
                MobclickAgent.onEvent(context, isChecked ? "me_grtx_voice_kai" : "me_grtx_voice_close");
                return;
            } else if (mId == 13) {
                // id 13 only marks the toggle and calls VoiceUtils.openNotificationSettings. It does not store
                // isChecked.
                notificationToggled = true;
                VoiceUtils.openNotificationSettings(context);
                MobclickAgent.onEvent(context, isChecked ? "me_grtx_tz_kai" : "me_grtx_tz_close");
                return;
            }

            // Every other id, including 7, 8 and 9, goes to the server.
            updatePrivacy(mId, isChecked);
        }
    }

    /**
     * Posts all three privacy flags, taking the changed flag from the switch and the other two
     * from the current user, so one toggle does not reset the others. For example, turning id 8
     * off when both other flags are 1 sends 1, 0, 1. Ids other than 7, 8 and 9 send an empty map.
     */
    private void updatePrivacy(int id, final boolean checked) {
        HashMap<String, String> params = new HashMap<>();
        if (id == 7) {
            params.put("refererVisible", checked ? "1" : "0");
            params.put("refererVisible2", String.valueOf(user.getRefererVisible2()));
            params.put("inviteVisible", String.valueOf(user.getInviteVisible()));
        } else if (id == 8) {
            params.put("refererVisible", String.valueOf(user.getRefererVisible()));
            params.put("refererVisible2", checked ? "1" : "0");
            params.put("inviteVisible", String.valueOf(user.getInviteVisible()));
        } else if (id == 9) {
            params.put("refererVisible", String.valueOf(user.getRefererVisible()));
            params.put("refererVisible2", String.valueOf(user.getRefererVisible2()));
            params.put("inviteVisible", checked ? "1" : "0");
        }
        HttpClient.getInstance(context).post(3, "https://api.service.example/game-service/api/v1/public/users/privacy/settings", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SET_PRIVACY:" + data);
                // Reloads the stored user before applying the change, so the adapter's copy is
                // refreshed and the new flag is saved back through setUser.
                user = uiHelper.appContext.getUserInfo();
                if (id == 7) {
                    user.setRefererVisible(checked ? 1 : 0);
                    MobclickAgent.onEvent(context, checked ? "me_grtx_szys_sfkj_kai" : "me_grtx_szys_sfkj_close");
                }
                if (id == 8) {
                    user.setRefererVisible2(checked ? 1 : 0);
                    MobclickAgent.onEvent(context, checked ? "me_grtx_szys_sgkj_kai" : "me_grtx_szys_sgkj_close");
                }
                if (id == 9) {
                    user.setInviteVisible(checked ? 1 : 0);
                    MobclickAgent.onEvent(context, checked ? "me_grtx_szys_tdkj_kai" : "me_grtx_szys_tdkj_close");
                }
                uiHelper.appContext.setUser(user);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failures and network errors only show the message as a toast, and the stored
                // user is not changed.
                uiHelper.showToastWithOptions(msg, Toast.LENGTH_SHORT, true);
            }

            @Override
            public void onNetError(String msg) {
                uiHelper.showToastWithOptions(msg, Toast.LENGTH_SHORT, true);
            }
        });
    }
}
