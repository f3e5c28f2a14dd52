/*
 * Holds the serializable settings for one offer-wall page: which page to show, the app sign, an
 * optional advert ID and OAID, and how the action bar looks. The Builder fills defaults for the
 * title, colours, back icon and list page type, and build copies its fields into a new config. The
 * setters let code change a config after it is built. Being Serializable, the whole object can be
 * put into an Intent or Bundle extra.
 */
package com.fenlavia.xianwan.helper;

import com.fenlavia.qmykl.R;

import java.io.Serializable;

public class XWADPageConfig implements Serializable {
    /**
     * These page types are read by AdPageLauncher. PAGE_AD_DETAIL needs a non-empty advertID to
     * pass open, and any other value builds the list link.
     */
    public static final int PAGE_AD_LIST = 0;
    public static final int PAGE_AD_DETAIL = 1;
    private String advertID;

    private String appSign;

    private String actionBarTitle;
    /**
     * Colours are kept as strings such as the Builder's default #FF5200. Nothing in this class
     * parses them.
     */
    private String actionBarBgColor;
    private String actionBarTitleColor;
    private int actionBarBackImageRes;
    private String msaOAID;

    //跳转页面
    private int pageType;

    public String getAdvertID() {
        return advertID;
    }

    public void setAdvertID(String advertID) {
        this.advertID = advertID;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public void setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
    }

    public String getActionBarBgColor() {
        return actionBarBgColor;
    }

    public void setActionBarBgColor(String actionBarBgColor) {
        this.actionBarBgColor = actionBarBgColor;
    }

    public String getActionBarTitleColor() {
        return actionBarTitleColor;
    }

    public void setActionBarTitleColor(String actionBarTitleColor) {
        this.actionBarTitleColor = actionBarTitleColor;
    }

    public int getActionBarBackImageRes() {
        return actionBarBackImageRes;
    }

    public void setActionBarBackImageRes(int actionBarBackImageRes) {
        this.actionBarBackImageRes = actionBarBackImageRes;
    }

    public String getMsaOAID() {
        return msaOAID;
    }

    public void setMsaOAID(String msaOAID) {
        this.msaOAID = msaOAID;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public static class Builder {
        private String advertId;
        private final String appSign;
        private String msaOAID;
        private String actionBarTitle;
        private String actionBarBgColor;
        private String actionBarTitleColor;
        private int actionBarBackImageRes;

        private int pageType;

        /**
         * appSign is the only required value and is final in the Builder. A null passes here and
         * is rejected later by AdPageLauncher.open. The defaults give an orange bar with a white
         * title on the list page, so a config built with nothing else opens the list.
         */
        public Builder(String appSign) {
            actionBarTitle = "闲玩";
            actionBarBgColor = "#FF5200";
            actionBarTitleColor = "#ffffff";
            actionBarBackImageRes = R.drawable.titlebar_back;
            pageType = PAGE_AD_LIST;
            this.appSign = appSign;
        }

        public Builder msaOAID(String msaOAID) {
            this.msaOAID = msaOAID;
            return this;
        }

        public Builder advertID(String advertId) {
            this.advertId = advertId;
            return this;
        }

        public Builder pageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder actionBarTitle(String actionBarTitle) {
            this.actionBarTitle = actionBarTitle;
            return this;
        }

        /**
         * The colour and back-image fields have no Builder setters, so a built config carries the
         * defaults unless they are changed later through the config's own setters.
         */
        public XWADPageConfig build() {
            XWADPageConfig adPageConfig = new XWADPageConfig();
            adPageConfig.appSign = appSign;
            adPageConfig.actionBarTitle = actionBarTitle;
            adPageConfig.actionBarTitleColor = actionBarTitleColor;
            adPageConfig.actionBarBgColor = actionBarBgColor;
            adPageConfig.pageType = pageType;
            adPageConfig.advertID = advertId;
            adPageConfig.msaOAID = msaOAID;
            adPageConfig.actionBarBackImageRes = actionBarBackImageRes;
            return adPageConfig;
        }
    }
}
