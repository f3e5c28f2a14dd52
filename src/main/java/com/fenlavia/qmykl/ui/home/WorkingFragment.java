/*
 * Runs a task screen with three parts: a header showing the user's klbc balance, an optional
 * single row of banners, and two task lists that one GET request fills (list1 as daily tasks,
 * list2 as ad-business tasks). A tap on a row either asks the server for the award or runs the
 * task's action, such as posting an event, opening an activity, playing a reward video, starting a
 * download or opening a URL page. Those actions then report completion through finishTask. The
 * server's reply to finish or award replaces the matching row through updateItem. After each
 * non-empty ad list load, an auto-finish pass walks that list one request at a time, and a
 * one-second Timer counts down the limit times shown on visible rows. The field currentItem is
 * shared state: the click listener sets it, startTask, finishTask and receiveAward read it, and
 * the finish and award replies clear it.
 */
package com.fenlavia.qmykl.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.ActXHJ;
import com.fenlavia.qmykl.DailyGetGiftActivity;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.WorkingAdapter;
import com.fenlavia.qmykl.adapter.WorkingBannerAdapter;
import com.fenlavia.qmykl.appupdate.DownloadService;
import com.fenlavia.qmykl.base2.BaseFragment;
import com.fenlavia.qmykl.bean.WorkingBannerBean;
import com.fenlavia.qmykl.bean.WorkingItemBean;
import com.fenlavia.qmykl.dialog.CoinRewardDialog;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawKlbcActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.ClickUtils;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.RewardAdManager;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.MyScrollView;
import com.fenlavia.xianwan.helper.AdPageLauncher;
import com.fenlavia.xianwan.helper.XWADPageConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As the swipe layout's refresh listener, onRefresh reloads both lists, and every reply path of
 * loadWorkingData stops the spinner again.
 */
