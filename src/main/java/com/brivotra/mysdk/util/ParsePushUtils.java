package com.brivotra.mysdk.util;

import com.parse.ParsePush;

public class ParsePushUtils {

    /**
     * Subscribes this installation to a push channel; null means the default channel "".
     */
    public static void subscribeChannel(String channel) {
        ParsePush.subscribeInBackground(channel == null ? "" : channel);
    }
}
