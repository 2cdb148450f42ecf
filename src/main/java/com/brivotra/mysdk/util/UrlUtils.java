/*
 * Two string helpers for building URLs: addScheme defaults a bare address to http, and
 * urlEncodeUTF8 form-encodes text, logging and returning it unchanged if encoding fails.
 */
package com.brivotra.mysdk.util;

import com.brivotra.mysdk.tracking.Logging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    public static final String TAG = UrlUtils.class.getSimpleName();

    /**
     * "example.com/a" gives "http://example.com/a"; a URL that has a scheme is returned as is.
     */
    public static String addScheme(String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String urlEncodeUTF8(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logging.writeErrorLog(TAG, ex.toString());
            return text;
        }
    }
}