public class WorkingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The header view has only one parent at a time. The scroll listener moves it between stubTop,
     * used at the top of the scroll, and stubFloating, used once the content is scrolled, removing
     * it from one before adding it to the other.
     */
    RelativeLayout stubTop;
    RelativeLayout stubFloating;
    MyScrollView scrollView;
    TextView excText;
    RecyclerView bannerList;
    RecyclerView dailyTaskList;
    RecyclerView adBusinessList;
    SwipeRefreshLayout refreshLayout;
    View dailyTaskContainer;
    View adBusinessContainer;

    View headerView;
    View topBar;
    TextView klbcText;
    TextView klbcTagText;
    int headerHeight = 0;
    int stubHeight = 0;
    /**
     * The adapters were built on these same list objects, so the lists are cleared and refilled in
     * place and never reassigned. Every edit must be followed by a notify call on the matching
     * adapter for the rows to change.
     */
    List<WorkingItemBean> dailyTasks;
    List<WorkingItemBean> adBusinesses;
    WorkingAdapter dailyTaskAdapter;
    WorkingAdapter adBusinessAdapter;
    /**
     * startCountdown cancels any earlier pair before creating a new one, so at most one countdown
     * Timer runs.
     */
    Timer countdownTimer;
    TimerTask countdownTask;
    /**
     * Both adapters share this listener. A classify 2 row with limitTime above 0 is ignored while
     * it counts down. State 2 asks for the award, and state 3 reruns only a classify 2 task whose
     * userNum is still below num. Any other state runs the task's action.
     */
    BaseListAdapter.OnItemClickListener itemClickListener = new BaseListAdapter.OnItemClickListener<WorkingItemBean>() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, WorkingItemBean item, int position) {
            // This is set before any check, so even an ignored tap replaces the item that
            // finishTask and receiveAward will later act on.
            currentItem = item;
            if (item.getClassify()==2 && item.getLimitTime()>0){
                return;
            }
            if (item.getState() == 2 || item.getState() == 3) {
                if (item.getState() == 2)
                    receiveAward();
                else if (item.getState() == 3) {
                    // For example, userNum 1 and num 3 means the task can be done again, so the
                    // action runs. With userNum 3 and num 3 the tap does nothing.
                    if (item.getClassify() == 2 && item.getUserNum() < item.getNum()) {
                        handleItemClick(item);
                    }
                }

            } else {
                handleItemClick(item);
            }
        }
    };
    /**
     * This stays false until the first onResume. That first resume comes right after initView has
     * already loaded data, so it skips the balance refresh and the poll.
     */
    private boolean resumed;
    private WorkingItemBean currentItem;
    /**
     * Position in adBusinesses for the one-at-a-time auto-finish pass. It is reset to 0 when a
     * pass starts and when it ends.
     */
    private int autoTagIndex = 0;
    /**
     * Counts the auto-finish passes. A reply from a pass that a newer pass replaced is dropped.
     */
    private int autoTagPass = 0;
    /**
     * The auto-finish pass sets this when it replaces a row without notifying the adapter. The
     * pass then notifies once when it reaches the end of the list, and the flag is cleared.
     */
    private boolean adBusinessChanged = false;
    /**
     * This blocks a second award request while one is pending. All three reply callbacks of
     * receiveAward reset it.
     */
    private boolean awardInProgress = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_working;
    }

    @Override
    protected void initView(View rootView) {
        headerHeight = DisplayUtil.dpToPx(90);
        stubHeight = DisplayUtil.dpToPx(50);
        // The header is inflated with no parent because the scroll listener attaches it by hand to
        // one stub or the other, with an explicit 90dp height.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_workingheader, null);
        topBar = headerView.findViewById(R.id.rl_top);
        klbcText = headerView.findViewById(R.id.tv_klbc);
        klbcTagText = headerView.findViewById(R.id.tv_klbc_tag);
        excText = headerView.findViewById(R.id.tv_exc);
        stubTop = rootView.findViewById(R.id.rl_stub);
        stubFloating = rootView.findViewById(R.id.rl_stub2);

        stubTop.addView(headerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(90)));
        scrollView = rootView.findViewById(R.id.scroll);
        // The rule is y <= 0 puts the header in stubTop, and any other y puts it in stubFloating.
        // For example, scrolling from y 0 to y 5 moves it to the floating stub, and scrolling back
        // to 0 returns it.
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View v, int x, int y, int oldx, int oldy) {
                //浮动加载头部
                if (y <= 0) {
                    if (stubFloating.getChildCount() > 0) {
                        stubFloating.removeAllViews();
                    }
                    if (stubTop.getChildCount() == 0) {
                        stubTop.addView(headerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(90)));
                    }
                } else {
                    if (stubTop.getChildCount() > 0) {
                        stubTop.removeAllViews();
                    }

                    if (stubFloating.getChildCount() == 0) {
                        stubFloating.addView(headerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(90)));
                    }
                }
            }
        });
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);
        dailyTaskList = rootView.findViewById(R.id.recyclerView_daytask);
        adBusinessList = rootView.findViewById(R.id.recyclerView_adbusiness);
        dailyTaskContainer = rootView.findViewById(R.id.ll_daytask);
        adBusinessContainer = rootView.findViewById(R.id.ll_adbusiness);
        // Both task lists refuse vertical scrolling, so the outer scroll view does all scrolling.
        dailyTaskList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adBusinessList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        dailyTasks = new ArrayList<>();
        dailyTaskAdapter = new WorkingAdapter(context, dailyTasks);
        dailyTaskList.setAdapter(dailyTaskAdapter);
        adBusinesses = new ArrayList<>();
        adBusinessAdapter = new WorkingAdapter(context, adBusinesses);
        adBusinessList.setAdapter(adBusinessAdapter);
        bannerList = rootView.findViewById(R.id.recyclerView_banner);
        excText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WithdrawKlbcActivity.class));
            }
        });
        // This fills the balance from the stored user before the network data arrives.
        refreshKlbc();
        dailyTaskAdapter.setOnItemClickListener(itemClickListener);
        adBusinessAdapter.setOnItemClickListener(itemClickListener);
        this.loadWorkingData(true, true);
    }

    /**
     * One GET with classify=0 returns extImgs, list1 and list2 together. The two flags decide only
     * which task lists are applied, while banners are always applied. A fragment without a context
     * returns before sending.
     */
    public void loadWorkingData(boolean loadDailyTasks, boolean loadAdBusiness) {
        if (getContext() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("classify", "0");
        HttpClient.getInstance(context).get(3, "https://api.tasks.example/app-game/api/v1/public/tasks/list", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.logMessage("WORKING_DATA>>", response);
                JSONArray bannerArr = JsonUtil.getJsonArray(response, "extImgs");
                // With banners present the daily section gets no top margin, and without them it
                // gets a 10dp margin. The LayoutParams object is changed in place.
                if (bannerArr != null && bannerArr.length() > 0) {
                    bannerList.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams dailyParams = (LinearLayout.LayoutParams) dailyTaskContainer.getLayoutParams();
                    dailyParams.topMargin = 0;
                    int num = bannerArr.length();
                    List<WorkingBannerBean> banners = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        // An entry that is not an object or lacks "url" is skipped, so banners can
                        // end up shorter than num.
                        try {
                            JSONObject obj = bannerArr.optJSONObject(i);
                            banners.add(new WorkingBannerBean(obj.getString("url"), obj.optInt("type")));
                        } catch (Exception e) {
                        }
                    }
                    // One grid column per banner puts all banners in a single row. For example, 3
                    // banners give 3 columns; with none usable the grid keeps one.
                    bannerList.setLayoutManager(new GridLayoutManager(context, Math.max(1, banners.size())) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    Logger.log("extImgs:" + banners.size());
                    WorkingBannerAdapter adapter = new WorkingBannerAdapter(context, banners);
                    bannerList.setAdapter(adapter);

                } else {
                    bannerList.setVisibility(View.GONE);
                    LinearLayout.LayoutParams dailyParams = (LinearLayout.LayoutParams) dailyTaskContainer.getLayoutParams();
                    dailyParams.topMargin = DisplayUtil.dpToPx(10);
                }
                // These locals shadow the fields of the same name. A Gson failure leaves them
                // null, and a null list is handled the same way as an empty one.
                List<WorkingItemBean> dailyTasks = null;
                try {
                    dailyTasks = new Gson().fromJson(JsonUtil.getString(response, "list1"), new TypeToken<List<WorkingItemBean>>() {
                    }.getType());
                } catch (Exception e) {
                }
                List<WorkingItemBean> adTasks = null;
                try {
                    adTasks = new Gson().fromJson(JsonUtil.getString(response, "list2"), new TypeToken<List<WorkingItemBean>>() {
                    }.getType());
                } catch (Exception e) {
                }
                // When loadDailyTasks is false, the parsed list1 is dropped and the daily section
                // is left as it was.
                if (loadDailyTasks) {
                    if (dailyTasks != null && dailyTasks.size() > 0) {
                        dailyTaskContainer.setVisibility(View.VISIBLE);
                        WorkingFragment.this.dailyTasks.clear();
                        WorkingFragment.this.dailyTasks.addAll(dailyTasks);
                        WorkingFragment.this.dailyTaskAdapter.notifyDataSetChanged();
                    } else {
                        dailyTaskContainer.setVisibility(View.GONE);
                    }
                }
                // An empty or unparsable list2 hides the section but does not clear adBusinesses,
                // so the old rows stay in the list.
                if (loadAdBusiness) {
                    if (adTasks != null && adTasks.size() > 0) {
                        adBusinessContainer.setVisibility(View.VISIBLE);
                        WorkingFragment.this.adBusinesses.clear();
                        WorkingFragment.this.adBusinesses.addAll(adTasks);
                        WorkingFragment.this.adBusinessAdapter.notifyDataSetChanged();

                        // The auto-finish pass runs only when the list was just replaced with
                        // non-empty data. A new pass starts over and ends any pass still running.
                        autoTagPass++;
                        autoTagIndex = 0;
                        autoFinishTasks();
                    } else {
                        adBusinessContainer.setVisibility(View.GONE);
                    }


                    // This tests the field, not the reply. Rows kept from an earlier load
                    // therefore still restart the countdown when the reply's list2 was empty.
                    if (WorkingFragment.this.adBusinesses.size() > 0)
                        startCountdown();
                }

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail(int errNo, String errMsg) {
                Logger.logMessage("WORKING_DATA>>", errMsg);
                toaster.showToast(errMsg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNetError(String exception) {
                Logger.logMessage("WORKING_DATA>>", exception);
                refreshLayout.setRefreshing(false);
                toaster.showToast(exception);
            }
        });
    }

    /**
     * Handles the row at autoTagIndex and then moves to the next one. A row qualifies only if it
     * has params, its package is installed, its opts contain 3, and its state is neither 2 nor 3.
     * A row that does not qualify is passed over by a direct recursive call. A row that qualifies
     * sends a finish request, and the next step waits for that reply. When the index reaches the
     * list size, the pass resets the index and notifies the adapter once if anything changed.
     */
    private void autoFinishTasks() {
        // The size is read fresh at every step, so a list replaced mid-pass is still bounded
        // correctly.
        if (autoTagIndex >= adBusinesses.size()) {
            autoTagIndex = 0;
            if (adBusinessChanged) {
                adBusinessAdapter.notifyDataSetChanged();
                adBusinessChanged = false;
            }
            Logger.log("auto tag finish over");
            return;
        }
        WorkingItemBean item = adBusinesses.get(autoTagIndex);
        boolean needTag = false;
        if (item.getParams() != null) {
            needTag = AppUtil.isPackageInstalled(context, item.getParams().getPackageName());
        }
        if (needTag) {
            needTag = item.getOpts() != null && item.getOpts().contains(3);
        }
        //应用未在待领取状态
        if (needTag) {
            if (item.getState() == 2 || item.getState() == 3) {
                needTag = false;
            }
        }
        if (!needTag) {
            // Rows that are passed over recurse on the same stack, so a run of n such rows nests n
            // calls before the next request or the end of the pass.
            autoTagIndex++;
            autoFinishTasks();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("taskId", String.valueOf(item.getTaskId()));
            boolean hasRewards = false;
            if (item.getOpts() != null) {
                hasRewards = item.getOpts().contains(2);
            }
            // awards is "true" only when opts contains 2, the same rule finishTask uses.
            params.put("awards", hasRewards ? "true" : "false");
            params.put("deviceId", toaster.appContext.getString("imei"));
            // The pass number is captured here. A reply that arrives after loadWorkingData started
            // a newer pass finds it changed and returns without moving the index, which now
            // belongs to the new pass.
            final int pass = autoTagPass;
            HttpClient.getInstance(context).get(3, "https://api.tasks.example/app-game/api/v1/public/tasks/finish", params, new NetCallbacks.Callback() {
                @Override
                public void onSuccess(String response) {
                    if (pass != autoTagPass) return;
                    Logger.logMessage("WORKING_FINISH>>", response);
                    WorkingItemBean itemBean = null;
                    try {
                        itemBean = new Gson().fromJson(JsonUtil.getString(response, "data"), new TypeToken<WorkingItemBean>() {
                        }.getType());
                    } catch (Exception e) {
                    }
                    if (itemBean != null) {
                        boolean needUpdate = false;
                        int itemIndex = 0;
                        for (int k = 0; k < adBusinesses.size(); k++) {
                            WorkingItemBean checkItem = adBusinesses.get(k);
                            // Rows are matched by taskId, and only the first match is replaced,
                            // keeping its position. A reply for a task no longer in the list
                            // changes nothing, but the pass still moves on.
                            if (checkItem.getTaskId() == itemBean.getTaskId()) {
                                needUpdate = true;
                                itemIndex = k;
                                break;
                            }
                        }
                        if (needUpdate) {
                            adBusinessChanged = true;
                            // No notify happens here. The single notify at the end of the pass
                            // redraws all replaced rows together.
                            adBusinesses.remove(itemIndex);
                            adBusinesses.add(itemIndex, itemBean);
                        }
                    }
                    autoTagIndex++;
                    autoFinishTasks();
                }

                @Override
                public void onFail(int errNo, String errMsg) {
                    if (pass != autoTagPass) return;
                    // A failed or unreachable request only logs and moves on, so one bad row does
                    // not stop the rest of the pass.
                    Logger.logMessage("WORKING_FINISH>>", errMsg);
                    autoTagIndex++;
                    autoFinishTasks();
                }

                @Override
                public void onNetError(String exception) {
                    if (pass != autoTagPass) return;
                    Logger.logMessage("WORKING_FINISH>>", exception);
                    autoTagIndex++;
                    autoFinishTasks();
                }
            });
        }
    }

    /**
     * Runs the action for a tapped row. It is only reached from the click listener, which has just
     * set currentItem to the same item. Classify 1 rows map their type to an event or an activity.
     * Classify 2 rows first send a start request when opts contains 1 (type 206 excepted) and then
     * branch on type. Rows of any other classify do nothing.
     */
    private void handleItemClick(WorkingItemBean item) {
        // When ClickUtils.canClick(1500) returns false, the tap only shows a toast and a log line
        // and runs nothing.
        if (!ClickUtils.canClick(1500)) {
            toaster.showToast("正在加载中");
            Logger.log("cannot click multitimes in 1500ms ");
            return;
        }
        // Each type is tested in a separate if, and a type not listed here does nothing.
        if (item.getClassify() == 1) {//日常任务
            //前往首页
            if (item.getType() == 101 || item.getType() == 104) {
                EventBus.getInstance().post("go_homefragment");
            }
            if (item.getType() == 102) {
                // Posts "go_tab" with the value 1 through the app's EventBus, in the same way
                // "go_homefragment" is posted above.
                EventBus.getInstance().post("go_tab", 1);
            }
            //前往每日礼包
            if (item.getType() == 103) {
                startActivity(new Intent(context, DailyGetGiftActivity.class));
            }
            //前往提现页面
            if (item.getType() == 105) {
                startActivity(new Intent(context, WithdrawalActivity.class));
            }
            if (item.getType() == 106) {
                UiHelper helper = new UiHelper(context);
                //打开闲玩
                String xianwanId = helper.appContext.getString("UserId");
                // The page config is built from the stored "UserId". Its msaOAID value is picked
                // by SDK level: the stored "imei" on Android Q and above, and the stored
                // "android_id" below that.
                XWADPageConfig xwConfig = new XWADPageConfig.Builder(xianwanId)
                        .pageType(0)
                        .actionBarTitle("闲玩")
                        .msaOAID(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q?helper.appContext.getString("imei"):helper.appContext.getString("android_id"))
                        .build();
                AdPageLauncher.open(xwConfig);
            }
        } else if (item.getClassify() == 2) {
            // startTask reports currentItem, not item. This gives the same task only because the
            // click listener set both.
            if (item.getOpts() != null) {
                if (item.getOpts().contains(1)) {
                    if (item.getType() != 206) {
                        startTask();
                    }
                }
            }
            if (item.getType() == 201) {
                // The context is cast to Activity for the player. The task is reported as finished
                // when the video's reward callback fires on close.
                RewardAdManager.getInstance().playCsjRewardVideo((Activity) context, new RewardAdManager.RewardCallback() {
                    @Override
                    public void onRewardClosed() {
                        finishTask();
                    }
                });
            } else if (item.getType() == 205 || item.getType() == 204) {
                // For types 204 and 205, the callback is registered on RewardAdManager before
                // showPreloadedVideo() is called. finishTask runs from that callback.
                RewardAdManager.getInstance().setRewardFlag(true);
                RewardAdManager.getInstance().setCallback(new RewardAdManager.RewardCallback() {
                    @Override
                    public void onRewardClosed() {
                        finishTask();
                    }
                });
                RewardAdManager.getInstance().showPreloadedVideo();
            } else if (item.getType() == 202) {
                RewardAdManager.getInstance().playGdtRewardVideo((Activity) context, new RewardAdManager.RewardCallback() {
                    @Override
                    public void onRewardClosed() {
                        finishTask();
                    }
                });
            } else {
                //特权宝特殊处理
                if (item.getType() == 206) {
                    // A type 206 row without params does nothing at all.
                    if (item.getParams() == null)
                        return;
                    String packageName = item.getParams().getPackageName();
                    // If the package is already installed, completion is reported at once.
                    // Otherwise the package name is stored under "TQBPackage" and a
                    // DownloadService download is started for the row's download URL and app name.
                    if (AppUtil.isPackageInstalled(context, packageName)) {
                        finishTask();
                    } else {
                        toaster.appContext.putString("TQBPackage", item.getParams().getPackageName());
                        if (context instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) context;
                            // A non-null pendingIntent on MainActivity means a download was
                            // already started, so a second tap only shows a toast. Within this
                            // class it is never cleared. A context that is not MainActivity starts
                            // nothing.
                            if (mainActivity.pendingIntent == null) {
                                mainActivity.pendingIntent = new Intent(context, DownloadService.class);
                                mainActivity.pendingIntent.putExtra("DownUrl", item.getParams().getDownUrl());
                                mainActivity.pendingIntent.putExtra("ApkName", item.getParams().getAppName());
                                mainActivity.pendingIntent.putExtra("isShowProDialog", true);
                                mainActivity.pendingIntent.putExtra("isDeleteExist", true);
                                context.startService(mainActivity.pendingIntent);
                            } else {
                                toaster.showToastWithOptions("正在下载", Toast.LENGTH_SHORT, true);
                            }
                        }
                    }
                } else {
                    if (item.getParams() != null) {
                        if (!AppUtil.isNullOrNullText(item.getParams().getUrl())) {
                            // Other classify 2 types open ActXHJ with the row's url and task time.
                            // A url that AppUtil.isNullOrNullText accepts opens nothing.
                            ActXHJ.startWithCountdown(context, item.getParams().getUrl(), item.getParams().getTaskTime());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from a task's activity, refresh the balance and poll
        // for pending rewards.
        if (resumed) {
            refreshKlbc();
            handleXianwanReturn();
        }
        resumed = true;
    }

    /**
     * While the stored "hasPlayXW" flag is true, each call queries notifyXianwan and stores a
     * raised counter. A call that finds the counter at 5 or more still queries once and then
     * clears both the flag and the counter. Starting from 0, that is six queries over six resumes.
     */
    public void handleXianwanReturn() {
        if (toaster.appContext.getBoolean("hasPlayXW")) {
            //可用于控制轮询次数，不能永远等回调
            int pollCount = toaster.appContext.getInt("hasPlayXW_Count");
            notifyXianwan();
            if (pollCount >= 5) {
                toaster.appContext.putInt("hasPlayXW_Count", 0);
                toaster.appContext.putBoolean("hasPlayXW", false);
            } else {
                toaster.appContext.putInt("hasPlayXW_Count", pollCount+1);
            }
        }
    }

    /**
     * Does nothing until initView has found klbcText, and with no stored user the text is left
     * unchanged. The balance is shown through formatTwoDecimalsTruncated.
     */
    public void refreshKlbc() {
        if (klbcText != null) {
            User user = toaster.appContext.getUserInfo();
            if (user != null)
                klbcText.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(user.getKlbc()));
        }
    }

    /**
     * Replaces any running countdown with a fresh one that first fires after 1000 ms and then
     * every 1000 ms. The Timer thread only checks the context and posts the real work to
     * toaster.handler, so no views are touched from the Timer's background thread.
     */
    private void startCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // A detached fragment or a finishing activity stops the Timer from inside its own
                // task.
                if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                    stopCountdown();
                    return;
                }
                toaster.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tickCountdown();
                    }
                });
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Updates only rows whose userNum is below num and whose view is currently on screen, so
     * limitTime drops only for visible rows. A row above 0 loses one second and shows "Ns". A row
     * at 0 shows the claim label for state 2, or the default label otherwise. For example,
     * limitTime 3 shows 2s, 1s and 0s on three ticks. On the fourth tick the label resets, and
     * with no other row counting the Timer stops.
     */
    private void tickCountdown() {
        if (adBusinessAdapter == null || getContext() == null) {
            stopCountdown();
            return;
        }
        int countingRows = 0;
        for (int k = 0; k < adBusinesses.size(); k++) {
            WorkingItemBean item = adBusinesses.get(k);
            if (item.getUserNum() < item.getNum()) {
                View targetView = adBusinessList.getLayoutManager().findViewByPosition(k);
                if (targetView != null) {
                    TextView statusText = targetView.findViewById(R.id.tv_status);
                    if (statusText != null) {
                        // The click listener ignores a classify 2 row while this value is above 0,
                        // so the row becomes tappable on the tick that brings it to 0.
                        if (item.getLimitTime() > 0) {
                            countingRows++;
                            item.setLimitTime(item.getLimitTime() - 1);
                            statusText.setText(item.getLimitTime() + "s");
                            statusText.setTextColor(context.getResources().getColor(R.color.color_8E8E93));
                            statusText.setBackgroundResource(R.mipmap.work_item_status3);
                        } else {
                            item.setLimitTime(0);
                            if (item.getState() == 2) {
                                statusText.setText("领取");
                                statusText.setBackgroundResource(R.mipmap.work_item_status2);
                            }else {
                                statusText.setText("去完成");
                                statusText.setTextColor(context.getResources().getColor(R.color.white));
                                statusText.setBackgroundResource(R.mipmap.work_item_status0);
                            }
                        }
                    }
                }
            }
        }
        // If no row counted this tick, the Timer stops. updateItem or a reload starts it again.
        if (countingRows == 0) {
            stopCountdown();
        }
    }

    /**
     * This is called from the Timer's task, from a tick, and from onDestroyView, and running it
     * twice is harmless because both fields are null-checked.
     */
    public void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Tells the server a task began. A success reply is only logged, and a failure is shown as a
     * toast. Nothing waits for this reply, so the task's action can run before it arrives.
     */
    private void startTask() {
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", String.valueOf(currentItem.getTaskId()));
        HttpClient.getInstance(context).get(3, "https://api.tasks.example/app-game/api/v1/public/tasks/start", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.logMessage("WORKING_START>>", response);
            }

            @Override
            public void onFail(int errNo, String errMsg) {
                Logger.logMessage("WORKING_START>>", errMsg);
                toaster.showToast(errMsg);
            }

            @Override
            public void onNetError(String exception) {
                Logger.logMessage("WORKING_START>>", exception);
                toaster.showToast(exception);
            }
        });
    }

    /**
     * Reports currentItem as finished. A call with no current item, for example a second reward
     * callback after a reply already cleared it, returns without a request. If the reply's addKlbc
     * is above 0, a reward dialog is shown. The row is then replaced through updateItem, and
     * currentItem is cleared on every reply path.
     */
    public void finishTask() {
        if (currentItem == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", String.valueOf(currentItem.getTaskId()));
        boolean hasRewards = false;
        if (currentItem.getOpts() != null) {
            hasRewards = currentItem.getOpts().contains(2);
        }
        params.put("awards", hasRewards ? "true" : "false");
        params.put("deviceId", toaster.appContext.getString("imei"));
        HttpClient.getInstance(context).get(3, "https://api.tasks.example/app-game/api/v1/public/tasks/finish", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.logMessage("WORKING_FINISH>>", response);
                int addKlbc = JsonUtil.getInt(response, "addKlbc");
                if (addKlbc > 0) {
                    new CoinRewardDialog(context, addKlbc).show();
                    double userKlbc = JsonUtil.getDouble(response, "klbc");
                    User user = toaster.appContext.getUserInfo();
                    if (user != null) {
                        // The stored balance only grows. For example, stored 10.5 and reply 12
                        // saves 12 and redraws the header, while a reply of 9 leaves 10.5.
                        if (userKlbc > user.getKlbc()) {
                            user.setKlbc(userKlbc);
                            toaster.appContext.setUser(user);
                            refreshKlbc();
                        }
                    }
                }
                updateItem(response);
                currentItem = null;
            }

            @Override
            public void onFail(int errNo, String errMsg) {
                Logger.logMessage("WORKING_FINISH>>", errMsg);
                toaster.showToast(errMsg);
                currentItem = null;
            }

            @Override
            public void onNetError(String exception) {
                Logger.logMessage("WORKING_FINISH>>", exception);
                toaster.showToast(exception);
                currentItem = null;
            }
        });

    }

    /**
     * Claims the award for currentItem. It sends no awards flag, and the awardInProgress guard
     * ignores taps while a claim is pending. The reply is handled like finishTask's reply, except
     * that a network error shows no toast.
     */
    public void receiveAward() {
        if (currentItem == null) {
            return;
        }
        if (awardInProgress) {
            return;
        }
        awardInProgress = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", String.valueOf(currentItem.getTaskId()));
        params.put("deviceId", toaster.appContext.getString("imei"));
        HttpClient.getInstance(context).get(3, "https://api.tasks.example/app-game/api/v1/public/tasks/awards", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.logMessage("WORKING_AWARD>>", response);
                int addKlbc = JsonUtil.getInt(response, "addKlbc");
                if (addKlbc > 0) {
                    new CoinRewardDialog(context, addKlbc).show();
                    double userKlbc = JsonUtil.getDouble(response, "klbc");
                    User user = toaster.appContext.getUserInfo();
                    if (user != null) {
                        if (userKlbc > user.getKlbc()) {
                            user.setKlbc(userKlbc);
                            toaster.appContext.setUser(user);
                            refreshKlbc();
                        }
                    }
                }
                updateItem(response);
                currentItem = null;
                awardInProgress = false;
            }

            @Override
            public void onFail(int errNo, String errMsg) {
                Logger.logMessage("WORKING_AWARD>>", errMsg);
                toaster.showToast(errMsg);
                currentItem = null;
                awardInProgress = false;
            }

            @Override
            public void onNetError(String exception) {
                Logger.logMessage("WORKING_AWARD>>", exception);
                currentItem = null;
                awardInProgress = false;
            }
        });
    }

    /**
     * Reads the task from the reply's "data" and routes it by classify to the daily or the ad
     * list. It replaces the first row with the same taskId at the same position. A reply for a
     * task not in the list, or one that fails to parse, changes nothing.
     */
    private void updateItem(String response) {
        WorkingItemBean itemBean = null;
        try {
            itemBean = new Gson().fromJson(JsonUtil.getString(response, "data"), new TypeToken<WorkingItemBean>() {
            }.getType());
        } catch (Exception e) {
        }
        if (itemBean != null) {
            if (itemBean.getClassify() == 1) {
                boolean needUpdate = false;
                int itemIndex = 0;
                for (int k = 0; k < dailyTasks.size(); k++) {
                    WorkingItemBean checkItem = dailyTasks.get(k);
                    if (checkItem.getTaskId() == itemBean.getTaskId()) {
                        needUpdate = true;
                        itemIndex = k;
                        break;
                    }
                }
                if (needUpdate) {
                    dailyTasks.remove(itemIndex);
                    dailyTasks.add(itemIndex, itemBean);
                    dailyTaskAdapter.notifyDataSetChanged();
                }
            } else if (itemBean.getClassify() == 2) {
                boolean needUpdate = false;
                int itemIndex = 0;
                for (int k = 0; k < adBusinesses.size(); k++) {
                    WorkingItemBean checkItem = adBusinesses.get(k);
                    if (checkItem.getTaskId() == itemBean.getTaskId()) {
                        needUpdate = true;
                        itemIndex = k;
                        break;
                    }
                }
                if (needUpdate) {
                    adBusinesses.remove(itemIndex);
                    //特权宝任务完成后从列表移除
                    if (!(itemBean.getState() == 3 && itemBean.getType() == 206)) {
                        adBusinesses.add(itemIndex, itemBean);
                    }
                    adBusinessAdapter.notifyDataSetChanged();
                    // The countdown restarts so that a row that came back with a new limitTime
                    // starts counting on the next second.
                    startCountdown();
                }
            }
        }
    }

    /**
     * 查询闲玩任务的奖励通知
     */
    public void notifyXianwan() {
        if (getContext() == null) {
            return;
        }
        // The request sends no parameters.
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance(context).get(3, "https://api.tasks.example/app-game/api/v1/public/tasks/notify", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.logMessage("WORKING_XWNOTIFY>>", response);
                JSONArray array = JsonUtil.getJsonArray(response, "list");
                // Only entries whose type is 1 add their "content" to the total and their title,
                // with a newline, to the message. A dialog is shown whenever the list is
                // non-empty. For example, two type 1 entries with content 0.5 and 1.2 show a total
                // of 1.7 and two title lines.
                if (array != null && array.length() > 0) {
                    double klbTotal = 0;
                    String taskName = "";
                    for (int k = 0; k < array.length(); k++) {
                        try {
                            // An entry that is not an object or lacks a field is skipped without
                            // stopping the loop.
                            JSONObject obj = array.optJSONObject(k);
                            if (obj.optInt("type") == 1) {
                                klbTotal += obj.getDouble("content");
                                taskName += obj.getString("title") + "\n";
                            }
                        } catch (Exception e) {
                        }
                    }
                    new CoinRewardDialog(context, taskName, klbTotal).show();
                }
            }

            @Override
            public void onFail(int errNo, String errMsg) {
                Logger.logMessage("WORKING_XWNOTIFY>>", errMsg);
                toaster.showToast(errMsg);
            }

            @Override
            public void onNetError(String exception) {
                Logger.logMessage("WORKING_XWNOTIFY>>", exception);
                toaster.showToast(exception);
            }
        });
    }

    @Override
    public void onRefresh() {
        this.loadWorkingData(true, true);
    }

    /**
     * Stops the Timer when the views are destroyed, so no more ticks are posted against detached
     * rows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.stopCountdown();
    }
}
