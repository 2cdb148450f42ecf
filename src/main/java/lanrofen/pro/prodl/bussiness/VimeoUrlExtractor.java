package lanrofen.pro.prodl.bussiness;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoUrlExtractor {
    public static boolean isVideoUrl(String videoUrl) {
        String REGEX = "https:\\/\\/vimeo\\.com\\/(\\d{8,}).*";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(videoUrl);
        return matcher.find();
    }

    public static String getVideoId(String videoUrl) {
        String REGEX = "https:\\/\\/vimeo\\.com\\/(\\d{8,}).*";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(videoUrl);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Drops anything after the numeric id. Returns null for URLs that getVideoId rejects.
     */
    public static String getStandardUrl(String videoUrl) {
        String videoId = getVideoId(videoUrl);
        if (videoId != null) {
            return "https://vimeo.com/" + videoId;
        }

        return null;
    }
}
