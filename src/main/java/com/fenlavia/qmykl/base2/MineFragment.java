/*
 * Builds the account tab: a header with avatar, nickname, invite code and a progress bar, over a
 * menu of MineItem rows that the code tells apart by integer type codes. initView wires the views,
 * shows the cached user through updateUserInfo, starts fetchUserStatus, then builds the menu with
 * buildMenu(true). The User kept in toaster.appContext is the shared state. buildMenu reads it to
 * choose rows, the network callback merges server values into it and saves it back, and
 * refreshMenuValues copies it into row subtitles. onResume refetches at most once per five
 * minutes, and pull-to-refresh refetches at once.
 */
package com.fenlavia.qmykl.base2;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavia.qmykl.ActXHJ;
import com.fenlavia.qmykl.AlipaySetActivity;
import com.fenlavia.qmykl.BindTelphoneActivity;
import com.fenlavia.qmykl.DailyGetGiftActivity;
import com.fenlavia.qmykl.FHLMustgetActivity;
import com.fenlavia.qmykl.InputInviteCodeActivity;
import com.fenlavia.qmykl.LibraryActivity;
import com.fenlavia.qmykl.MessageCenterActicity;
import com.fenlavia.qmykl.MySuanliActivity;
import com.fenlavia.qmykl.PersonalActivity;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.SocialInfoActivity;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.app.AppContext;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;
import com.fenlavia.qmykl.ui.adapter.MineHomeAdapter;
import com.fenlavia.qmykl.ui.model.MineItem;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    /**
     * The fragment itself is the refresh listener and the click listener for the header views, so
     * onRefresh and onClick serve all of them.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ImageView headImage;
    private View nickInfoLayout;
    private TextView nickNameText;
    private TextView inviteCodeText;
    private TextView copyInviteCodeButton;
    private TextView progressText;
    private ProgressBar progressBar;

    private MyScrollView scrollView;

    /**
     * Stays null until buildMenu(true) runs with a stored user. refreshMenuValues checks for null
     * because updateUserInfo calls it before the menu exists.
     */
    MineHomeAdapter adapter;

    /**
     * The one list instance handed to the adapter. buildMenu clears and refills it rather than
     * replacing it, so the adapter keeps pointing at the current rows.
     */
    List<MineItem> items;
    /**
     * False until the first onResume ends, so the resume that directly follows initView does not
     * start a second fetch or redraw.
     */
    private boolean resumed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);

        headImage = view.findViewById(R.id.img_head);
        nickInfoLayout = view.findViewById(R.id.ll_nickinfo);
        nickNameText = view.findViewById(R.id.tv_nick);
        inviteCodeText = view.findViewById(R.id.tv_dinosaur_type);
        copyInviteCodeButton = view.findViewById(R.id.tv_id_copy);
        // Read from the app-level string store under "UserInviteCode", the same key the copy
        // button copies from.
        inviteCodeText.setText("邀请码:"+toaster.appContext.getString("UserInviteCode"));
        copyInviteCodeButton.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context, 3, context.getResources().getColor(R.color.color_EBA000), 0, 0));
        copyInviteCodeButton.setOnClickListener(this);
        progressText = view.findViewById(R.id.tv_fenhonglong_progress);
        progressBar = view.findViewById(R.id.progressBar);
        View topbgView = view.findViewById(R.id.view_topbg);
        ViewGroup.LayoutParams layoutParams = topbgView.getLayoutParams();
        // Top background height is two fifths of the screen width, e.g. 1080 px wide gives 432 px.
        layoutParams.height = (int) (2.0f * DisplayUtil.getScreenWidth(getContext()) / 5.0);
        View longImage = view.findViewById(R.id.img_long);
        layoutParams = longImage.getLayoutParams();
        // Width scales 100 units of a 375-unit-wide layout to the screen, e.g. 100 * 1080 / 375 =
        // 288 px. The float division keeps the fraction until the final int cast.
        layoutParams.width = (int) ((float)(100 * DisplayUtil.getScreenWidth(getContext())) / 375);

        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // With vertical scrolling off, the list lays out every row and leaves scrolling to the
        // enclosing MyScrollView.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        headImage.setOnClickListener(this);
        nickInfoLayout.setOnClickListener(this);
        view.findViewById(R.id.rl_right).setOnClickListener(this);

        // Order matters here. updateUserInfo runs before the menu exists, so its refreshMenuValues
        // call returns early. buildMenu then fills the rows from the same stored user while the
        // fetch is still pending.
        updateUserInfo();
        fetchUserStatus();

        buildMenu(true);
    }

    /**
     * With init true it creates the adapter and the row click handler; with false it only notifies
     * the existing adapter. With no stored user it returns after at most creating an empty list,
     * so the adapter stays null.
     */
    private void buildMenu(boolean init){
        if(items == null){
            items = new ArrayList<>();
        }
        String phone = "";
        String zhanghao = "";
        User user = toaster.appContext.getUserInfo();
        if(user == null)
            return;
        if(!AppUtil.isNullOrNullText(user.getMobile())) {
            try {
                // Hides the middle four digits of an 11-digit run, e.g. 13812345678 becomes
                // 138****5678. Strings without such a run stay unchanged, and the catch shows the
                // raw number.
                phone = user.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }catch (Exception e){
                phone = user.getMobile();
            }
        }
        if(!AppUtil.isNullOrNullText(user.getAlipayAccount())) {
            if(AppUtil.isNumeric(user.getAlipayAccount())) {
                try {
                    zhanghao = user.getAlipayAccount().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                }catch (Exception e){
                    zhanghao = user.getAlipayAccount();
                }
            }else{
                if(user.getAlipayAccount().indexOf("@") != -1) {
                    try {
                        zhanghao = user.getAlipayAccount().replaceAll("(\\w+)\\w{2}(@.+)", "$1**$2");
                    }catch (Exception e){
                        zhanghao = user.getAlipayAccount();
                    }
                }else{
                    zhanghao = user.getAlipayAccount();
                }
            }
        }
        // Rows are rebuilt in a fixed order. Their type codes, not their positions, drive the
        // click switch and the later value updates.
        items.clear();
        items.add(new MineItem(11, R.mipmap.mine_xiaoxi, "消息与公告", "", false, 4, true, false));

        items.add(new MineItem(12, R.mipmap.mine_wodeqianbao, "我的钱包", "¥0.00", user.getBalance(), true, 1, false, true));
        // The two rows with types 20 and 21 exist only while outCash is at least 0.3.
        // checkCalcPowerItem rebuilds the menu when type 20 is missing, so they can appear later.
        if(user.getOutCash() >= 0.3) {
            items.add(new MineItem(20, R.mipmap.mine_suanli, "我的算力", String.valueOf(user.getCalcPower()), true,3, false, true));
            items.add(new MineItem(21, R.mipmap.mine_quan, "我的夺龙券", String.valueOf(user.getTreasureNum()), true,3, false, true));
        }
        items.add(new MineItem(15, R.mipmap.mine_bangding, "绑定手机号", AppUtil.isNullOrNullText(user.getMobile()) ? "未绑定" : phone, false,3, false, true));
        items.add(new MineItem(22, R.mipmap.mine_bangding_alipay, "绑定支付宝",  AppUtil.isNullOrNullText(user.getAlipayAccount()) ? "未绑定" : zhanghao, false,2, true, false));
        items.add(new MineItem(16, R.mipmap.mine_xinshou, "常见问题", "", false, 1, false, true));
        items.add(new MineItem(17, R.mipmap.mine_setwx, "绑定微信", "", false, 3, false, true));
        items.add(new MineItem(18, R.mipmap.mine_shezhi, "设置", "", false, 2, true, false));
        // The click handler is set once together with the adapter. Rebuilds change the list
        // contents and the existing handler keeps working on them.
        if(init) {
            adapter = new MineHomeAdapter(getContext(), items);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<MineItem>() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, MineItem model, int position) {
                    Intent intent = null;
                    // Each case that starts a screen sets intent, and the start is shared at the
                    // bottom. Type 14 starts its own screen through a static helper and leaves
                    // intent null.
                    switch (model.getType()) {
                        case 11:
                            MobclickAgent.onEvent(getContext(), "me_xiaoxi");
                            intent = new Intent(getContext(), MessageCenterActicity.class);
                            break;
                        case 12:
                            MobclickAgent.onEvent(getContext(), "me_qianbao");
                            intent = new Intent(getContext(), WithdrawalActivity.class);
                            break;
                        case 20:
                            intent = new Intent(getContext(), MySuanliActivity.class);
                            break;
                        case 21:
                            intent = new Intent(getContext(), DailyGetGiftActivity.class);
                            break;
                        case 22:
                            intent = new Intent(getContext(), AlipaySetActivity.class);
                            break;
                        case 15:
                            // only open the binding page while no phone number is bound
                            if (!AppUtil.isNullOrNullText(toaster.appContext.getUserInfo().getMobile()))
                                return;
                            intent = new Intent(getContext(), BindTelphoneActivity.class);
                            break;
                        case 18:
                            MobclickAgent.onEvent(getContext(), "me_shezhi");
                            intent = new Intent(getContext(), PersonalActivity.class);
                            break;
                        case 19:
                            MobclickAgent.onEvent(getContext(), "me_shiyanshi");
                            intent = new Intent(getContext(), LibraryActivity.class);
                            break;
                        case 16:
                            MobclickAgent.onEvent(getContext(), "me_xinshoujc");
                            intent = new Intent(getContext(), ActXHJ.class)
                                    .putExtra("title", "常见问题")
                                    .putExtra("rightText", "联系客服")
                                    .putExtra("loadurl", "http://cdn.dragon-game.example/help/index.html?t=" + System.currentTimeMillis());
                            break;
                        case 14:
                            User user = toaster.appContext.getUserInfo();
                            InputInviteCodeActivity.start(getContext(), "实名认证", "真实姓名",
                                    user.getRealName() == null ? "" : user.getRealName(),
                                    "请输入微信真实姓名", "提交", true, true);
                            break;
                        case 17:
                            MobclickAgent.onEvent(getContext(), "me_lxkf");
                            intent = new Intent(getContext(), SocialInfoActivity.class);
                            break;
                    }
                    // Types with no matching case also leave intent null, so those clicks do
                    // nothing.
                    if (intent != null)
                        startActivity(intent);
                }
            });
        }else{
             adapter.notifyDataSetChanged();
        }
    }

    /**
     * Prefers a local avatar file at the path stored under "UserHeadPic" and falls back to loading
     * the user's headUrl. Menu subtitles are refreshed afterwards whether or not a user is stored.
     */
    public void updateUserInfo(){
        User user = toaster.appContext.getUserInfo();
        if(user != null){

            File headFile = new File(toaster.appContext.getString("UserHeadPic"));
            if(headFile.exists()) {
                headImage.setImageURI(Uri.fromFile(headFile));
            }else
                ImageLoader.loadImage(getContext(), user.getHeadUrl(), headImage);
            nickNameText.setText(user.getNickname());
        }

        refreshMenuValues();
    }

    public void fetchUserStatus(){
        // A detached fragment has no context, so this returns before the request and before the
        // timestamp is stamped.
        if(getContext() == null)
            return;

        // Stamps the fetch time, current millis minus the stored "shijiancha" value, under
        // "refreshMine", the key onResume passes to allowByInterval.
        toaster.appContext.putLong("refreshMine", System.currentTimeMillis() - toaster.appContext.getLong("shijiancha"));
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance(getContext()).get(3,"https://api.dragon-game.example/game/api/v1/public/users/status/new", params,  new NetCallbacks.Callback(){
            @Override
            public void onSuccess(String data) {
                Logger.log(data);
                JSONObject jsonObject = null;
                try {
                    // Unparseable data leaves jsonObject null, so nothing updates. onFail and
                    // onNetError are empty, so after any failure the screen keeps its previous
                    // values.
                    jsonObject = new JSONObject(data);
                }catch (Exception e){
                }
                if(jsonObject != null){
                    double progress = jsonObject.optDouble("bdProgress", 0);
                    int calcPower = jsonObject.optInt("calcPower", 0);
                    int treasureNum = jsonObject.optInt("treasureNum", 0);
                    double klbc = jsonObject.optDouble("klbc", 0);

                    // never show a smaller progress than already shown
                    if(progress > AppContext.instance.ratio){
                        // The ratio lives on the app-wide AppContext instance and outlives this
                        // fragment, e.g. shown 0.12 then served 0.10 still displays 0.12.
                        AppContext.instance.ratio = progress;
                    }else{
                        progress = AppContext.instance.ratio;
                    }

                    // With no fallback, a missing key yields NaN. Every comparison with NaN is
                    // false, so the wallet row then keeps the stored balance.
                    double balance = jsonObject.optDouble("balance");

                    // setText resets the label before the percent is appended, so repeated fetches
                    // do not pile up text.
                    progressText.setText("必得永久分红龙:");
                    // progress is scaled by 100 for the percent text. The bar takes the int cast,
                    // which truncates: 0.129 becomes "12.9…%" in the text but 12 on the bar.
                    SpannableString ssp = new SpannableString(NumberFormatUtil.getInstance().formatThreeDecimalsTruncated(progress * 100) + "%");
                    ssp.setSpan(new RelativeSizeSpan(1.1f), 0, ssp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressText.append(ssp);
                    progressBar.setProgress((int)(progress * 100));

                    boolean hasMail = jsonObject.optBoolean("mailFlag");
                    String info = hasMail ? "redpoint" : "";

                    User user = toaster.appContext.getUserInfo();
                    // With no stored user there is no menu to update.
                    if(user == null)
                        return;

                    // Each counter is raised only when the server reports more than is stored, so
                    // this response can never lower them.
                    if(user.getCalcPower() < calcPower){
                        user.setCalcPower(calcPower);
                    }

                    if(user.getTreasureNum() < treasureNum){
                        user.setTreasureNum(treasureNum);
                    }

                    if(user.getKlbc() < klbc){
                        user.setKlbc(klbc);
                    }

                    // Saved before the row loop, and saved again inside the loop when the balance
                    // rises.
                    toaster.appContext.setUser(user);

                    for(MineItem mineItem : items){
                        if(mineItem.getType() == 11){
                            mineItem.setSubtitle(info);
                        }else if(mineItem.getType() == 12){

                            // A balance rise is subtracted from outCash and the result is floored
                            // at 0. For example, stored 1.00, outCash 0.50 and server 1.30 leave
                            // 0.20. A rise of 0.80 instead gives 0, and auth 1 then becomes 10.
                            if(user.getBalance() < balance){
                                double newOutCash = user.getOutCash() - (balance - user.getBalance());
                                if(newOutCash < 0){
                                    newOutCash = 0;
                                }
                                if(newOutCash == 0 && user.getAuth() == 1){
                                    user.setAuth(10);
                                }
                                user.setOutCash(newOutCash);
                                user.setBalance(balance);
                                mineItem.setAmount(balance);
                                toaster.appContext.setUser(user);
                            }else {
                                mineItem.setAmount(user.getBalance());
                            }
                            // Resets the wallet subtitle to the placeholder; the formatted balance
                            // comes back on the next refreshMenuValues.
                            mineItem.setSubtitle("¥0.00");
                        }else if(mineItem.getType() == 20){
                            mineItem.setSubtitle(String.valueOf(user.getCalcPower()));
                        }else if(mineItem.getType() == 21) {
                            mineItem.setSubtitle(String.valueOf(user.getTreasureNum()));
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {

            }

            @Override
            public void onNetError(String exception) {

            }
        });
    }

    /**
     * Returns without rebuilding when there are no rows yet. A rebuild passes false, so it reuses
     * the adapter and its click handler.
     */
    public void checkCalcPowerItem(){
        boolean contains = false;
        if(items == null || items.size() == 0)
            return;
        for(MineItem mineItem : items){
            if(mineItem.getType() == 20) {
                contains = true;
                break;
            }
        }
        if(!contains){
            buildMenu(false);
        }
    }

    /**
     * Recomputes subtitles from the stored user for the row types it knows, then redraws. Types
     * not handled here, such as 11, keep their current subtitle.
     */
    public void refreshMenuValues(){
        if(adapter == null)
            return;
        User user = toaster.appContext.getUserInfo();
        for(MineItem mineItem : items){
            if(mineItem.getType() == 12){
                mineItem.setSubtitle("¥" + NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(user.getBalance()));
                mineItem.setAmount(user.getBalance());
            }else if(mineItem.getType() == 14){
                String auth = "未实名";
                // Checked in order: auth 1 or any positive outCash wins over auth 10, so auth 10
                // with outCash 0.2 still shows the first label.
                if(user.getAuth() == 1 || user.getOutCash() > 0){
                    auth = "已实名";
                }else if(user.getAuth() == 10){
                    auth = "等待提现";
                }
                mineItem.setSubtitle(auth);
            }else if(mineItem.getType() == 15){
                String phone = "";
                if(!AppUtil.isNullOrNullText(user.getMobile())) {
                    try {
                        phone = user.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    }catch (Exception e){
                        phone = user.getMobile();
                    }
                }
                mineItem.setSubtitle(AppUtil.isNullOrNullText(user.getMobile()) ? "未绑定" : phone);
            }else if(mineItem.getType() == 20){
                mineItem.setSubtitle(String.valueOf(user.getCalcPower()));
            }else if(mineItem.getType() == 21) {
                mineItem.setSubtitle(String.valueOf(user.getTreasureNum()));
            }else if(mineItem.getType() == 22){
                String zhanghao = "";
                if(!AppUtil.isNullOrNullText(user.getAlipayAccount())) {
                    if(AppUtil.isNumeric(user.getAlipayAccount())) {
                        try {
                            // zhanghao starts empty, so += here acts as a plain assignment, using
                            // the same masking rules as buildMenu.
                            zhanghao += user.getAlipayAccount().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                        }catch (Exception e){
                            zhanghao += user.getAlipayAccount();
                        }
                    }else{
                        if(user.getAlipayAccount().indexOf("@") != -1) {
                            try {
                                zhanghao += user.getAlipayAccount().replaceAll("(\\w+)\\w{2}(@.+)", "$1**$2");
                            }catch (Exception e){
                                zhanghao += user.getAlipayAccount();
                            }
                        }else{
                            zhanghao += user.getAlipayAccount();
                        }
                    }
                }
                // An unbound account gives an empty subtitle here, while buildMenu shows "未绑定" for
                // the same case.
                mineItem.setSubtitle(zhanghao);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(resumed){
            // 5 * 60 * 1000 is 300000 ms measured against the "refreshMine" stamp. When that
            // interval is due the fetch runs and restamps the time; otherwise the screen only
            // redraws from stored data.
            boolean refreshDue = AppUtil.allowByInterval(toaster, "refreshMine", 5 * 60 * 1000);
            if(refreshDue){
                fetchUserStatus();
            }else{
                updateUserInfo();
            }
        }
        // Set after the check, so only later resumes take the branch above.
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The avatar and the nickname block share one case, and both open the profile screen with
        // the same analytics event.
        switch (v.getId()){
            case R.id.img_head:
            case R.id.ll_nickinfo://个人信息
                MobclickAgent.onEvent(getContext(), "me_grtx");
                intent = new Intent(getContext(), PersonalActivity.class);
                break;
            case R.id.tv_id_copy:
                MobclickAgent.onEvent(getContext(), "me_fzyqm");
                // Copies the invite code from the same stored key shown in the header and confirms
                // with a toast, leaving intent null.
                AppUtil.copyToClipboard(getContext(), toaster.appContext.getString("UserInviteCode"));
                toaster.showToast("复制成功");
                break;
            case R.id.rl_right:
                MobclickAgent.onEvent(getContext(), "me_fhljd");
                intent = new Intent(getContext(), FHLMustgetActivity.class);
                break;
        }

        if(intent != null){
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        fetchUserStatus();
        // The spinner stops after a fixed 500 ms through toaster.handler, whether or not the
        // network response has arrived.
        toaster.handler.postDelayed(() ->stopRefreshing(),500);
    }

    private void stopRefreshing(){
        refreshLayout.setRefreshing(false);
    }
}
