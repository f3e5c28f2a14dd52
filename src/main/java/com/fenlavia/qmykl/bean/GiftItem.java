/*
 * Serializable record of one issue with its join counts and hour window. The constructor derives
 * issueNumber by joining issueDay and issueHour with a hyphen, so "12" and "3" give "12-3".
 * startHour, endHour and openTime stay 0.
 */
package com.fenlavia.qmykl.bean;

import java.io.Serializable;

public class GiftItem implements Serializable {

    public String id;
    public String issueNumber;
    public String title;
    public int totalCount;
    public int hasJoinCount;
    public int startHour;
    public int endHour;
    public int state;
    public String issueDay,issueHour;
    public long openDate;
    public int openTime;

    public GiftItem(String id, int state, String title, String issueDay, String issueHour, int hasJoinCount, int totalCount, long openDate){
        this.id = id;
        this.state = state;
        this.title  = title;
        this.issueDay = issueDay;
        this.issueHour = issueHour;
        this.issueNumber = issueDay+"-"+issueHour;
        this.hasJoinCount = hasJoinCount;
        this.totalCount = totalCount;
        this.openDate = openDate;
    }
}
