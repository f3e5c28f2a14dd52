/*
 * Holds one banner's image address in img and its type, both public and set by the constructor.
 */
package com.fenlavia.qmykl.bean;

/**
 * One banner of the working tab (extImgs[]{url,type}); type 0 opens the ad wall.
 */
public class WorkingBannerBean {

    public String img;
    public int type;

    public WorkingBannerBean(String url, int type) {
        this.img = url;
        this.type = type;
    }
}
