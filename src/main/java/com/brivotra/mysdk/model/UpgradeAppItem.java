package com.brivotra.mysdk.model;

/**
 * A pushed upgrade notice (push JSON carrying "forceUpgrade") for the app appId at version.
 */
public class UpgradeAppItem {

    private String appId;
    private int version;
    private String title;
    private String msgShort;
    private String bitmapSmall;
    private int showType;

    public String getAppId() {
        return appId;
    }

    public int getVersion() {
        return version;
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

    public int getShowType() {
        return showType;
    }
}
