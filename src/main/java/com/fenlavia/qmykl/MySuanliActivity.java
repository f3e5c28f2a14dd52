/*
 * Shows the user's computing power and routes three actions through one click handler: the title
 * bar's right button opens the power log, tv_gift opens the gift dialog, and tv_auction opens the
 * auction screen. The number is redrawn from the stored user in onResume and when the gift dialog
 * closes, so changes made elsewhere appear here.
 */
package com.fenlavia.qmykl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.dialog.CalcPowerGiftDialog;
import com.fenlavia.qmykl.entity.User;

/**
 * "我的算力" (mine tab item 20): the user's computing power, with its log (RecordOfSuanliActivity
 * tab 1), the gift dialog and the computing-power auction.
 */
public class MySuanliActivity extends ActBase implements View.OnClickListener {

    TextView powerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysuanli);
        setTitleText("我的算力");
        // rightButton is set only by setTitleText, so it must be configured after that call.
        rightButton.setText("算力明细");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        powerText = (TextView) findViewById(R.id.tv_calcpower);
        findViewById(R.id.tv_gift).setOnClickListener(this);
        findViewById(R.id.tv_auction).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPower();
    }

    /**
     * The power is read from the stored user, which a gift or a status refresh rewrites.
     */
    private void showPower() {
        User user = app.appContext.getUserInfo();
        // With no stored user the screen shows 0.
        powerText.setText(String.valueOf(user == null ? 0 : user.getCalcPower()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_other:
                // The log screen is opened on its page index 1.
                startActivity(new Intent(this, RecordOfSuanliActivity.class).putExtra("pageIndex", 1));
                break;
            case R.id.tv_gift:
                CalcPowerGiftDialog giftDialog = new CalcPowerGiftDialog(this);
                // The dialog does not pause this screen, so onResume would not fire; the power is
                // read again when the dialog closes.
                giftDialog.setOnDismissListener(dialog -> showPower());
                giftDialog.show();
                break;
            case R.id.tv_auction:
                startActivity(new Intent(this, SuanliJPDetailActivity.class));
                break;
        }
    }
}
