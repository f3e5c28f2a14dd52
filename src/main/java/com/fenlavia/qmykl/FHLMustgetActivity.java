/*
 * Fetches a progress breakdown from bd/progress and shows the overall percentage in a bar and a
 * text, and four component percentages in a FhlPieView. Overall progress goes through the same
 * AppContext.instance.ratio clamp as FHLIntroduceActivity, so both screens show the same
 * non-decreasing value. Clicks open a share dialog, a rules dialog or the record screen, or post
 * an event and finish this screen.
 */
package com.fenlavia.qmykl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavia.qmykl.app.AppContext;
import com.fenlavia.qmykl.dialog.MessageDialog;
import com.fenlavia.qmykl.dialog.ShareDialog2;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.view.FhlPieView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class FHLMustgetActivity extends ActBase implements View.OnClickListener {

    ProgressBar globalProgressBar;
    TextView globalPercentText;
    FhlPieView pieView;
    /**
     * Whole percentages, truncated from the fractions in the response; accActiveProgress is a
     * double but is still assigned a truncated whole value.
     */
    int bdProgress;
    int inviteProgress, inviteProgress2, adProgress;
    double accActiveProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhlinfo);
        setTitleText("必得分红龙");
        initViews();
        loadProgress();
    }

    private void initViews(){
        pieView = (FhlPieView)findViewById(R.id.fhlView);
        globalPercentText = (TextView)findViewById(R.id.tv_quanqiufenkonglong);
        globalProgressBar = (ProgressBar)findViewById(R.id.progress_quanqiu);
        findViewById(R.id.rl_invite).setOnClickListener(this);
        findViewById(R.id.tv_myquanqiufhl).setOnClickListener(this);
        findViewById(R.id.rl_improvelife).setOnClickListener(this);
        findViewById(R.id.rl_fhlrecord).setOnClickListener(this);

        // Both card rows get a rounded-rectangle background with radius 6 in the background
        // colour.
        findViewById(R.id.rl_invite).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this,6,getResources().getColor(R.color.background),0,0));
        findViewById(R.id.rl_improvelife).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this,6,getResources().getColor(R.color.background),0,0));

    }

    private void loadProgress(){
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance(this).get(1, "https://api.game-service.example/game/api/v1/public/users/bd/progress", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("bd/progress:" + response);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (Exception e) {
                }
                // If the response does not parse, nothing on screen changes.
                if (obj != null) {
                    double progress = obj.optDouble("bdProgress", 0);
                    // Same clamp as the other screen: a lower reply shows the stored ratio, and a
                    // higher one replaces it.
                    if (progress < AppContext.instance.ratio) {
                        progress = AppContext.instance.ratio;
                    } else {
                        AppContext.instance.ratio = progress;
                    }
                    // e.g. 0.12345 gives 12 for the bar, while the text below shows three decimals
                    // of 12.345.
                    bdProgress = (int) (progress * 100);
                    // A missing key gives NaN, and casting NaN to int in Java yields 0, so absent
                    // components show as 0.
                    double inviteP = obj.optDouble("inviteProgress");
                    inviteProgress = (int) (inviteP * 100);
                    double inviteP2 = obj.optDouble("inviteProgress2");
                    inviteProgress2 = (int) (inviteP2 * 100);
                    double adP = obj.optDouble("adProgress");
                    adProgress = (int) (adP * 100);
                    double accActiveP = obj.optDouble("accActiveProgress");
                    accActiveProgress = (int) (accActiveP * 100);
                    // The pie update runs 500 ms later on the app's handler and reads the fields
                    // at that moment.
                    app.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pieView.setPercents(inviteProgress, adProgress, inviteProgress2, accActiveProgress);
                        }
                    }, 500L);

                    globalPercentText.setText(NumberFormatUtil.getInstance().formatThreeDecimalsTruncated(progress * 100) + "%");
                    globalProgressBar.setProgress(bdProgress);
                }
            }

            @Override
            public void onFail(int responseCode, String error) {
                app.showToast(error);
            }

            @Override
            public void onNetError(String errMessage) {

            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_invite:
                // An analytics event is recorded before the share dialog opens.
                MobclickAgent.onEvent(this, "me_fhljd_yq");
                new ShareDialog2(this).show();
                break;
            case R.id.tv_myquanqiufhl:
                // The rules text uses HTML tags for bold and line breaks.
                String content = "<b>一、分红龙获取途径</b><br>" +
                        "1、通过抽分红龙转盘抽取;<br>" +
                        "2、通过两只37级龙合成随机产出;<br>" +
                        "3、通过“爱国龙、和谐龙、友善龙、富强龙、敬业龙”五龙合成产出;<br>" +
                        "4、可通过个人持续努力产出。<br><br><b>" +
                        "二、必得分红龙</b><br>" +
                        "【必得分红龙】属于第4种途径，进度是根据您的个人行为和好友行为两大维度动态计算。其中，个人行为包括但不限于:" +
                        "龙合成次数、看视频次数;好友行为包括:好友数量和骑士团收入。";
                String title = "我的分红龙";
                new MessageDialog(this, title, content).show();
                break;
            case R.id.rl_improvelife:
                MobclickAgent.onEvent(this, "me_fhljd_tghy");
                // Posts "go_homefragment" on the event bus and closes this screen; whatever
                // happens next depends on the subscribers to that event.
                EventBus.getInstance().post("go_homefragment");
                finish();
                break;
            case R.id.rl_fhlrecord:
                startActivity(new Intent(this,FhlRecordActivity.class));
                break;
            case R.id.text_other:
                startActivity(new Intent(this, FHLIntroduceActivity.class));
                break;
            default:
                break;
        }
    }
}
