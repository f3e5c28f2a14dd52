/*
 * Record of one entry with a user's picture and name, an amount, an issue, start and end times and
 * a state; toString prints every field and quotes the string ones.
 */
package com.fenlavia.qmykl.bean;

public class SuanliJPBean {

    public String headPic;
    public int amount;
    public String nickname;
    public String issue;
    public long startTime;
    public long endTime;
    public int state;

    @Override
    public String toString() {
        return "SuanliJPBean{" +
                "headPic='" + headPic + '\'' +
                ", amount=" + amount +
                ", nickname='" + nickname + '\'' +
                ", issue='" + issue + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", state=" + state +
                '}';
    }
}
