/*
 * Row description with an id, a type code, an arrow flag, a title, a subtitle and info text.
 * showBottomLine defaults to true, and only the seven-argument constructor can change it; the
 * six-argument one leaves it true. Otherwise both constructors assign the same six fields.
 */
package com.fenlavia.qmykl.bean;

public class SettingItemBean {


    public int id;
    public boolean showArrow;
    public int type;
    public String title;
    public String subTitle;
    public String info;
    public boolean showBottomLine = true;

    public SettingItemBean(int id, int type, boolean showArrow, String title, String subTitle, String info){
        this.id= id;
        this.type=type;
        this.showArrow = showArrow;
        this.title  = title;
        this.subTitle = subTitle;
        this.info = info;
    }

    public SettingItemBean(int id, int type, boolean showArrow, String title, String subTitle, String info,boolean showBottomLine){
        this.id= id;
        this.type=type;
        this.showArrow = showArrow;
        this.title  = title;
        this.subTitle = subTitle;
        this.info = info;
        this.showBottomLine = showBottomLine;
    }

}
