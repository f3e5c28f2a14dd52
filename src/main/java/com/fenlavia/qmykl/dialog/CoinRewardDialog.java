/*
 * Shows a reward popup that states how many coins were credited, with an optional custom message
 * taking the place of the default title. The constructors store the amount and optional text
 * before setting the layout. bindViews then formats the amount and chooses between title and
 * message, and onWindowReady sizes the window. The close icon and the confirm button both just
 * dismiss the dialog.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;

public class CoinRewardDialog extends BaseDialog implements View.OnClickListener {

    TextView tvTitle;
    TextView tvContent;
    TextView tvMessage;
    TextView btnConfirm;
    double coins = 0.0;
    private String text;

    public CoinRewardDialog(Context context, double coins) {
        super(context, R.style.MyDialogStyleMiddle);
        // The back key can close the dialog, but a tap outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.coins = coins;
        setContentLayout(R.layout.dialog_klbcreward);
    }

    public CoinRewardDialog(Context context, String content, double coins) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.coins = coins;
        this.text = content;
        setContentLayout(R.layout.dialog_klbcreward);
    }

    @Override
    protected void bindViews(View view) {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvTitle.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.GONE);

        btnConfirm = findViewById(R.id.tv_do);
        tvMessage = findViewById(R.id.tv_message);
        tvMessage.setVisibility(View.VISIBLE);
        String rewardedCoins;
        // Whole amounts print without decimals, so 5.0 gives "5". Fractional amounts go to the
        // NumberFormatUtil helper, as do values outside int range, whose cast no longer matches.
        if(coins == (int) coins){
            rewardedCoins = String.valueOf((int)coins);
        }else{
            rewardedCoins = NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(coins);
        }

        tvMessage.setText("龙币+" + rewardedCoins);

        btnConfirm.setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);

        // A non-empty text hides the default title and shows the custom content view instead;
        // otherwise the title made visible above stays.
        if(!AppUtil.isNullOrNullText(text)){
            tvTitle.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(text);
        }

    }

    @Override
    protected void onWindowReady(Window window) {

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;


        // The width is 300/375 of the screen width, so a 1080 px wide display gives 864 px.
        int dialogWidth = (int) (300 * getContext().getResources().getDisplayMetrics().widthPixels / 375f);
        attributes.width = dialogWidth;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.img_close || id == R.id.tv_do){
            dismiss();
        }
    }


}
