/*
 * Lets the user give part of their computing power to another user, who is identified by an invite
 * code. bindViews wires three amount buttons (50, 100, 200) and shows the totals through
 * showPower, which holds 200 back from gifting. The pressed amount button marks the choice by
 * being disabled. The give button runs local checks first; submitGift then sends the option index
 * and the code, and on success it stores the returned power and redraws the totals.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;

import java.util.HashMap;

public class CalcPowerGiftDialog extends BaseDialog implements View.OnClickListener {
    EditText giveEdit;
    TextView totalView, canGiveView;
    TextView fiftyView, hundredView, twoHundredView;
    /**
     * Power minus 200 that is held back, floored at 0; refreshed by showPower.
     */
    int canGiveAmount = 0;
    /**
     * giveAmount is only checked locally; giveIndex (0, 1 or 2) is what the request sends.
     */
    int giveAmount, giveIndex;
    /**
     * Keeps submitGift from starting a second request while one is in flight; all three callbacks
     * clear it.
     */
    boolean submitting = false;

    public CalcPowerGiftDialog(Context context) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentLayout(R.layout.dialog_sunalizs);
    }

    @Override
    protected void bindViews(View parentView) {
        giveEdit = (EditText) findViewById(R.id.et_give);
        totalView = (TextView) findViewById(R.id.tv_total);
        canGiveView = (TextView) findViewById(R.id.tv_cangive);
        fiftyView = (TextView) findViewById(R.id.tv_50);
        hundredView = (TextView) findViewById(R.id.tv_100);
        twoHundredView = (TextView) findViewById(R.id.tv_200);
        // The disabled button is the chosen one, so 50 starts selected, matching the defaults set
        // below.
        fiftyView.setEnabled(false);
        hundredView.setEnabled(true);
        twoHundredView.setEnabled(true);

        findViewById(R.id.img_close).setOnClickListener(this);
        giveEdit.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(getContext(), 6f, Color.WHITE, 1f, 0xff979797));
        findViewById(R.id.tv_give).setOnClickListener(this);

        fiftyView.setOnClickListener(this);
        hundredView.setOnClickListener(this);
        twoHundredView.setOnClickListener(this);

        giveAmount = 50;
        giveIndex = 0;

        showPower();
    }

    private void showPower() {
        // Expects a stored user. It is read again on each call, so the totals reflect the latest
        // setCalcPower.
        User user = app.appContext.getUserInfo();
        totalView.setText("我的总算力：");
        SpannableString spannableString = new SpannableString(String.valueOf(user.getCalcPower()));
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_FC4F38)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalView.append(spannableString);
        canGiveView.setText("可转赠的总算力：");
        // Example: power 260 gives 60 to gift, which is enough for 50 but not for 100. Power 150
        // gives -110, which is shown as 0.
        canGiveAmount = user.getCalcPower() - 200;
        Logger.log("getLevel:"+user.getLevel());
        if (canGiveAmount < 0) {
            canGiveAmount = 0;
        }
        spannableString = new SpannableString(String.valueOf(canGiveAmount));
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_FC4F38)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        canGiveView.append(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.tv_50:
            case R.id.tv_100:
            case R.id.tv_200:
                // All three cases first reset to 50. The 100 and 200 branches then override the
                // amount, the index and which button is disabled.
                fiftyView.setEnabled(false);
                hundredView.setEnabled(true);
                twoHundredView.setEnabled(true);
                giveAmount = 50;
                giveIndex = 0;
                if (v.getId() == R.id.tv_100) {
                    giveAmount = 100;
                    giveIndex = 1;
                    fiftyView.setEnabled(true);
                    hundredView.setEnabled(false);
                    twoHundredView.setEnabled(true);
                } else if (v.getId() == R.id.tv_200) {
                    giveIndex = 2;
                    giveAmount = 200;
                    fiftyView.setEnabled(true);
                    hundredView.setEnabled(true);
                    twoHundredView.setEnabled(false);
                }
                break;
            case R.id.tv_give:
                // The checks run in order: enough giftable power, a non-empty invite code, level
                // 37 or higher, then outCash of at least 0.3. The first check that fails shows its
                // toast and stops.
                if (canGiveAmount >= giveAmount) {
                    if (TextUtils.isEmpty(giveEdit.getText().toString().trim())) {
                        app.showToast("须填写转赠对象的邀请码");
                        return;
                    }
                    User user = app.appContext.getUserInfo();
                    if (user.getLevel() < 37) {
                        app.showToast("您的等级不足37级，无法转赠算力");
                        return;
                    }
                    if (user.getOutCash() < 0.3) {
                        app.showToast("您不是实名用户，无法转赠算力");
                        return;
                    }
                    submitGift();
                } else {
                    app.showToast("可转赠算力不足");
                }
                break;
        }
    }

    private void submitGift() {
        if (submitting) {
            return;
        }
        submitting = true;
        HashMap<String, String> params = new HashMap<>();
        // The server receives the option index, not the amount, so the index must stay aligned
        // with the 50/100/200 buttons.
        params.put("index", String.valueOf(giveIndex));
        params.put("ivtCode", giveEdit.getText().toString().trim());

        HttpClient.getInstance(context).get(3, "https://api.game-server.example/game/api/v1/public/calcPower/gift", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String data) {
                // The reply's calcPower becomes the stored user's power before showPower redraws
                // both totals.
                int calcPower = JsonUtil.getInt(data, "calcPower");
                User user = app.appContext.getUserInfo();
                user.setCalcPower(calcPower);
                app.appContext.setUser(user);
                showPower();
                new MessageDialog2(context, "温馨提示", "转增算力成功，请通知对方查收", "确定", "取消", 2).show();
                submitting = false;
            }

            @Override
            public void onFail(int code, String msg) {
                app.showToast(msg);
                submitting = false;
            }

            @Override
            public void onNetError(String msg) {
                app.showToast(msg);
                submitting = false;
            }
        });
    }
}
