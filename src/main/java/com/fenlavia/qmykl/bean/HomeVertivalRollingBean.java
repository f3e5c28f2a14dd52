/*
 * Item with a type code, a title, an action string and an optional picture, plus the type codes it
 * may carry. The three-argument constructor leaves pic null. The four-argument one takes pic as
 * the third argument and action as the fourth, so its argument order differs from the field order.
 * Setters can change any field after construction.
 */
package com.fenlavia.qmykl.bean;

public class HomeVertivalRollingBean {




    /**
     * Codes 1 to 7; the second set repeats each one with 100000 added, so TYPE_QQ_CHAT is 3 and
     * TYPE_QQ_CHAT2 is 100003.
     */
    public static final int TYPE_H5_INNER = 1;
    public static final int TYPE_H5_OUT = 2;
    public static final int TYPE_QQ_CHAT = 3;
    public static final int TYPE_QQQUN = 4;
    public static final int TYPE_OPEN_APP = 5;
    public static final int TYPE_OPEN_SCHAME = 6;
    public static final int TYPE_OPEN_ACTIVITY = 7;

    public static final int TYPE_H5_INNER2 = 100001;
    public static final int TYPE_H5_OUT2 = 100002;
    public static final int TYPE_QQ_CHAT2 = 100003;
    public static final int TYPE_QQQUN2 = 100004;
    public static final int TYPE_OPEN_APP2 = 100005;
    public static final int TYPE_OPEN_SCHAME2 = 100006;
    public static final int TYPE_OPEN_ACTIVITY2 = 100007;
    private int type;
    private String title;
    private String action;
    private String pic;

    public HomeVertivalRollingBean(){}
    public HomeVertivalRollingBean(int type,String title,String action){
        this.type = type;
        this.title = title;
        this.action = action;
    }

    public HomeVertivalRollingBean(int type,String title,String pic,String action){
        this.type = type;
        this.title = title;
        this.action = action;
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }


}
