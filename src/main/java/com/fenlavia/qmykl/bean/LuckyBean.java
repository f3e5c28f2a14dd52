/*
 * Plain record of a user's display data, codes, an award id and an award total count.
 */
package com.fenlavia.qmykl.bean;

/**
 * 说明：抽奖bean
 */

public class LuckyBean {
    public String headPic;
    public String nickname;
    public String treasureCode;
    public String ivtCode;
    public int treasureAwardTotalCount;
    public String treasureAwardId;
    public String userId;
}
