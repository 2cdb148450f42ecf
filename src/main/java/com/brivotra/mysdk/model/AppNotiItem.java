package com.brivotra.mysdk.model;

/**
 * A pushed app notice (push JSON carrying "msgType"). showType 1 or 3 posts a notification;
 * msgType 1 opens the store page of appId. bitmapSmall is an icon URL, possibly empty.
 */
public class AppNotiItem {

    private String appId;
    private String title;
    private String msgShort;
    private String bitmapSmall;
    private int msgType;
    private int showType;

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsgShort() {
        return msgShort;
    }

    public String getBitmapSmall() {
        return bitmapSmall;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getShowType() {
        return showType;
    }
}
