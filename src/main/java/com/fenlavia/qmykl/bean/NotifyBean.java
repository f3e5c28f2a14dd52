/*
 * Carries one notification's four values, set once in the constructor and then only read. It
 * implements Serializable so a whole instance can be stored and read back, as MainActivity does
 * with the notifyBean key.
 */
package com.fenlavia.qmykl.bean;

import java.io.Serializable;

/**
 * A push notification: its type (100000 and up), title, content and action (a URL, package, QQ
 * number, class name, or JSON {title, point}).
 */
public class NotifyBean implements Serializable {
    private int type;
    private String title;
    private String content;
    private String action;

    public NotifyBean(int type, String title, String content, String action) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }
}
