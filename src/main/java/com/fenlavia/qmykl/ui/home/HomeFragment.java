/*
 * Hosts the game surface view alongside a banner container and a video ad container, sizing them
 * from the screen size and handing them to the JavaAndJS bridge. initView reuses a game view
 * passed in earlier through setGameView and passes the computed sizes to the ad managers.
 * sendWxLogin sends a "wx_login" message to the script side and schedules itself again on
 * toaster.handler until retryCount reaches 6 or stopLoginRetry sets stopped and removes the
 * pending task. adjustLayout later switches the video area between two size and margin layouts.
 */
package com.fenlavia.qmykl.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.base2.BaseFragment;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.share.ad.CsjAdManager;
import com.fenlavia.qmykl.share.ad.RewardVideoManager;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.view.SwipeGradientView;

import org.cocos2dx.javascript.KingEra.JavaAndJS;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    RelativeLayout x5WebLayout;
    FrameLayout container;
    FrameLayout videoContainer;
    TextView changeWebView;
    SwipeGradientView swipeView;
    View videoLayout;
    private Cocos2dxGLSurfaceView gameView;

    /**
     * Must be called before initView, or the game view is not attached.
     */
    public void setGameView(Cocos2dxGLSurfaceView gameView) {
        this.gameView = gameView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homenew;
    }

    /**
     * Video area height in pixels, kept for adjustLayout's mode 2.
     */
    float videoHeight = 0f;
    @Override
    protected void initView(View view) {
        // Clears a stop left by an earlier stopLoginRetry so login sending works again after the
        // view is rebuilt.
        stopped = false;
        x5WebLayout = view.findViewById(R.id.rl_x5web);
        container = view.findViewById(R.id.container);
        videoLayout = view.findViewById(R.id.rl_video);
        videoLayout.setVisibility(View.GONE);
        videoLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context,12,0xff262930,0,0));
        videoContainer = view.findViewById(R.id.container_video);
        swipeView = view.findViewById(R.id.swipeView);
        // The ad box is 320/375 of the screen width with a 375:270 shape; on a 1080 px screen, w =
        // 921 and h = 921 * 270 / 375 = 663 px.
        int w = (int) (DisplayUtil.getScreenWidth(getContext())*320f/375);
        int h = (int) (w*270f/375);
        float dw = DisplayUtil.pxToDp(w);
        float dh = DisplayUtil.pxToDp(h);
        CsjAdManager.getInstance().setBannerWidth(dw);
        CsjAdManager.getInstance().setBannerHeight(dh);
        // A roughly 16:9.3 video height from the same width; w = 921 gives 535 px.
        videoHeight = (int) (w * 9.3f / 16);
        float vdw = DisplayUtil.pxToDp(videoHeight);
        // The reward video uses the box size in dp minus 12 on each axis.
        RewardVideoManager.getInstance().setWidth(dw - 12);
        RewardVideoManager.getInstance().setHeight(vdw - 12);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        lps.width = w;
        lps.height = h;
        int headerH = DisplayUtil.dpToPx(50);
        int statusH = DisplayUtil.getStatusBarHeight(context);
        int sh = DisplayUtil.getScreenHeight(getContext());
        // Vertically the box starts 14 dp below the middle of the screen height left after a 50 dp
        // header and the status bar.
        int h2 = (sh - headerH - statusH) / 2;
        lps.topMargin = h2 + DisplayUtil.dpToPx(14);
        CsjAdManager.getInstance().loadBanner(getActivity(),container);
        CsjAdManager.getInstance().showBannerVideo(getActivity(),videoLayout,videoContainer,true);
        changeWebView = view.findViewById(R.id.tv_changewebview);
        changeWebView.setVisibility(View.GONE);
        changeWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getInstance().post("take_screenshot");
            }
        });
        if(gameView != null) {
            // A View can have only one parent, so it is detached from any earlier container before
            // addView.
            if(gameView.getParent() != null){
                ((ViewGroup)gameView.getParent()).removeView(gameView);
            }
            x5WebLayout.addView(gameView);
        }
        // The bridge gets the same containers so the script side can reach them.
        JavaAndJS.getInstance().setBannerContainer(container);
        JavaAndJS.getInstance().setRlVideo(videoLayout);
        JavaAndJS.getInstance().setBannerContainerVideo(videoContainer);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    private int retryCount = 0;
    private boolean stopped;

    /**
     * Posted on toaster.handler; stopLoginRetry removes it.
     */
    private Runnable loginRetryTask = new Runnable() {
        @Override
        public void run() {
            sendWxLogin();
        }
    };

    /**
     * 发送微信登录消息（每7秒重试一次，最多发送6次）
     */
    public void sendWxLogin() {
        // Once stopped, calls neither send nor reschedule.
        if (stopped) return;
        String openId2 = toaster.appContext.getString("openId_2");
        String unionId2 = toaster.appContext.getString("unionId_2");
        String nick = toaster.appContext.getString("nick");
        String headPic = toaster.appContext.getString("headPic");
        String sex = toaster.appContext.getString("sex");
        try {
            JSONObject objectMsg = new JSONObject();
            objectMsg.put("openid", openId2);
            objectMsg.put("sex", sex);
            objectMsg.put("nickname", nick);
            objectMsg.put("headPic", headPic);
            objectMsg.put("unionid", unionId2);
            objectMsg.put("userId", toaster.appContext.getString("UserId"));
            JSONObject object = new JSONObject();
            object.put("msg", objectMsg);
            object.put("type", "wx_login");
            object.put("status", 1);
            JavaAndJS.getInstance().sendToJsType(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // retryCount is never reset, so after six sends a call still sends once but no longer
        // reschedules.
        retryCount++;
        if (retryCount < 6) {
            toaster.handler.postDelayed(loginRetryTask, 7000);
        } else {
            Logger.log("重试登录" + retryCount + "次任然无回调");
        }
    }

    /**
     * 停止微信登录重试
     */
    public void stopLoginRetry() {
        stopped = true;
        toaster.handler.removeCallbacks(loginRetryTask);
    }

    /**
     * msg must be JSON object text; a parse error is printed and nothing is sent.
     */
    public void sendMessageToJs(String msg) {
        try {
            JavaAndJS.getInstance().sendToJsType(new JSONObject(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onHidden() {
    }

    /**
     * Mode 2 drops the swipe view margins, gives the video area videoHeight and insets the video
     * container by margin on each side. Any other mode uses 15/30/15/40 dp swipe margins and an
     * unmargined container. mode must not be null, since it is unboxed for the comparison.
     */
    public void adjustLayout(Integer mode) {
        int w = (int) (DisplayUtil.getScreenWidth(getContext())*320f/375);
        int h = (int) (w*270f/375);
        RelativeLayout.LayoutParams videoContainerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        RelativeLayout.LayoutParams swipeParams = (RelativeLayout.LayoutParams) swipeView.getLayoutParams();
        if(mode == 2){
            swipeParams.setMargins(0,0,0,0);
            h = (int) videoHeight;
            videoContainerParams.setMargins(margin,margin,margin,margin);
        } else {
            swipeParams.setMargins(DisplayUtil.dpToPx(15),DisplayUtil.dpToPx(30),DisplayUtil.dpToPx(15),DisplayUtil.dpToPx(40));
            videoContainerParams.setMargins(0,0,0,0);
        }
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        lps.width = w;
        lps.height = h;
        // No header is subtracted here, unlike the 50 dp in initView, and the offset below the
        // middle is 40 dp.
        int headerH = DisplayUtil.dpToPx(0);
        int statusH = DisplayUtil.getStatusBarHeight(context);
        int sh = DisplayUtil.getScreenHeight(getContext());
        int h2 = (sh - headerH - statusH) / 2;
        lps.topMargin = h2 + DisplayUtil.dpToPx(40);
        // Set back so the views are laid out again with the new sizes and margins.
        swipeView.setLayoutParams(swipeParams);
        videoContainer.setLayoutParams(videoContainerParams);
        videoLayout.setLayoutParams(lps);
    }

    /**
     * Inset of 6 dp on each side for the video container in mode 2, computed when the fragment is
     * created.
     */
    int margin = DisplayUtil.dpToPx(6);
}
