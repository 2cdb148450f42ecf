package com.brivotra.mysdk.util;

import android.text.Html;

public class TextUtils {
    public static String htmlToString(String html) {
        // The text is parsed twice so that escaped markup such as "&lt;b&gt;" becomes tags first
        // and is then stripped.
        return Html.fromHtml(Html.fromHtml(html).toString()).toString();
    }

}
