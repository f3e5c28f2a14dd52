/*
 * Shows the signed-in user's invite and team-income screen. It fills the view from one JSON reply
 * fetched by loadInviteInfo and routes taps to detail pages, dialogs and web pages. initView must
 * bind every view first, because the network callback writes straight into those widgets. The
 * callback then copies the reply into the numeric fields, and updateViews draws them with count-up
 * animations. Those fields also feed the click handlers, for example the invite counts passed to
 * InviteRecordActivity. A reload is started by pull-to-refresh, and by a later resume once the
 * stored "refreshIncome" time allows it.
 */
package com.fenlavia.qmykl.ui.income;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavia.qmykl.ActXHJ;
import com.fenlavia.qmykl.AllIncomeDetail;
import com.fenlavia.qmykl.InputInviteCodeActivity;
import com.fenlavia.qmykl.InviteRecordActivity;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base2.BaseFragment;
import com.fenlavia.qmykl.bean.RefererInfo;
import com.fenlavia.qmykl.dialog.MasterInfoDialog;
import com.fenlavia.qmykl.dialog.MessageDialog;
import com.fenlavia.qmykl.dialog.ShareDialog;
import com.fenlavia.qmykl.dialog.ShareDialog2;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.ChineseNumber;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.GlobalConfig;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.TextAnimUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IncomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_klddincome;
    }

    @Override
    protected void initView(View view) {
        // Only the counts are reset, so a rebuilt view shows zero invites until the next reply.
        // The money fields keep whatever the fragment instance last held.
        invalidFansCount = 0;
        invalidIncome = 0;
        invitecount = 0;
        //增加加载数据的提示图标
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // This fragment is its own refresh listener, so a pull goes to onRefresh.
        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);
        //我的裂变
        tv_invitecount = view.findViewById(R.id.tv_invitecount);
        recyclerView_invite = view.findViewById(R.id.recyclerView_invite);
        // Three columns, which matches the at-most-three avatars that onSuccess puts in headList.
        recyclerView_invite.setLayoutManager(new GridLayoutManager(getContext(), 3));
        tv_invite = view.findViewById(R.id.tv_invite);
        invitemsg = view.findViewById(R.id.ll_info);
        tv_info1 = view.findViewById(R.id.tv_info1);

        tv_income_currentstep = view.findViewById(R.id.tv_income_currentstep);
        tv_income_currentstep_tag = view.findViewById(R.id.tv_income_currentstep_tag);
        tv_income_otherstep = view.findViewById(R.id.tv_income_otherstep);
        tv_income_otherstep_tag = view.findViewById(R.id.tv_income_otherstep_tag);

        progress_fenhonglong = view.findViewById(R.id.progress_fenhonglong);
        progress_fenhonglong.setProgress(0);
        mTvHasUnlockInfo = view.findViewById(R.id.tv_hasunlockinfo);

        layout_today = view.findViewById(R.id.layout_today);

        mViewLine = view.findViewById(R.id.view_line);

        tv_total_income = layout_today.findViewById(R.id.tv_total_income);
        tv_income_velocity = layout_today.findViewById(R.id.tv_income_velocity);
        tv_tudi_income = layout_today.findViewById(R.id.tv_tudi_income);
        tv_tusun_income = layout_today.findViewById(R.id.tv_tusun_income);
        tv_open = layout_today.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.VISIBLE);

        mLayoutYesToday = view.findViewById(R.id.layout_yestoday);

        tv_ytot_total_income = mLayoutYesToday.findViewById(R.id.tv_total_income);
        tv_ytot_income_velocity = mLayoutYesToday.findViewById(R.id.tv_income_velocity);
        tv_ytot_tudi_income = mLayoutYesToday.findViewById(R.id.tv_tudi_income);
        tv_ytot_tusun_income = mLayoutYesToday.findViewById(R.id.tv_tusun_income);
        tv_ytot_tag_haoyou = mLayoutYesToday.findViewById(R.id.tv_tag_haoyou);
        tv_ytot_tag_haoyou.setText("昨日收入");
        // The yesterday block and its divider follow the isOpen field. If the fragment instance
        // survives a view rebuild, the last expand state is restored, with the same label and
        // arrow logic as the tv_open click case.
        mViewLine.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        mLayoutYesToday.setVisibility(isOpen ? View.VISIBLE : View.GONE);

        tv_open.setText(isOpen ? "收起" : "展开");
        Drawable drawable = isOpen ? getResources().getDrawable(R.mipmap.high_close) : getResources().getDrawable(R.mipmap.high_open);
        tv_open.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        img_head_shifu = view.findViewById(R.id.img_head_shifu);
        img_tuia = view.findViewById(R.id.img_tuia);
        img_tuia.setVisibility(View.GONE);
        tv_contact = view.findViewById(R.id.tv_contact);
        // Stays disabled until a reply has been parsed, so a tap cannot act before referer is
        // known. onSuccess enables it.
        tv_contact.setEnabled(false);
        tv_inviteincome = view.findViewById(R.id.tv_inviteincome);

        // The stage block's click reaches onClick, but no case there matches it, so a tap does
        // nothing.
        view.findViewById(R.id.ll_jieduan).setOnClickListener(this);
        bindClickListeners(view);

        tv_invitecount.setText(String.valueOf(invitecount));
        invitemsg.setVisibility(View.GONE);
        invitemsg.setOnClickListener(this);

        laxin_banner = view.findViewById(R.id.img_banner);
        laxin_banner.setVisibility(View.GONE);
        // The banner appears only when a "laxin_pic" address is stored. Its height keeps a 23:4
        // width-to-height ratio of the content width. For example, with a 1080 px screen and
        // dpToPx(24f) giving 72, the height is (1080 - 72) * 4 / 23 = 175 px.
        if (!AppUtil.isNullOrNullText(toaster.appContext.getString("laxin_pic"))) {
            laxin_banner.setVisibility(View.VISIBLE);
            int screenWidth = DisplayUtil.getScreenWidth(context);
            int contentPadding = DisplayUtil.dpToPx(24f);
            laxin_banner.getLayoutParams().height = (int) ((screenWidth - contentPadding) * 4.0f / 23.0f);
            ImageLoader.loadImage(context, toaster.appContext.getString("laxin_pic"), laxin_banner);
            laxin_banner.setOnClickListener(this);
        }

        // The adapter keeps this exact list object. onSuccess clears and refills it in place and
        // then calls notifyDataSetChanged, so headList must never be reassigned.
        headAdapter = new HeadAdapter(getContext(), headList);
        recyclerView_invite.setAdapter(headAdapter);
        headAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                MobclickAgent.onEvent(getContext(), "qst_friends");
                // Any avatar tap opens the invite record, the same as tapping ll_invite, with the
                // three counts from the last reply.
                InviteRecordActivity.start(getContext(), invitecount, invitecount2, invitecount_lock);
            }
        });
        // The dialog check runs before the first load, so it does not depend on the network reply.
        showDialogIfNeeded();
        loadInviteInfo();
    }

    /**
     * Shows ShareDialog at most once per GlobalConfig.cachedPath value, and only while the stored
     * "tab_index" is 2. The flag is written before showing, so a dialog that is dismissed still
     * counts as shown.
     */
    private void showDialogIfNeeded() {
        if (toaster.appContext.getInt("tab_index") == 2 && !toaster.appContext.getBoolean("show_fhldialog" + GlobalConfig.cachedPath)) {
            toaster.appContext.putBoolean("show_fhldialog" + GlobalConfig.cachedPath, true);
            new ShareDialog(getContext()).show();
        }
    }

    /**
     * Each target sends its click to this fragment's onClick, where a switch on the view id picks
     * the action.
     */
    private void bindClickListeners(View view) {
        view.findViewById(R.id.tv_playrule).setOnClickListener(this);
        view.findViewById(R.id.ll_invite).setOnClickListener(this);
        view.findViewById(R.id.tv_playrule).setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_open.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        tv_income_currentstep.setOnClickListener(this);
        tv_income_otherstep.setOnClickListener(this);
        tv_total_income.setOnClickListener(this);
        tv_tudi_income.setOnClickListener(this);
        tv_tusun_income.setOnClickListener(this);

        tv_ytot_total_income.setOnClickListener(this);
        tv_ytot_tudi_income.setOnClickListener(this);
        tv_ytot_tusun_income.setOnClickListener(this);

        tv_income_currentstep_tag.setOnClickListener(this);
        tv_income_otherstep_tag.setOnClickListener(this);
    }
    /**
     * The adapter and the avatar addresses it displays. Both are filled on the main thread by
     * initView and onSuccess.
     */
    HeadAdapter headAdapter;
    List<String> headList = new ArrayList<>();

    /**
     * 好友头像列表
     */
    private class HeadAdapter extends HeaderFooterAdapter<String> {

        public HeadAdapter(Context context, List<String> mdatas) {
            super(context, R.layout.item_tudi, mdatas);
        }

        /**
         * Each avatar after the first is pulled left by position times dpToPx(5f), so the heads
         * overlap. For example, at position 2 with dpToPx(5f) = 15 the margin is -30 px, and
         * position 0 gets 0.
         */
        @Override
        public void convert(CommonViewHolder holder, String picUrl, int position) {
            View root = holder.getView(R.id.root);
            ImageView headImage = (ImageView) holder.getView(R.id.imgHead);
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams)root.getLayoutParams());
            // 根据 item 的位置来设置边距
            if(layoutParams!=null){
                if (position>0){
                    layoutParams.leftMargin = -position * DisplayUtil.dpToPx(5f);
                }else {
                    layoutParams.leftMargin =   -DisplayUtil.dpToPx(0f);
                }
            }
            // Views are recycled, so the margin is reset here for position 0 as well, rather than
            // kept from a previous binding.
            ImageLoader.loadImage(context, picUrl, headImage);
        }

    }
    /**
     * The spinner is stopped after a fixed 600 ms whether or not the request has finished.
     * Failures have empty callbacks, so this timer is what ends the refresh gesture.
     */
    @Override
    public void onRefresh() {
        loadInviteInfo();
        toaster.handler.postDelayed(this::stopRefreshing, 600L);
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Values from the last parsed reply, which are 0 before any. org.json optDouble returns NaN
     * for a missing key, so a field whose key was absent holds NaN until the next reply.
     */
    private double activeBonus1 = 0, activeBonus2 = 0, allActiveBonus = 0, rate = 0;
    private double accActiveBonus = 0;
    private double stageProgress = 0;
    private double rmb = 0;
    /**
     * Used as the stage tag text until a reply with stageInfo rebuilds it from the stage id.
     */
    String stepTitle = "第一阶段目标";
    private double allYstdActiveBonus = 0, ystdRate = 0, ystdActiveBonus1 = 0, ystdActiveBonus2 = 0;

    /**
     * Both are passed unchanged, together with invitecount, to InviteRecordActivity.
     */
    int invitecount2;
    int invitecount_lock;
    int invitecount = 0;
    int invalidFansCount;
    double invalidIncome = 0;

    /**
     * Does nothing while the fragment is detached, because getContext() is null then and the HTTP
     * client needs a context.
     */
    public void loadInviteInfo() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The time is stored before the request is sent, so onResume's interval gate counts from
        // this attempt even if the request fails. The stored "shijiancha" value is subtracted from
        // the device clock.
        toaster.appContext.putLong("refreshIncome", System.currentTimeMillis() - toaster.appContext.getLong("shijiancha"));
        HashMap<String, String> postParams = new HashMap<>();
        // Sends an empty parameter map. Only onSuccess changes state; onFail and onNetError leave
        // the screen and fields as they were.
        HttpClient.getInstance(context).get(3,
                "https://api.service.example/game/api/v1/public/users/invite/info/new", postParams, new NetCallbacks.Callback() {


            @Override
            public void onSuccess(String string) {
                // A reply that comes back after the fragment was detached has no screen to fill.
                if (getContext() == null) {
                    return;
                }

                Logger.log("QST_INFO:" + string);
                JSONObject dataobj = null;
                // Unparseable text is dropped: the fields and the screen stay as they were, and it
                // does not enable the contact button.
                try {
                    dataobj = new JSONObject(string);
                } catch (Exception e) {
                    return;
                }
                if (dataobj != null) {
                    activeBonus1 = dataobj.optDouble("activeBonus1");
                    activeBonus2 = dataobj.optDouble("activeBonus2");
                    allActiveBonus = dataobj.optDouble("allActiveBonus");

                    allYstdActiveBonus = dataobj.optDouble("allYstdActiveBonus");
                    ystdActiveBonus1 = dataobj.optDouble("ystdActiveBonus1");
                    ystdActiveBonus2 = dataobj.optDouble("ystdActiveBonus2");

                    accActiveBonus = dataobj.optDouble("accActiveBonus");
                    //进度
                    double progress = dataobj.optDouble("stageProgress");
                    stageProgress = progress * 100;
                    if (stageProgress >= 100) {
                        stageProgress = 100;
                    }
                    progress_fenhonglong.setProgress((int) stageProgress);
                    // Without stageInfo, rmb and stepTitle keep their earlier values.
                    if (dataobj.optJSONObject("stageInfo") != null) {
                        JSONObject stageInfo = dataobj.optJSONObject("stageInfo");

                        rmb = stageInfo.optDouble("rmb");
                        int id = stageInfo.optInt("id");
                        stepTitle = "第" + ChineseNumber.toChinese(id) + "阶段";
                    }
                    invitecount = dataobj.optInt("inviteNum");

                    invitecount2 = dataobj.optInt("inviteNum2");
                    invitecount_lock = dataobj.optInt("lockInviteNum");
                    // The presence of "referer" alone picks the branch. The referer object itself
                    // is parsed from "refererInfo".
                    if (dataobj.has("referer")) {
                        String refererInviteNum = dataobj.optString("refererInviteNum");
                        dataobj.optDouble("refererActiveBonus");
                        double refererAccActiveBonus = dataobj.optDouble("refererAccActiveBonus");
                        tv_contact.setText("联系Ta");
                        tv_inviteincome.setText("HI，有问题你就联系我吧~");

                        // A parse failure is swallowed, and referer keeps whatever it held before.
                        // The tv_contact click uses that field, not the button text, to decide
                        // between the info dialog and the invite-code screen.
                        try {
                            referer = new Gson().fromJson(dataobj.getString("refererInfo"), RefererInfo.class);
                        } catch (Exception e) {
                        }
                        if (referer != null) {
                            ImageLoader.loadImage(getContext(), referer.headPic, img_head_shifu);
                            // Only with privacyOpen is the greeting replaced by the nickname, at
                            // 1.4x size in dark text. It is followed by the invite count and the
                            // total income, formatted by formatTwoDecimalsTruncated, in orange.
                            // Otherwise the greeting set above stays.
                            if (referer.privacyOpen) {
                                tv_inviteincome.setText("");
                                SpannableString spannableString = new SpannableString(referer.nickname);
                                spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_43434D)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_inviteincome.append(spannableString);
                                tv_inviteincome.append("\n他邀请了" + refererInviteNum + "人,累计收入");
                                SpannableString rmbStr = new SpannableString(
                                        NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(refererAccActiveBonus) + "元");
                                rmbStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6829)), 0, rmbStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_inviteincome.append(rmbStr);
                            }
                        }
                    } else {
                        // Shows the invite-code entry label and the default avatar.
                        tv_contact.setText("填写邀请码");
                        tv_inviteincome.setText("");
                        img_head_shifu.setImageResource(R.mipmap.shifu_default);
                    }

                    invalidFansCount = dataobj.optInt("invalidInviteNum");
                    invalidIncome = dataobj.optDouble("invalidActiveBonus");
                    rate = dataobj.optDouble("rate");
                    ystdRate = dataobj.optDouble("ystdRate");
                    // The list is emptied before parsing. A missing or malformed "headPics", or
                    // fewer than three entries, leaves no avatars. Longer lists are cut to their
                    // first three, so five addresses show the first three.
                    headList.clear();
                    try {
                        List<String> headPics = new Gson().fromJson(dataobj.getString("headPics"), new TypeToken<List<String>>() {
                        }.getType());
                        if (headPics.size()>=3){
                            headList.addAll(headPics.subList(0,3));
                        }
                    } catch (Exception e) {
                    }
                    headAdapter.notifyDataSetChanged();
                }
                // Reached for any parsed reply, including one without a referer, so the button
                // then works in either mode.
                tv_contact.setEnabled(true);
                updateViews();
            }

            @Override
            public void onFail(int code, String resp) {
            }

            @Override
            public void onNetError(String info) {
            }

        });
    }

    /**
     * Redraws everything from the fields. Each number counts up from 0 on every call, so each
     * refresh replays the animations.
     */
    private void updateViews() {
        TextAnimUtil.animateInteger(tv_invitecount, 0, invitecount);
        TextAnimUtil.animateFloat(tv_income_currentstep, 0.f, (float) accActiveBonus, 2);
        TextAnimUtil.animateFloat(tv_income_otherstep, 0.f, (float) rmb, 2);

        TextAnimUtil.animateFloat(tv_total_income, 0.f, (float) allActiveBonus, 2);
        TextAnimUtil.animateFloat(tv_tudi_income, 0.f, (float) activeBonus1, 2);
        TextAnimUtil.animateFloat(tv_tusun_income, 0.f, (float) activeBonus2, 2);

        TextAnimUtil.animateFloat(tv_ytot_total_income, 0.f, (float) allYstdActiveBonus, 2);
        TextAnimUtil.animateFloat(tv_ytot_tudi_income, 0.f, (float) ystdActiveBonus1, 2);
        TextAnimUtil.animateFloat(tv_ytot_tusun_income, 0.f, (float) ystdActiveBonus2, 2);

        // The tag is rebuilt from stepTitle each time, and the orange rate text is appended after
        // it.
        tv_income_otherstep_tag.setText(stepTitle);
        SpannableString rateText = new SpannableString("x" + NumberFormatUtil.getInstance().formatOneDecimalOrZero(rate) + "倍加速");
        rateText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6829)), 0, rateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_income_otherstep_tag.append(rateText);

        mTvHasUnlockInfo.setText("已解锁");
        // Uses stageProgress, which is already capped at 100, so the text cannot show more than
        // the bar.
        SpannableString progressText = new SpannableString(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(stageProgress) + "%");
        progressText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6829)), 0, progressText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvHasUnlockInfo.append(progressText);
        mTvHasUnlockInfo.append("，解锁后次日凌晨总收入将存入钱包");

        //缓存值
        toaster.appContext.putInt("hasnotRealnamefansCount", invalidFansCount);
        toaster.appContext.putFloat("hasnotRealnameIncome", (float) invalidIncome);

        tv_income_velocity.setText(NumberFormatUtil.getInstance().formatOneDecimalOrZero(rate) + "倍加速");
        tv_ytot_income_velocity.setText(NumberFormatUtil.getInstance().formatOneDecimalOrZero(ystdRate) + "倍加速");

        // The image is shown only when a non-empty gif list and a "tuia_url" are both stored. A
        // random gif is picked on each call. When the stored channel equals the literal checked
        // below, the "version_vivo" flag must also be "true". Nothing here hides the image again
        // once it is shown.
        String url = toaster.appContext.getString("tuia_url");
        ArrayList<String> gifUrls = (ArrayList<String>) (toaster.appContext.getSerializable("tuia_gifs"));
        if (gifUrls != null && gifUrls.size() > 0 && !AppUtil.isNullOrNullText(url)) {
            boolean canShow = true;
            if ("vivo".equals(toaster.appContext.getString("channel"))) {
                if (!"true".equals(toaster.appContext.getString("version_vivo"))) {
                    canShow = false;
                }
            }
            if (canShow) {
                img_tuia.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, gifUrls.get(random.nextInt(gifUrls.size())), img_tuia);
                img_tuia.setOnClickListener(this);
            }
        }
    }

    ImageView img_head_shifu;
    ImageView img_tuia;
    TextView tv_invitecount;
    RecyclerView recyclerView_invite;
    TextView tv_invite;
    View invitemsg;
    TextView tv_info1;
    TextView tv_contact;
    TextView tv_inviteincome;
    RefererInfo referer;
    SwipeRefreshLayout refreshLayout;

    TextView tv_income_currentstep;
    TextView tv_income_currentstep_tag;
    TextView tv_income_otherstep;
    TextView tv_income_otherstep_tag;
    ImageView laxin_banner;

    View layout_today;

    TextView tv_total_income;
    TextView tv_income_velocity;
    TextView tv_tudi_income;
    TextView tv_tusun_income;

    TextView tv_open;

    View mViewLine;

    TextView tv_ytot_total_income;
    TextView tv_ytot_income_velocity;
    TextView tv_ytot_tudi_income;
    TextView tv_ytot_tusun_income;
    TextView tv_ytot_tag_haoyou;

    TextView mTvHasUnlockInfo;
    ProgressBar progress_fenhonglong;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_banner:
                // The token is added with "&" when the address already has a query and with "?"
                // otherwise. For example, "p?a=1" becomes "p?a=1&token=T" and "p" becomes
                // "p?token=T".
                if (!AppUtil.isNullOrNullText(toaster.appContext.getString("laxin_url"))) {
                    //前往拉新页
                    String token = toaster.appContext.getString("kldd_token");
                    String url = "" + toaster.appContext.getString("laxin_url");
                    url += url.indexOf("?") != -1 ? "&token=" + token : "?token=" + token;
                    ActXHJ.startWithTitle(context, url, "");
                }
                break;
            case R.id.img_tuia:
                // The stored invite code is added as "code" by the same "?"/"&" rule. Any
                // exception while building or starting, such as a missing address, is swallowed,
                // and nothing opens.
                try {
                    String url = toaster.appContext.getString("tuia_url");
                    url += url.contains("?") ? "&code=" + toaster.appContext.getString("UserInviteCode") : "?code=" + toaster.appContext.getString("UserInviteCode");
                    Intent intent = new Intent(getContext(), ActXHJ.class);
                    intent.putExtra("title", "广告");
                    intent.putExtra("loadurl", url);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.tv_playrule:
                MobclickAgent.onEvent(getContext(), "qst_wfgz");
                // The current time is added as "t" so each visit asks for a fresh copy of the
                // rules page.
                startActivity(new Intent(getContext(), ActXHJ.class).putExtra("title", "玩法规则").putExtra("loadurl", "http://cdn.service.example/gxsy2.html?t=" + System.currentTimeMillis()));
                break;
            case R.id.tv_open:
                // Toggles the yesterday block, its divider, the label and the arrow, the same way
                // initView sets them. It also logs an analytics event for the new state.
                isOpen = !isOpen;
                mViewLine.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                mLayoutYesToday.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                tv_open.setText(isOpen ? "收起" : "展开");
                Drawable drawable = isOpen ? getResources().getDrawable(R.mipmap.high_close) : getResources().getDrawable(R.mipmap.high_open);
                tv_open.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                MobclickAgent.onEvent(getContext(), isOpen ? "qst_jrsr_zk" : "qst_jrsr_gb");
                break;
            case R.id.tv_contact:
                MobclickAgent.onEvent(getContext(), "qst_wdyqr_lxta");
                // Chooses by the parsed referer object. A user whose reply had a referer that
                // failed to parse is sent to the invite-code screen.
                if (referer != null) {
                    new MasterInfoDialog(getContext(), referer).show();
                } else {
                    Intent intent = new Intent(getContext(), InputInviteCodeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_invite:
                MobclickAgent.onEvent(getContext(), "qst_friends");
                InviteRecordActivity.start(getContext(), invitecount, invitecount2, invitecount_lock);
                break;
            case R.id.tv_invite:
            case R.id.ll_info:
                MobclickAgent.onEvent(getContext(), "qst_yqhy");
                new ShareDialog2(getContext()).show();
                break;
            // Every today figure and both stage figures open the same income-detail page. The
            // yesterday figures have listeners too, but no case here matches them.
            case R.id.tv_income_otherstep:
            case R.id.tv_income_currentstep:
            case R.id.tv_total_income:
            case R.id.tv_tudi_income:
            case R.id.tv_tusun_income:
                Intent intent = new Intent(getContext(), AllIncomeDetail.class);
                startActivity(intent);
                break;
            case R.id.tv_income_otherstep_tag:
            case R.id.tv_income_currentstep_tag:
                String title = "当前总收益说明";
                String content = "团队收益来源于好友活跃收益，好友活跃收益根据直邀好友、扩散好友的<b>活跃时长、看视频贡献比例、邀请好友</b>数等因素综合计算，直邀好友、扩散好友越多，每天坐享活跃收益越多。" +
                        "<br>1个直邀好友=2个扩散好友";
                // The default title and content explain the current total. They are replaced by
                // the stage explanation when the stage tag was tapped. Each tag logs its own
                // analytics event, and the content carries inline b and br tags.
                if (R.id.tv_income_otherstep_tag == v.getId()) {
                    title = "阶段目标说明";
                    content = "1、阶段目标达成后，次日资金将划入钱包，可提现。" +
                            "<br>2、所处的阶段越高，额外倍率收益越多，" +
                            "<br>当前收益=（直邀好友活跃+扩散好友活跃）*阶段倍率。";
                    MobclickAgent.onEvent(getContext(), "qst_jdsm");
                } else {
                    MobclickAgent.onEvent(getContext(), "qst_dqjd");
                }
                new MessageDialog(getContext(), title, content).show();
                break;
        }
    }
    View mLayoutYesToday;
    /**
     * Starts false, so the yesterday section is collapsed at first.
     */
    boolean isOpen;

    /**
     * Skips the first resume, because initView already started a load.
     */
    private boolean resumedOnce;

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reload only when AppUtil.allowByInterval passes for the "refreshIncome"
        // time stamped in loadInviteInfo. The window is 60 * 1000 * 5 = 300000 ms, which is five
        // minutes.
        if (resumedOnce && AppUtil.allowByInterval(toaster, "refreshIncome", 60 * 1000 * 5)) {
            loadInviteInfo();
        }
        resumedOnce = true;
    }
}
