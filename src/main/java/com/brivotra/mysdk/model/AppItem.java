package com.brivotra.mysdk.model;

/**
 * One entry of the "more apps" list read from assets/more_apps_source/more_apps.json.
 */
public class AppItem {

    public String name;
    public String appId;
    public String icon;
    public String description;
}
