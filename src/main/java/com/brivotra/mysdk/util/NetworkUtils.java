/*
 * Two static helpers that share no state. One asks the connectivity service whether the active
 * network is connected. The other drains a stream into a UTF-8 string, reading 4096 chars at a
 * time.
 */
package com.brivotra.mysdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads the whole stream as UTF-8 text, line breaks kept. The stream is left open.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        // read returns -1 only at the end of the stream, and a short read appends just the first
        // read chars of the buffer.
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }
}
