/*
 * Maps a DM_TYPE value to the matching singleton download back end and returns null for any other
 * value, so callers must check the result.
 */
package lanrofen.pro.prodl.bussiness;

import android.content.Context;

public class DMFactory {

    /**
     * The same values are stored as the downloader type on each downloading row and passed in
     * listener callbacks.
     */
    public static final int DM_TYPE_DEFAULT = 1;
    public static final int DM_TYPE_THIN = 2;
    public static final int DM_TYPE_FILE_DOWNLOADER = 3;

    public static AbsDownloadManager getDM(int type, Context context) {
        AbsDownloadManager downloadManager = null;
        switch (type) {
            case DM_TYPE_DEFAULT:
                downloadManager = DefaultDownloadManager.getInstance(context);
                break;

            case DM_TYPE_THIN:
                downloadManager = AppThinDownloadManager.getInstance(context);
                break;

            case DM_TYPE_FILE_DOWNLOADER:
                downloadManager = FileDownloaderManager.getInstance(context);
                break;

            default:
                break;
        }
        return downloadManager;
    }
}
