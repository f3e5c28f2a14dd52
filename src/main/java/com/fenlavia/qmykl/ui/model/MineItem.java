/*
 * Holds the display data for one row of the mine home list, which MineHomeAdapter reads. Only the
 * subtitle and the amount can change after construction, so a screen can refresh those two values
 * on an existing item and rebind it.
 */
package com.fenlavia.qmykl.ui.model;

public class MineItem {
    private int type;
    private int iconRes;
    private String title;
    /**
     * Either text, null or null text to hide the subtitle, or the sentinel "redpoint" to draw a
     * dot.
     */
    private String subtitle;
    /**
     * Shown, animated, only when type is 12; the shorter constructor sets it to 0.
     */
    private double amount;
    private boolean bold;
    /**
     * Picks the row's background shape in MineHomeAdapter: 1, 2 and 4 give corner shapes, and
     * other values give plain white.
     */
    private int position;
    private boolean showBottomView;
    private boolean showBottomLine;

    public MineItem(int type, int iconRes, String title, String subtitle, double amount, boolean bold, int position, boolean showBottomView, boolean showBottomLine) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.amount = amount;
        this.bold = bold;
        this.position = position;
        this.showBottomView = showBottomView;
        this.showBottomLine = showBottomLine;
    }


    public MineItem(int type, int iconRes, String title, String subtitle, boolean bold, int position, boolean showBottomView, boolean showBottomLine) {
        this(type, iconRes, title, subtitle, 0, bold, position, showBottomView, showBottomLine);
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isBold() {
        return bold;
    }

    public int getPosition() {
        return position;
    }

    public boolean isShowBottomView() {
        return showBottomView;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
