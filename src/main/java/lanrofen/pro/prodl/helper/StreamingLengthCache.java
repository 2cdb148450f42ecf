/*
 * Shows the byte size of a download format in a TextView and stores it on the item. The size is
 * looked up in three places in turn: a map shared by the whole process, this class's private
 * preferences file, and finally an HTTP request on a new thread. Any positive or zero length from
 * the server is put into both caches, keyed by URL, and the text is set on the main thread.
 */
package lanrofen.pro.prodl.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.brivotra.mysdk.util.ConvertUtils;

import lanrofen.pro.prodl.model.DownloadFormatResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StreamingLengthCache {
    private static final String PREFERENCE_NAME = "StreamingLengthCache";
    /**
     * Static, so every instance shares it, and synchronized because the background threads write
     * to it.
     */
    private static Map<String, Long> mContentLengthCaches = Collections.synchronizedMap(new HashMap<String, Long>());
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public StreamingLengthCache(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void getContentLength(final TextView resultOut,
                                 final DownloadFormatResponse downloadItem,
                                 final String defaultValue) {

        // Shown first; it stays if no length is ever found.
        resultOut.setText(defaultValue);

        final String urlStr = downloadItem.getUrl();

        if (mContentLengthCaches.containsKey(urlStr)) {
            //get from cache
            downloadItem.setFilesize(mContentLengthCaches.get(urlStr));
            // Also the path a length of 0 takes once cached in memory, so it shows as a 0-byte
            // size.
            resultOut.setText(ConvertUtils.convertByteToStr(downloadItem.getFilesize()));

        } else if (mSharedPreferences.getLong(urlStr, 0) > 0) {
            //get from preference
            downloadItem.setFilesize(mSharedPreferences.getLong(urlStr, 0));
            resultOut.setText(ConvertUtils.convertByteToStr(downloadItem.getFilesize()));

        } else {
            //get content length from server
            new Thread(new Runnable() {

                @Override
                public void run() {

                    HttpURLConnection conn = null;

                    try {
                        // getContentLength returns an int, so the long assignment below never sees
                        // more than Integer.MAX_VALUE.
                        URL url = new URL(urlStr);

                        conn = (HttpURLConnection) url.openConnection();
                        // Sends the request; the length is read from the response headers.
                        conn.connect();

                        // This is -1 when the server sends no length (or one past 2 GB): nothing is
                        // cached then and the default text stays.
                        long length = conn.getContentLength();
                        if (length < 0) {
                            return;
                        }

                        mContentLengthCaches.put(urlStr, length);
                        // apply() writes asynchronously, and a stored 0 is skipped by the "> 0"
                        // check, so that URL is fetched again in a later process.
                        mSharedPreferences.edit().putLong(urlStr, length).apply();

                        downloadItem.setFilesize(length);

                        // TextView must be updated on the main thread, hence the post to the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                resultOut.setText(ConvertUtils.convertByteToStr(downloadItem.getFilesize()));
                            }

                        });

                    } catch (IOException e) {
                        // On failure nothing is cached, so the next call for this URL tries the
                        // server again.
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

            }).start();
        }
    }
}
