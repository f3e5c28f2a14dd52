/*
 * Plain record with an id, a title, content text and a creation time.
 */
package com.fenlavia.qmykl.bean;

public class Gonggao {

    public String id;
    public String title;
    public String content;
    public long createTime;
}
