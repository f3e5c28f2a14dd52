/*
 * Plain value holder for one income or expense row. The constructor sets every field and no setter
 * exists, so values never change afterwards. getIconRes and getRightText derive display values
 * from incomeType and statusMessage.
 */
package com.fenlavia.qmykl.ui.model;

import com.fenlavia.qmykl.R;

/**
 * One row of the income and expense list (users/rvnExpd/list): title, time text, the server's
 * comment, amount, type (negative for a withdrawal) and the withdrawal status (-4..-1 failed,
 * 0 under review).
 */
public class IncomeItem {
    private String title;
    private String description;
    private String statusMessage;
    private double money;
    /**
     * Only the sign matters for the icon: any value below zero is treated as a withdrawal.
     */
    private int incomeType;
    private int withdrawStatus;

    public IncomeItem(String title, String description, String statusMessage, double money, int incomeType, int withdrawStatus) {
        this.title = title;
        this.description = description;
        this.statusMessage = statusMessage;
        this.money = money;
        this.incomeType = incomeType;
        this.withdrawStatus = withdrawStatus;
    }

    /**
     * Withdrawals show the WeChat withdrawal icon, income rows the wallet icon.
     */
    public int getIconRes() {
        // Example: incomeType -1 gives withdrawal_wx; 0 or 3 give mine_wodeqianbao.
        return incomeType < 0 ? R.mipmap.withdrawal_wx : R.mipmap.mine_wodeqianbao;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public double getMoney() {
        return money;
    }

    public int getIncomeType() {
        return incomeType;
    }

    public int getWithdrawStatus() {
        return withdrawStatus;
    }

    /**
     * Right-hand text of a row: the server's comment.
     */
    public String getRightText() {
        // Returns the same field as getStatusMessage, so the two always agree.
        return statusMessage;
    }
}
