/*
 * Application subclass that, at process start, reads SDK ids from manifest meta-data over built-in
 * defaults, configures the sharing, ad, web-view and analytics libraries, and resolves the install
 * channel on a background thread before starting analytics and push. Ad slot ids, channel and
 * referer are written to the SharedPrefs singleton, which every typed accessor here also uses.
 * Device identifiers are gathered only when initDeviceInfo is called.
 */
package com.fenlavia.qmykl.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bykv.vk.openvk.TTVfConfig;
import com.bykv.vk.openvk.TTVfSdk;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.newnetframwork.config.ConfigHelper;
import com.fenlavia.qmykl.server.MyPushIntentService;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.GlobalConfig;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.xianwan.helper.SdkInitializer;
import com.meituan.android.walle.WalleChannelReader;
import com.qq.e.comm.managers.GDTADManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.common.QueuedWork;

import java.io.Serializable;

public class AppContext extends Application {

	/**
	 * Assigned first thing in onCreate; null before the Application is created.
	 */
	public static AppContext instance;

	static volatile boolean initialized;

	public static boolean debugMode = true;
	public static long startTime;

	private static final String TAG = "com.fenlavia.qmykl.app.AppContext";

	/**
	 * Set from CSJSplashId meta-data; null when that key is absent or the meta-data cannot be
	 * read.
	 */
	public String splashId;
	/**
	 * Overridden by UMENG_APPKEY and UMENG_MESSAGE_SECRET meta-data in onCreate, then read by
	 * initUmeng on the channel thread.
	 */
	private String umengAppKey,umengMessageSecret;
	private String xianwanAppId="YOUR_XIANWAN_APP_ID";
	private String xianwanSecret="YOUR_XIANWAN_APP_SECRET";
	public double ratio = 0;

	private String csjAppId="YOUR_CSJ_APP_ID";

