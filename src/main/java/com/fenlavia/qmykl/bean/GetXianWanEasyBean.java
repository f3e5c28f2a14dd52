/*
 * Plain data holder for a reply with a status, message, info text, a timestamp and a list of
 * ItemsBean entries. Each entry describes one ad by id, names, image and link URLs, play details
 * and money fields. Every field is private behind a plain getter and setter with no checks, so
 * anything never set stays null or 0.
 */
package com.fenlavia.qmykl.bean;

import java.util.List;

/**
 * 说明：吸玩的bean
 */

public class GetXianWanEasyBean {

    private int status;
    private String msg;
    private String info;
    /**
     * Stored as a long; this class fixes no unit for it.
     */
    private long current_timestamp;
    /**
     * Null until setList is called; getList hands back this same reference, so callers share the
     * list and see any change made to it.
     */
    private List<ItemsBean> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getCurrent_timestamp() {
        return current_timestamp;
    }

    public void setCurrent_timestamp(long current_timestamp) {
        this.current_timestamp = current_timestamp;
    }

    public List<ItemsBean> getList() {
        return list;
    }

    public void setList(List<ItemsBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be built without an outer instance.
     */
    public static class ItemsBean {

        private String adid;
        private String adname;
        private String imgurl;
        private String adlink;
        private String adnamecut;
        private String issue;
        private String playtime;
        private String playinfo;
        /**
         * The money amounts here are strings, so callers must parse them before doing arithmetic;
         * longMoney below is the only numeric one.
         */
        private String showmoney;
        private String earnmoney;
        private int longMoney;
        private String magnitude;
        private String unit;

        /**
         * Leaves every field null or 0, for callers that fill the entry field by field through the
         * setters.
         */
        public ItemsBean(){}

        /**
         * Sets only adname, imgurl and earnmoney; adid, adlink and the other strings stay null,
         * and longMoney stays 0.
         */
        public ItemsBean(String adname,String imgurl,String earnmoney){
            this.adname = adname;
            this.imgurl = imgurl;
            this.earnmoney = earnmoney;
        }

        public String getAdid() {
            return adid;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public String getAdname() {
            return adname;
        }

        public void setAdname(String adname) {
            this.adname = adname;
        }

        public String getAdnamecut() {
            return adnamecut;
        }

        public void setAdnamecut(String adnamecut) {
            this.adnamecut = adnamecut;
        }

        public String getIssue() {
            return issue;
        }

        public void setIssue(String issue) {
            this.issue = issue;
        }

        public String getPlaytime() {
            return playtime;
        }

        public void setPlaytime(String playtime) {
            this.playtime = playtime;
        }

        public String getPlayinfo() {
            return playinfo;
        }


        public String getShowmoney() {
            return showmoney;
        }

        public void setShowmoney(String showmoney) {
            this.showmoney = showmoney;
        }

        public void setPlayinfo(String playinfo) {
            this.playinfo = playinfo;
        }

        public String getEarnmoney() {
            return earnmoney;
        }

        public void setEarnmoney(String earnmoney) {
            this.earnmoney = earnmoney;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getAdlink() {
            return adlink;
        }

        public void setAdlink(String adlink) {
            this.adlink = adlink;
        }

        public int getLongMoney() {
            return longMoney;
        }

        public void setLongMoney(int longMoney) {
            this.longMoney = longMoney;
        }

        public String getMagnitude() {
            return magnitude;
        }

        public void setMagnitude(String magnitude) {
            this.magnitude = magnitude;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }


    }
}
