package com.brivotra.mysdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class VideoUtils {

    /**
     * Opens a local video file (absolute path) or a URL in a video player. mimeType may be null,
     * which means "video/*". Throws ActivityNotFoundException when no player answers.
     */
    public static void launchVideoPlayingApp(Activity activity, String pathOrUrl, String mimeType) {
        Uri uri = pathOrUrl.startsWith(File.separator) ? Uri.fromFile(new File(pathOrUrl)) : Uri.parse(pathOrUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "video/*" : mimeType);
        activity.startActivity(intent);
    }
}