	int count = 0;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must run here, before onCreate, so classes in secondary dex files can
		// be loaded by onCreate and later code.
		MultiDex.install(this);
	}

	/**
	 * 在应用启动时启动。不要在此方法中，执行太多初始化代码，会导致耗时过长。
     */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		String qqAppId="YOUR_QQ_APP_ID",qqAppSecret="YOUR_QQ_APP_SECRET",wxAppId="YOUR_WX_APP_ID",wxAppSecret="YOUR_WX_APP_SECRET";

		umengAppKey="YOUR_UMENG_APP_KEY";
		umengMessageSecret="YOUR_UMENG_MESSAGE_SECRET";
		// Each key overrides its default only when present. With no meta-data, metaData is null,
		// containsKey throws, and the empty catch keeps the defaults.
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle.containsKey("qqAppId")){
				qqAppId = bundle.getString("qqAppId");
				// Numeric meta-data is stored as an Integer, so getString returns null and the
				// value is reread as an int: 12345 becomes "12345". An empty string falls back to
				// getInt's 0, giving "0".
				if (TextUtils.isEmpty(qqAppId)) {
					qqAppId=String.valueOf(bundle.getInt("qqAppId"));
				}
			}
			if (bundle.containsKey("qqAppSecret")){
				qqAppSecret = bundle.getString("qqAppSecret");
			}
			if (bundle.containsKey("wxAppId")){
				wxAppId = bundle.getString("wxAppId");
			}
			if (bundle.containsKey("wxAppSecret")){
				wxAppSecret = bundle.getString("wxAppSecret");
			}
			if (bundle.containsKey("UMENG_APPKEY")){
				umengAppKey = bundle.getString("UMENG_APPKEY");
			}
			if (bundle.containsKey("UMENG_MESSAGE_SECRET")){
				umengMessageSecret = bundle.getString("UMENG_MESSAGE_SECRET");
			}
			if (bundle.containsKey("CSJAPPId")){
				csjAppId = bundle.getString("CSJAPPId");
				if (TextUtils.isEmpty(csjAppId)) {
					csjAppId=String.valueOf(bundle.getInt("CSJAPPId"));
				}
			}
			if (bundle.containsKey("CSJSplashId")){
				splashId = bundle.getString("CSJSplashId");
				if (TextUtils.isEmpty(splashId)) {
					splashId=String.valueOf(bundle.getInt("CSJSplashId"));
				}
			}
			// Ad slot ids go to preferences rather than fields, under the meta-data key itself,
			// with the same string-or-int fallback.
			if (bundle.containsKey("CSJVideoId")) {
				String videoId = bundle.getString("CSJVideoId");
				if (TextUtils.isEmpty(videoId))
					videoId = String.valueOf(bundle.getInt("CSJVideoId"));
				putString("CSJVideoId",videoId);
			}
			if (bundle.containsKey("CSJBannerId")) {
				String videoId = bundle.getString("CSJBannerId");
				if (TextUtils.isEmpty(videoId))
					videoId = String.valueOf(bundle.getInt("CSJBannerId"));
				putString("CSJBannerId",videoId);
			}
			if (bundle.containsKey("CSJBannerVideoId")) {
				String videoId = bundle.getString("CSJBannerVideoId");
				if (TextUtils.isEmpty(videoId))
					videoId = String.valueOf(bundle.getInt("CSJBannerVideoId"));
				putString("CSJBannerVideoId",videoId);
			}
		} catch (Exception e) {
		}

		Log.e("AppContext","qqAppId:"+qqAppId+" wxAppId:" +
				wxAppId+" umAppKey:"+umengAppKey
				+" CSJAPPId:"+csjAppId+ " CSJSplashId:"+splashId
		);
		ConfigHelper.init(this).setApiHost(GlobalConfig.getApiHost()).markReady();

		SdkInitializer.init(this,xianwanAppId,xianwanSecret);
		SdkInitializer.setDebug(false);

		MobclickAgent.setDebugMode(false);

		QueuedWork.isUseThreadPool = false;

		PlatformConfig.setQQZone(qqAppId,qqAppSecret );

		PlatformConfig.setWeixin(wxAppId,wxAppSecret );
		// initX5, initTtAds and initPlaceholder run synchronously; startChannelThread only spawns
		// a thread, so UMConfigure and push registration may finish after onCreate returns.
		initX5();
		initTtAds();
		initPlaceholder();
		startChannelThread();

		String gdtAppId="YOUR_GDT_APP_ID";
		// Only this package gets the alternate GDT app id; every other package uses the value
		// above.
		if (getPackageName().equals("com.vellator.fanshop")){
			gdtAppId="YOUR_FANSHOP_GDT_APP_ID";
		}
		GDTADManager.getInstance().initWith(this, gdtAppId);

	}

	private void initPlaceholder() {
	}

	/**
	 * Nothing waits for or joins this thread, so channel, referer and Umeng setup are ready at no
	 * fixed point after startup.
	 */
	private void startChannelThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				initChannelAndReferer();
			}
		}).start();
	}

	/**
	 * Must follow the meta-data block because it reads csjAppId; any exception is swallowed and
	 * startup continues.
	 */
	private void initTtAds() {
		try {
			TTVfSdk.init(this, new TTVfConfig.Builder()
					.appId(csjAppId)
					.useTextureView(true) //使用TextureView控件播放视频
					.appName(getString(R.string.app_name))
					.titleBarTheme(1)
					.allowShowNotify(true) //是否允许sdk展示通知栏提示
					.allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
					.debug(false)
					.directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
					.supportMultiProcess(true)//是否支持多进程
					.needClearTaskReset()
					.build());

		} catch (Exception e) {

		}
	}

	/**
	 * The first underscore-separated part becomes the channel and the second the referer:
	 * "huawei_12" gives "huawei" and "12"; a missing channel becomes "UMENG_0", giving "UMENG" and
	 * "0"; "abc" keeps channel "abc" and referer "0".
	 */
	private void initChannelAndReferer() {
		String channel = WalleChannelReader.getChannel(this);

		String referer = "0";
		if (AppUtil.isNullOrEmpty(channel)) {
			channel = "UMENG_0";
		}
		// split drops trailing empty pieces, so "abc_" yields one piece and the channel stays
		// "abc_"; "a__b" gives an empty referer, which is reset to "0"; pieces past the second are
		// ignored.
		String[] channelArray = channel.split("_");
		if (channelArray.length >= 2) {
			referer = channelArray[1];
			if (AppUtil.isNullOrEmpty(referer)) {
				referer = "0";
			}

			channel = channelArray[0];
		}

		putString("referer", referer);
		putString("channel", channel);

		Log.e("AppContext","channel:"+channel+" referer:"+referer);

		initUmeng(channel);
	}

	/**
	 * The channel sent to UMConfigure is channel + "V" + version name: "huawei" at version 1.2.0
	 * gives "huaweiV1.2.0".
	 */
	private void initUmeng(String channel) {
		UMConfigure.init(this, umengAppKey, channel+"V"+AppUtil.getVersionName(this), UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
		// 获取消息推送代理示例
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.DEBUG = false;
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回deviceToken
				Logger.log("deviceToken:" + deviceToken);
				// The token is only logged; other components learn of success through this
				// broadcast.
				sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));
			}

			@Override
			public void onFailure(String s, String s1) {
				Logger.log("deviceToken failed:" + s + " ：" + s1);
			}
		});

		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);//自定义消息处理
	}

	/**
	 * The TBS listener is registered before initX5Environment so progress from this start-up is
	 * reported; the callbacks only log or do nothing.
	 */
	public void initX5() {
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调
				Logger.log("onViewInitFinished is " + arg0);
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		QbSdk.setTbsListener(new TbsListener() {
			@Override
			public void onDownloadFinish(int i) {
				long currentId = Thread.currentThread().getId();
				long currentPid = android.os.Process.myPid();
				Logger.log("onDownloadFinish processName:" + AppContext.this.getApplicationInfo().processName);
				Logger.log("onDownloadFinish Thread:" + Thread.currentThread().getName());
				Logger.log("onDownloadFinish Thread ID:" + currentId);
				Logger.log("onDownloadFinish Process ID:" + currentPid);

			}

			@Override
			public void onInstallFinish(int i) {
				Logger.log("onInstallFinish processName:" + AppContext.this.getApplicationInfo().processName + " i:" + i);
				Logger.log("onInstallFinish Thread:" + Thread.currentThread().getName());
				Logger.log("onInstallFinish Thread ID:" + Thread.currentThread().getId());
			}

			@Override
			public void onDownloadProgress(int i) {
				long currentId = Thread.currentThread().getId();
				long currentPid = android.os.Process.myPid();
				Logger.log("onDownloadProgress:" + i + " processName:" + AppContext.this.getApplicationInfo().processName);
				Logger.log("onDownloadProgress Thread:" + Thread.currentThread().getName());
				Logger.log("onDownloadProgress Thread ID:" + currentId);
				Logger.log("onDownloadProgress Process ID:" + currentPid);
			}
		});
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}


	/**
	 * Every accessor below delegates to the SharedPrefs singleton and its single preference file;
	 * whichever call comes first fixes the context SharedPrefs uses.
	 */
	public void putBoolean(String key, boolean value) {
		SharedPrefs.getInstance(this).putBoolean(key, value);
	}

	public boolean getBoolean(String key) {
		return SharedPrefs.getInstance(this).getBoolean(key);
	}

	public boolean getBooleanOrDefault(String key, boolean defaultValue) {
		return SharedPrefs.getInstance(this).getBooleanOrDefault(key, defaultValue);
	}

	public void putString(String key, String value) {
		SharedPrefs.getInstance(this).putString(key, value);
	}

	/**
	 * Returns "" for a missing key.
	 */
	public String getString(String key) {
		return SharedPrefs.getInstance(this).getString(key);
	}

	public void putInt(String key,int value){
		SharedPrefs.getInstance(this).putInt(key, value);
	}

	public int getInt(String key) {
		return SharedPrefs.getInstance(this).getInt(key);
	}

	public void putLong(String key, long value) {
		SharedPrefs.getInstance(this).putLong(key, value);
	}

	public long getLong(String key) {
		return SharedPrefs.getInstance(this).getLong(key);
	}

	public void putFloat(String key, float value) {
		SharedPrefs.getInstance(this).putFloat(key, value);
	}

	public float getFloat(String key) {
		return SharedPrefs.getInstance(this).getFloat(key);
	}
	public void remove(String key) {
		SharedPrefs.getInstance(this).remove(key);
	}
	public void putSerializable(String key, Serializable obj) {
		SharedPrefs.getInstance(this).putSerializable(key, obj);
	}
	/**
	 * Returns null when the key is missing or its stored text does not deserialize; callers cast
	 * the result.
	 */
	public Object getSerializable(String key){
		return SharedPrefs.getInstance(this).getSerializable(key);
	}

	/**
	 * The user is kept as a serialized object under "user", so getUserInfo returns null until
	 * setUser has stored one.
	 */
	public User getUserInfo() {return SharedPrefs.getInstance(this).getUser();}
	public void setUser(User user) {SharedPrefs.getInstance(this).setUser(user);}

	/**
	 * Collects identifiers with fixed fallbacks and stores them under "imei", "android_id",
	 * "osModel" and "imsi"; any read that throws keeps its default.
	 */
	public void initDeviceInfo(){
		String imei = "0:12300000000000", android_id = "abcdefghijklmn",
				osModel, imsi = "560000000000";

		try {
			android_id = Settings.System.getString(
					this.getContentResolver(), Settings.System.ANDROID_ID);
		} catch (Exception e) {
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			// getDeviceId can throw without READ_PHONE_STATE; the nested try means an imsi failure
			// keeps the imei already read, while an imei failure skips the imsi read.
			try { /* 获取的IMEIO可能为null */
				imei = telephonyManager.getDeviceId();
				try {
					imsi = telephonyManager.getSubscriberId();
				} catch (Exception e) {

				}
			} catch (Exception e) {

			}
		}
		if (AppUtil.isNullOrNullText(imei)) {
			imei = "0:12300000000000";
		}
		osModel = Build.MODEL;

		putString( "imei", imei);
		putString( "android_id", android_id);
		putString( "osModel", osModel);
		// If getSubscriberId returned null, putString with null removes the "imsi" key instead of
		// storing text.
		putString( "imsi", imsi);
	}

}
