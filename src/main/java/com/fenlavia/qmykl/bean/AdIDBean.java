/*
 * Serializable holder for an ad entry with a type code, an ad id and content text; toString lists
 * all three fields.
 */
package com.fenlavia.qmykl.bean;

import java.io.Serializable;

/**
 * 说明：添加广告bean
 */

public class AdIDBean implements Serializable{

    public int type;
    public String adId;
    public String content;

    @Override
    public String toString() {
        return "AdIDBean{" +
                "type=" + type +
                ", adId='" + adId + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
