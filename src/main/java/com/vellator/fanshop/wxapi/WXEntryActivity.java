package com.vellator.fanshop.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

//友盟：微信回调页面；

public class WXEntryActivity extends WXCallbackActivity {

}
