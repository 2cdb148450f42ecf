/*
 * Recognizes Dailymotion video URLs, extracts the video id from them, and scrapes the embed player
 * page into a DownloadResponse. The response holds the title, the duration and one stream URL per
 * quality. The static helpers work on strings alone. extractUrl uses getURLText, which needs the
 * stored context for its online check, to fetch the embed page. It then cuts out the JSON passed
 * to the player's create call and reads its metadata.
 */
package lanrofen.pro.prodl.bussiness;

import android.content.Context;
import android.text.TextUtils;

import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.NetworkUtils;

import lanrofen.pro.prodl.model.DownloadFormatResponse;
import lanrofen.pro.prodl.model.DownloadInfoResponse;
import lanrofen.pro.prodl.model.DownloadResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DailymotionUrlExtractor {

    public static final String TAG = DailymotionUrlExtractor.class.getSimpleName();
    private static final String URL_PATTERN = "http://www\\.dailymotion\\.com/video/([a-zA-Z0-9]{6,8})_";
    private static final String URL_PATTERN_2 = "https://api\\.dailymotion\\.com/video/([a-zA-Z0-9]{6,8})\\?";
    private static final String URL_PATTERN_3 = "http://www\\.dailymotion\\.com/video/([a-zA-Z0-9]{6,8})";

    private Context mContext;

    public DailymotionUrlExtractor(Context context) {
        mContext = context;
    }

    /**
     * Any exception is caught and gives false, including the one Pattern.matcher throws for a null
     * string.
     */
    public static boolean isVideoUrl(String downloadUrl) {
        boolean result = false;
        try {
            Pattern pattern = Pattern.compile(URL_PATTERN);
            Matcher matcher = pattern.matcher(downloadUrl);
            boolean find1 = matcher.find();

            Pattern pattern2 = Pattern.compile(URL_PATTERN_2);
            Matcher matcher2 = pattern2.matcher(downloadUrl);
            boolean find2 = matcher2.find();

            Pattern pattern3 = Pattern.compile(URL_PATTERN_3);
            Matcher matcher3 = pattern3.matcher(downloadUrl);
            boolean find3 = matcher3.find();

            if (find1 || find2 || find3) {
                result = true ;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }

    public static String getStandardUrl(String dailymotionUrl) {
        String id = getVideoId(dailymotionUrl);
        if (!TextUtils.isEmpty(id)) {
            return "http://www.dailymotion.com/video/" + id;
        } else {
            return null;
        }
    }

    /**
     * The patterns are tried in order, and the first that matches supplies the id.
     */
    public static String getVideoId(String dailymotionUrl) {
        String videoId;
        Pattern pattern = Pattern.compile(URL_PATTERN);
        Matcher matcher = pattern.matcher(dailymotionUrl);
        if (matcher.find()) {
            videoId = matcher.group(1);
        } else {
            Pattern pattern2 = Pattern.compile(URL_PATTERN_2);
            Matcher matcher2 = pattern2.matcher(dailymotionUrl);
            if (matcher2.find()) {
                videoId = matcher2.group(1);
            } else {
                Pattern pattern3 = Pattern.compile(URL_PATTERN_3);
                Matcher matcher3 = pattern3.matcher(dailymotionUrl);
                if (matcher3.find()) {
                    videoId = matcher3.group(1);
                } else {
                    videoId = null;
                }
            }
        }
        return videoId;
    }

    /**
     * Returns the response body as text. It returns null when the device is offline or an
     * IOException occurs. The connection is disconnected in every case once it has been opened.
     */
    public String getURLText(String url) {
        String result = null;
        if (NetworkUtils.isOnline(mContext)) {
            // http get url
            HttpURLConnection urlConnection = null;
            URL urlObject = null;
            InputStream in = null;
            try {
                urlObject = new URL(url);

                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());
                result = NetworkUtils.convertInputStreamToString(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }


        return result;
    }

    public DownloadResponse extractUrl(String id) {
        DownloadResponse downloadResponse = null;
        // A null id skips the fetch and returns null.
        if (id != null) {
            Logging.writeLog("THE ID IS ---------------------.>>>>>>>>>>>>>>", id);
            String urlEmbed = "http://www.dailymotion.com/embed/video/" + id;
            String embedHtml = getURLText(urlEmbed);
            // The page must contain the player create call, because the metadata JSON is read from
            // its argument. Otherwise null is returned.
            if (embedHtml != null
                    && embedHtml.contains("dmp.create(document.getElementById('player'),")) {
                try {
                    downloadResponse = new DownloadResponse();
                    DownloadInfoResponse infoResponse = new DownloadInfoResponse();
                    downloadResponse.setInfo(infoResponse);
                    // infoIndex points just past the last occurrence of the call text. The JSON
                    // runs from there to the first ");" after it.
                    int infoIndex = "dmp.create(document.getElementById('player'),".length() + embedHtml
                            .lastIndexOf("dmp.create(document.getElementById('player'),");
                    String playerJson = embedHtml.substring(infoIndex, embedHtml.indexOf(");", infoIndex));

                    JSONObject jsonObject = new JSONObject(playerJson);
                    JSONObject jsonObjectMetadata = jsonObject.getJSONObject("metadata");

                    String titleVideo = jsonObjectMetadata.getString("title");
                    Logging.writeLog("DAILYMOTION TITLE>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", titleVideo + "");
                    infoResponse.setTitle(titleVideo);
                    long duration = jsonObjectMetadata.getLong("duration");
                    infoResponse.setDuration(duration);
                    JSONObject jsonObjectQualities = jsonObjectMetadata.getJSONObject("qualities");
                    Iterator<String> iterator = jsonObjectQualities.keys();
                    ArrayList<DownloadFormatResponse> listFormats = new ArrayList<>();
                    while (iterator.hasNext()) {
                        String format = iterator.next();
                        // The "auto" entry is skipped. For every other quality, only the first
                        // element of its array is used, and a type such as "video/mp4" is
                        // shortened to "mp4".
                        if (!format.equals("auto")) {
                            JSONObject object = jsonObjectQualities.getJSONArray(format).getJSONObject(0);
                            String type = object.getString("type");
                            if (type.contains("video/")) {
                                type = type.replace("video/", "");
                            }
                            String urlDownload = object.getString("url");
                            DownloadFormatResponse formatResponse = new DownloadFormatResponse();
                            formatResponse.setFormat(format);
                            formatResponse.setExt(type);
                            formatResponse.setUrl(urlDownload);
                            listFormats.add(formatResponse);

                            // The "720" quality is also copied into the top-level info as the
                            // default choice. If the page lists no 720 entry, the info's own
                            // format, extension and URL stay unset.
                            if (format.equals("720")) {
                                infoResponse.setFormat(format);
                                infoResponse.setExt(type);
                                infoResponse.setUrl(urlDownload);
                            }
                        }
                    }
                    infoResponse.setFormats(listFormats);

                } catch (JSONException e) {
                    e.printStackTrace();
                    downloadResponse = null;
                }
            } else {
                return downloadResponse;
            }
        }

        return downloadResponse;
    }
}
