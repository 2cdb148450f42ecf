/*
 * Collects the app's shared constants: key and action strings, search URL prefixes, JavaScript
 * snippets run inside web pages, and small enums that each pair a constant with a string or
 * integer value. Nothing here holds state. Other code reads the enum values through getValue
 * rather than the constants themselves. CustomApp joins DownloadStatus to DownloadStatusName to
 * build its status map, and checks PrePlaPreVal.TR when deciding on ads, so changing a value
 * changes what that code compares or shows.
 */
package lanrofen.pro.prodl;

public class Constant {
    public static final String FILE_PATH_KEY = "filePathKey";
    public static final String VIDEO_PATH_KEY = "videoPathKey";
    public static final String VIDEO_ID_KEY = "videoIDKey";
    public static final String VIDEO_OBJECT_KEY = "videoObjectKey";
    public static final String BROWSER_URL_KEY = "browserUrlKey";
    public static final String URL_KEY = "streamingUrlKey";
    public static final String DOWNLOAD_STATUS_KEY = "downloadStatusKey";
    public static final String THEME_KEY = "themeKey";
    public static final String DOWNLOAD_ID_KEY = "downloadIdKey";
    public static final String DOWNLOADED_BYTES_KEY = "downloadedBytesKey";
    public static final String TOTAL_BYTES_KEY = "totalBytesKey";
    public static final String PREF_APP_ID_KEY = "prefAppIdKey";
    public static final String PREF_FIRST_TIME_KEY = "prefFirstTimeKey";
    public static final String FILE_DOWNLOADER_TYPE_KEY = "fileDownloaderTypeKey";
    /**
     * Each action string starts with the package name, which keeps it distinct from action names
     * that other apps define.
     */
    public static final String ADD_TO_DOWNLOAD_ACTION = "lanrofen.pro.prodl.ADD_TO_DOWNLOAD_ACTION";
    public static final String START_DOWNLOAD_ACTION = "lanrofen.pro.prodl.START_DOWNLOAD_ACTION";
    public static final String PAUSE_DOWNLOAD_ACTION = "lanrofen.pro.prodl.PAUSE_DOWNLOAD_ACTION";
    public static final String RESUME_DOWNLOAD_ACTION = "lanrofen.pro.prodl.RESUME_DOWNLOAD_ACTION";
    public static final String CANCEL_DOWNLOAD_ACTION = "lanrofen.pro.prodl.CANCEL_DOWNLOAD_ACTION";
    public static final String SHOW_GETTING_SCREEN_ACTION = "lanrofen.pro.prodl.SHOW_GETTING_SCREEN_ACTION";
    public static final String SHOW_SAVED_SCREEN_ACTION = "lanrofen.pro.prodl.SHOW_SAVED_SCREEN_ACTION";
    public static final String REFRESH_DOWNLOAD_LIST_ACTION = "lanrofen.pro.prodl.REFRESH_DOWNLOAD_LIST_ACTION";
    public static final String REFRESH_GETTING_LIST_ACTION = "lanrofen.pro.prodl.REFRESH_GETTING_LIST_ACTION";
    public static final String DOWNLOAD_COMPLETED_ACTION = "lanrofen.pro.prodl.DOWNLOAD_COMPLETED_ACTION";
    public static final String GETTING_COMPLETED_ACTION = "lanrofen.pro.prodl.GETTING_COMPLETED_ACTION";
    public static final String REFRESH_BOOKMARK_LIST_ACTION = "lanrofen.pro.prodl.REFRESH_BOOKMARK_LIST_ACTION";
    public static final String PREMIUM_PLAN_SUCCESS_ACTION = "lanrofen.pro.prodl.PREMIUM_PLAN_SUCCESS_ACTION";
    public static final String RUN_BROWSER_ACTION = "lanrofen.pro.prodl.RUN_BROWSER_ACTION";
    public static final String BACKUP_ACTION = "lanrofen.pro.prodl.BACKUP_ACTION";

    /**
     * Both prefixes expect a query appended after q=; the video variant puts tbm=vid before it, so
     * the same query asks for video results instead of general ones.
     */
    public static final String BASE_SEARCH = "https://www.google.com/search?q=";
    public static final String BASE_VIDEO_SEARCH = "https://www.google.com/search?tbm=vid&q=";
    /**
     * Search operators limiting results to the same two domains that FeaturedChannel lists.
     */
    public static final String CUSTOM_SEARCH = "AND site:vimeo.com OR site:dailymotion.com";

    public static final String FEATURE_NOT_IMPLEMENTED_YET_MESSAGE = "Feature not implemented yet";
    /**
     * Paired with the message above; the value lies outside the DownloadStatus range of 0 to 4.
     */
    public static final int FEATURE_NOT_IMPLEMENTED_YET = -2;

