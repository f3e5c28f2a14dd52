/*
 * Plain record of one user's profile: id, codes, level, contact fields, registration time and a
 * privacy flag.
 */
package com.fenlavia.qmykl.bean;

public class RefererInfo {

    public String id;
    public String ivtCode;
    public int auth;
    public long regDate;
    public int lv;
    public String tel;
    public String nickname;
    public String headPic;
    public String qq;
    public String wx;
    public String referer;
    public boolean privacyOpen;
}
