package lanrofen.pro.prodl.database.model;

/**
 * A download in progress. The fields are named like the DownloadingEntry columns, because BaseDao
 * maps each field to the column of the same name.
 */
public class DownloadingModel {
    private long _id;
    /**
     * The id the downloader library gave the task, unique only together with downloader_type.
     */
    private long downloading_id;
    private String url_streaming;
    private String file_name;
    private String location;
    /**
     * The _id of the VideoModel row being downloaded.
     */
    private long video_id;
    private long downloaded_bytes;
    private long file_size;
    private int downloader_type;

    public DownloadingModel() {

    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public long getDownloadId() {
        return downloading_id;
    }

    public void setDownloadId(long downloadId) {
        this.downloading_id = downloadId;
    }

    public void setUrlStreaming(String urlStreaming) {
        this.url_streaming = urlStreaming;
    }

    public String getFileName() {
        return file_name;
    }

    public void setFileName(String fileName) {
        this.file_name = fileName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getVideoId() {
        return video_id;
    }

    public void setVideoId(long videoId) {
        this.video_id = videoId;
    }

    public long getDownloadedBytes() {
        return downloaded_bytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloaded_bytes = downloadedBytes;
    }

    public long getFileSize() {
        return file_size;
    }

    public void setFileSize(long fileSize) {
        this.file_size = fileSize;
    }

    public int getDownloaderType() {
        return downloader_type;
    }

    public void setDownloaderType(int downloaderType) {
        this.downloader_type = downloaderType;
    }
}