    /**
     * For each video element the page script takes its src, or, when src is empty, the src of its
     * first source child; a video with neither throws inside try and is skipped. The list then
     * goes to android.notifyVideoEnd with flag 0. For example, two videos, one with src and one
     * with a source child, give a two-item list.
     */
    public static final String SCRIPT_AUTO_DETECT_VIDEO = "javascript:var vids = " +
            "document.getElementsByTagName('video');" +
            "var listsrc = [];" +
            "for (var i =0; i< vids.length ; i++ ) {" +
            " try {" +
            "if (vids[i].src.length >0) { " +
            "listsrc[listsrc.length]=vids[i].src;} else { " +
            "var sources = vids[i].getElementsByTagName('source');" +
            "listsrc[listsrc.length]=sources[0].src;"+
            "} " +
            "} catch (err){}" +
            "} android.notifyVideoEnd( listsrc , 0 );";

    /**
     * Collects exactly as the automatic script does; the only difference is the second argument 1
     * passed to notifyVideoEnd, which lets the receiver tell manual detection from automatic.
     */
    public static final String SCRIPT_MANUAL_DETECT_VIDEO = "javascript:var vids = " +
            "document.getElementsByTagName('video');" +
            "var listsrc = [];" +
            "for (var i =0; i< vids.length ; i++ ) {" +
            "" +
            " try {" +
            "if (vids[i].src.length >0) { " +
            "listsrc[listsrc.length]=vids[i].src;} else { " +
            "var sources = vids[i].getElementsByTagName('source');" +
            "listsrc[listsrc.length]=sources[0].src;"+
            "} " +
            "} catch (err){}" +
            "} android.notifyVideoEnd( listsrc , 1 );";

    /**
     * Defines and immediately runs window.prepareVideo. Every div whose data-sigil contains
     * inlineVideo loses that attribute, so a later run skips it. It also gets an onClick that
     * calls android.processDownload with the src field parsed from its data-store JSON.
     */
    public static final String SCRIPT_FB_1 = "javascript:(window.prepareVideo = function prepareVideo() { " +
            "var el = document.querySelectorAll('div[data-sigil]');" +
            "for(var i=0;i<el.length; i++){" +
            "var sigil = el[i].dataset.sigil;" +
            "if(sigil.indexOf('inlineVideo') > -1){" +
            "delete el[i].dataset.sigil;" +
            "console.log(i);" +
            "var jsonData = JSON.parse(el[i].dataset.store);" +
            "el[i].setAttribute('onClick', 'android.processDownload(\"'+jsonData['src']+'\");');" +
            "}" +
            "}" +
            "})()";

    /**
     * The parenthesised assignment evaluates to prepareVideo itself, so this both sets it as the
     * load handler and calls it at once; SCRIPT_FB_1 must have defined prepareVideo first.
     */
    public static final String SCRIPT_FB_2 = "javascript:( window.onload=prepareVideo)()";

    /**
     * Hands the page's current address to android.onUrlChange.
     */
    public static final String SCRIPT_LOAD_VIDEO_YT = "javascript:window.android.onUrlChange(window.location.href);";

    public enum SiteType {
        SAMPLE_SITE("sample_site"), BOOKMARK("bookmark");

        private String value;

        SiteType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Display names, one per DownloadStatus constant of the same name; CustomApp.init joins the
     * two by name into its status map.
     */
    public enum DownloadStatusName {
        COMPLETED("Completed"), INTERRUPTED("Interrupted"),
        DOWNLOADING("Downloading"), WAITING("Waiting"), PAUSED("Paused");
        private String value;

        DownloadStatusName(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Integer codes 0 to 4 that key CustomApp.mStatusMap; for example DOWNLOADING gives 2, which
     * maps to the text Downloading.
     */
    public enum DownloadStatus {
        COMPLETED(0), INTERRUPTED(1),
        DOWNLOADING(2), WAITING(3), PAUSED(4);
        private int value;

        DownloadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum DownloadNewStatus {
        OLD(0), NEW(1);
        private int value;

        DownloadNewStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum PrivateStatus {
        PUBLIC(0), PRIVATE(1);
        private int value;

        PrivateStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum FeaturedChannel {
        DAILYMOTION("dailymotion.com"),
        VIMEO("vimeo.com");

        private String value;

        FeaturedChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * CustomApp.initAds compares a stored plan preference with TR's value t to turn ads off.
     */
    public enum PrePlaPreVal {
        TR("t"),
        FA("f"),
        NC("nc");

        private String value;

        PrePlaPreVal(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
