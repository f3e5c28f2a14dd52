/*
 * One row of the prop log list: a label, a formatted time and a signed amount, all set once by the
 * constructor.
 */
package com.fenlavia.qmykl.bean;

public class AssetsBean {

    public String title;
    public String dateTime;
    public double suanli;

    public AssetsBean(String title,String dateTime,double suanli){
        this.title = title;
        this.dateTime = dateTime;
        this.suanli = suanli;
    }
}
