/*
 * Shows the result of a withdrawal from values in the launching intent: a four-row summary list
 * and a confirm button. For amounts below 1 the button plays a video ad and finishes the activity
 * when the ad closes. For larger amounts it renders a detached share layout into a bitmap, filled
 * with the amount, the time, a generated order number and a QR code. It then saves the bitmap and
 * shares it to the WEIXIN_CIRCLE target. excType picks the account type and excMoneyType 1 marks
 * an amount with no fee.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.share.ShareCallback;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.share.ad.AdListener;
import com.fenlavia.qmykl.share.ad.CsjAdManager;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.BitmapUtils;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.QrCodeGenerator;
import com.fenlavia.qmykl.util.RandomStringUtil;
import com.fenlavia.qmykl.util.RewardAdManager;
import com.google.zxing.WriterException;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalSucActivity extends ActBase {
    RecyclerView recyclerView;
    TextView confirmButton;
    /**
     * 0 gives the 微信 label. Any other value gives the 支付宝 label, but only 1 switches the share
     * layout and the order number format.
     */
    int excType=0;
    /**
     * 1 means no fee: the fee row shows 0 and the share image shows the full amount.
     */
    int excMoneyType=0;
    /**
     * Both default to 0 when the extra is missing, so a missing withdrawalCount takes the below-1
     * ad path.
     */
    double withdrawalCount,actualAmount;  //实际到账
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_success);
        setTitleText("提现结果");
        excType = getIntent().getIntExtra("excType", 0);
        excMoneyType = getIntent().getIntExtra("excMoneyType",0);
        withdrawalCount = getIntent().getDoubleExtra("withdrawalCount",0);
        actualAmount = getIntent().getDoubleExtra("actualAmount",0);
        initViews();
    }
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A stored user is required, since getOutCash is read from it directly.
        User user = app.appContext.getUserInfo();
        String amountText = NumberFormatUtil.getInstance().formatUpToTwoDecimals(withdrawalCount);

        double fee = 0;
        if(excMoneyType!=1){
            //需要计算手续费
            fee = withdrawalCount-actualAmount;
            fee = fee<0?0:fee;
        }


        List<Item> arr = new ArrayList<>();
        // Row order matters: the adapter highlights positions 0 and 1, the total and this
        // withdrawal.
        arr.add(new Item("累计提现",NumberFormatUtil.getInstance().formatUpToTwoDecimals(user.getOutCash())+"元"));
        arr.add(new Item("本次提现",amountText+"元"));
        arr.add(new Item("本次手续费",NumberFormatUtil.getInstance().formatUpToTwoDecimals(fee)+"元"));
        arr.add(new Item("提现至账户",excType==0?"微信":"支付宝"));


        RecordAdapter recordAdapter = new RecordAdapter(this,arr);
        recyclerView.setAdapter(recordAdapter);

        confirmButton = findViewById(R.id.tv_sure);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amounts under 1, including the default 0, skip the share image and only show an
                // ad. The activity finishes when the ad closes or fails.
                if(withdrawalCount<1){
                    // Only this channel value, with version_vivo not "true", gets the full-screen
                    // video ad; every other case gets the reward video.
                    if("vivo".equals(app.appContext.getString("channel"))&& !"true".equals(app.appContext.getString("version_vivo"))){
                        CsjAdManager.getInstance().loadFullVideoAd(WithdrawalSucActivity.this,  new AdListener() {
                            @Override
                            public void onAdClick() {
                            }

                            @Override
                            public void onAdShow() {
                            }

                            @Override
                            public void onAdClose() {
                                finish();
                            }

                            @Override
                            public void onAdError(int code, String message, int errorType) {
                                // Finishing on error too means a failed ad still leaves this
                                // screen.
                                finish();
                            }

                            @Override
                            public void onAdCompleted() {
                            }
                        });
                    }else{
                        // finish runs from onRewardClosed.
                        RewardAdManager.getInstance().playCsjRewardVideo(WithdrawalSucActivity.this,new RewardAdManager.RewardCallback() {
                            @Override
                            public void onRewardClosed(){
                                finish();
                            }
                        });
                    }
                    return;
                }
                // Nothing in this path hides the loading indicator; onPause does.
                showLoading();

                // Inflated detached, with the layout chosen by excType. Each lookup below is
                // null-checked because either layout may lack a view.
                View shareView = View.inflate(WithdrawalSucActivity.this, R.layout.activity_excsuccess_sharewx, null);
                if(excType==1){
                    shareView = View.inflate(WithdrawalSucActivity.this, R.layout.activity_excsuccess_sharealipay, null);
                }

                TextView tvPoint = (TextView) shareView.findViewById(R.id.tv_point);
                if(tvPoint!=null){
                    // By default shows 97% of withdrawalCount (not actualAmount), truncated to two
                    // decimals, e.g. 20 gives about 19.40. excMoneyType 1 overwrites it with the
                    // full amount.
                    tvPoint.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(withdrawalCount*0.97)); //扣除提现手续费
                    if(excMoneyType==1){
                        //不用扣除手续费
                        tvPoint.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(withdrawalCount));
                    }
                }
                TextView tvDate = (TextView) shareView.findViewById(R.id.tv_date);
                if(tvDate!=null){
                    // Time is the device clock minus the stored shijiancha offset; the same offset
                    // is used for the order number prefix.
                    tvDate.setText(DateFormatUtil.formatDateTime(System.currentTimeMillis()-app.appContext.getLong("shijiancha")));
                }
                TextView tv_ordernum = (TextView) shareView.findViewById(R.id.tv_ordernum);
                if(tv_ordernum!=null){
                    // Type 1 uses a 14-digit yyyyMMddHHmmss timestamp plus 18 random characters,
                    // 32 in all. Other types use 32 random characters.
                    if(excType==1){
                        String currentTime = DateFormatUtil.formatDateWithPattern(System.currentTimeMillis()-app.appContext.getLong("shijiancha"),"yyyyMMddHHmmss");
                        String ordernum = RandomStringUtil.generate(18);
                        tv_ordernum.setText(currentTime+ordernum);
                    }else{
                        tv_ordernum.setText(RandomStringUtil.generate(32));
                    }
                }


                // If generation throws WriterException or returns null, the image view keeps its
                // layout content.
                Bitmap qrCode=null;

                ImageView imgCode = (ImageView) shareView.findViewById(R.id.img_code);
                if(imgCode!=null){
                    try {
                        // The QR encodes the stored wx_erCodeUrl value at 400 by 400.
                        qrCode = QrCodeGenerator.createQrBitmap(app.appContext.getString("wx_erCodeUrl"),400,400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    if(qrCode !=null){
                        imgCode.setImageBitmap(qrCode);
                    }
                }
                // Rendered at the full screen width and height.
                Bitmap viewBitmap = BitmapUtils.createViewBitmap(shareView, DisplayUtil.getScreenWidth(WithdrawalSucActivity.this), DisplayUtil.getScreenHeight(WithdrawalSucActivity.this));

                if(viewBitmap !=null){
                    final File file = AppUtil.saveBitmap(WithdrawalSucActivity.this, "exchangeSuc.jpg", "qmyl", viewBitmap, 100);
                    // Both share callbacks are empty, so neither result changes this screen.
                    ShareHelper.getInstance().shareImage(SHARE_MEDIA.WEIXIN_CIRCLE,file, new ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail() {

                        }
                    });

                }
            }
        });
        // Below 1 the button only plays an ad, so its label becomes 确定; otherwise the layout's
        // label stays.
        if(withdrawalCount<1)
            confirmButton.setText("确定");

    }

    /**
     * One summary row: a label and its formatted value.
     */
    private class Item {
        public String title;
        public String value;

        public Item(String title, String value) {
            this.title = title;
            this.value = value;

        }

    }
    private class RecordAdapter extends HeaderFooterAdapter<Item> {

        public RecordAdapter(Context context, List<Item> datas) {
            super(context, R.layout.item_tixian_suc, datas);
        }

        @Override
        public void convert(CommonViewHolder holder, Item data, int position) {
            TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
            TextView tvContent = (TextView) holder.getView(R.id.tvContent);
            tvContent.setText(data.value);

            tvTitle.setText(data.title);
            // The colour is reset on every bind before the highlight check, so a recycled row from
            // position 0 or 1 doesn't keep the highlight elsewhere.
            tvContent.setTextColor(getResources().getColor(R.color.title_color));
            if(position==0 || position==1){
                tvContent.setTextColor(getResources().getColor(R.color.color_FF6829));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading indicator shown in the share path whenever this activity pauses.
        hideLoading();
    }
}
