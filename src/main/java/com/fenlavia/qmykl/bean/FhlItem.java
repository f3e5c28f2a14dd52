/*
 * Plain record with public fields; the constructor fills only createTime, effectMin, profit and
 * state, and leaves id, comment, seqNum, configId and source at null or 0.
 */
package com.fenlavia.qmykl.bean;

public class FhlItem {

    public String id;
    public String comment;
    public String seqNum ;
    public String configId;
    public long createTime;
    public int effectMin ;
    public int source;
    public double profit;
    public int state  ;

    public FhlItem(long createTime,int effectMin,double profit,int state){
        this.createTime = createTime;
        this.effectMin = effectMin;
        this.profit = profit;
        this.state = state;
    }
}
