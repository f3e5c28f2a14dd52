/*
 * Holds one task as Gson fills it. Gson sets the private fields by name from the JSON, so renaming
 * a field breaks parsing unless the JSON key changes with it. Only limitTime has a setter, so it
 * is the one value code can change after parsing. Params carries a task's package name, download
 * address, app name, page address and task time.
 */
package com.fenlavia.qmykl.bean;

import java.util.List;

/**
 * One task of the working tab, parsed by Gson from list1 / list2 / data. classify 1 is a daily
 * task, 2 an ad task; state 2 means the award can be claimed, 3 done.
 */
public class WorkingItemBean {

    private int taskId;
    private int classify;
    private int type;
    /**
     * Numeric keys missing from the JSON leave 0, so a task without a state reads as 0.
     */
    private int state;
    private int userNum;
    private int num;
    private int userProgress;
    private int progress;
    private int limitTime;
    private String title;
    private String desc;
    private int klbc;
    /**
     * opts and params stay null when the JSON omits them, so callers must check before using them.
     */
    private List<Integer> opts;
    private Params params;

    public int getTaskId() {
        return taskId;
    }

    public int getClassify() {
        return classify;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getUserNum() {
        return userNum;
    }

    public int getNum() {
        return num;
    }

    public int getUserProgress() {
        return userProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getKlbc() {
        return klbc;
    }

    public List<Integer> getOpts() {
        return opts;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {
        private String packageName;
        private String downUrl;
        private String appName;
        private String url;
        private int taskTime;

        public String getPackageName() {
            return packageName;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public String getAppName() {
            return appName;
        }

        public String getUrl() {
            return url;
        }

        public int getTaskTime() {
            return taskTime;
        }
    }
}
