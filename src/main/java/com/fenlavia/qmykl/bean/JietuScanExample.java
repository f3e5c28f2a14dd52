/*
 * Title and picture pair with a type; the two-argument constructor fixes type at 1, the field's
 * default, and the three-argument one accepts any value.
 */
package com.fenlavia.qmykl.bean;

public class JietuScanExample {
    public String pic;
    public String title;
    public int type = 1;

    public JietuScanExample(String title,String pic){
        this.title = title;
        this.pic = pic;
        type = 1;
    }

    public JietuScanExample(String title,String pic,int type){
        this.title = title;
        this.pic = pic;
        this.type = type;
    }
}
