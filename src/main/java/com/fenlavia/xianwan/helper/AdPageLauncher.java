/*
 * Opens the offer-wall web page and builds its signed URL. open validates SDK state and the
 * config, then hands the config to the web activity. buildLink, given the same config and a device
 * id, joins device, OS and app fields with the app secret and hashes them with SignUtils into a
 * lower-case keycode. It then appends that keycode to the query string. Credentials must be set by
 * SdkInitializer.init first, because both the app id and the secret come from there.
 */
package com.fenlavia.xianwan.helper;

import android.os.Build;
import android.text.TextUtils;

import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.xianwan.XWWebActivity;
import com.fenlavia.qmykl.xianwan.config.AppConstants;
import com.fenlavia.xianwan.utils.CommonUtils;
import com.fenlavia.xianwan.utils.Credentials;
import com.fenlavia.xianwan.utils.SignUtils;

public class AdPageLauncher {

    public static void open(XWADPageConfig adLaunchConfig) {
        // Each check throws IllegalArgumentException through CommonUtils.fail, so the activity
        // starts only when every required value is present. The advert ID is required only for the
        // detail page type.
        CommonUtils.checkNotNull(adLaunchConfig, "config can not be null,please check.");
        CommonUtils.checkNotEmpty(AppConstants.userAgent, "appId can not be empty,please check.");
        CommonUtils.checkNotEmpty(AppConstants.channelCode, "appId can not be empty,please check.");
        CommonUtils.checkNotNull(adLaunchConfig.getAppSign(), "config->appSign can not be empty,please check.");
        if (adLaunchConfig.getPageType() == XWADPageConfig.PAGE_AD_DETAIL) {
            CommonUtils.checkNotEmpty(adLaunchConfig.getAdvertID(), " If you choose to go to the details page  config->advertID can not be empty,please check.");
        }
        XWWebActivity.start(adLaunchConfig);
    }

    public static String buildLink(XWADPageConfig config, String deviceId) {
        int androidOsv = Build.VERSION.SDK_INT;
        String appID = Credentials.getAppId();
        String appSecret = Credentials.getAppSecret();
        String appSign = CommonUtils.nullToEmpty(config.getAppSign());
        String adId = config.getAdvertID();
        String msaOAID = CommonUtils.nullToEmpty(config.getMsaOAID());
        CommonUtils.checkNotNull(config, "config can not be null,please check.");
        // A null device id or OAID becomes an empty string, so it adds nothing to the signed
        // string or the URL.
        deviceId = CommonUtils.nullToEmpty(deviceId);
        String baseAdListLink = "https://h5.17xianwan.com/try/try_list_plus?";
        String baseAdDetailLink = "https://h5.17xianwan.com/try/try_cpl_plus?";

        String key, link;
        Logger.logMessage("XWADPage", "getADLink: appID->" + appID
                + "\nappSign->" + appSign + "\nadId->" + adId);
        // A detail page with an advert ID uses the detail endpoint. Its key starts with the page
        // type 2 and ends with the advert ID just before the secret. The field order must stay
        // exactly as written, because any reordering changes the hash.
        if (config.getPageType() == XWADPageConfig.PAGE_AD_DETAIL && !TextUtils.isEmpty(adId)) {
            key = "2" + deviceId + msaOAID + androidOsv + appID + appSign + adId + appSecret;
            key = SignUtils.sign(key).toLowerCase();
            link = baseAdDetailLink + "ptype=2&adid=" + adId
                    + "&deviceid=" + deviceId + "&appid=" + appID
                    + "&msaoaid=" + msaOAID
                    + "&androidosv=" + androidOsv
                    + "&appsign=" + appSign
                    + "&keycode=" + key
                    + "&xwversion=2";

        } else {
            // The list key puts appID first and the page type 2 after the OS version, which
            // differs from the detail order. appSecret is last in both keys and goes only into the
            // hash, never into the URL.
            key = appID + deviceId + msaOAID + androidOsv + "2" + appSign + appSecret;
            key = SignUtils.sign(key).toLowerCase();

            // This adid part is added only for a detail request whose advert ID was null or empty.
            // Such a request therefore goes to the list endpoint but still carries that adid
            // parameter.
            link = baseAdListLink + "ptype=2"
                    + (config.getPageType() == XWADPageConfig.PAGE_AD_DETAIL ? "&adid=" + adId : "")
                    + "&deviceid=" + deviceId
                    + "&appid=" + appID
                    + "&msaoaid=" + msaOAID
                    + "&androidosv=" + androidOsv
                    + "&appsign=" + appSign
                    + "&keycode=" + key
                    + "&xwversion=2";
        }
        Logger.logMessage("XWADPage", "getADLink: key->" + key + " link ->" + link);
        return link;

    }
}
