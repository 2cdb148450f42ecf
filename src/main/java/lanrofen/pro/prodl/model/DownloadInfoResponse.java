package lanrofen.pro.prodl.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The "info" object of a DownloadResponse: the video's title and page, its best single source
 * (url, ext, format, size, protocol) and the list of formats. Fields with only a getter are filled
 * from JSON through the field of the same name. Extra JSON fields are skipped instead of failing
 * the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadInfoResponse {
    private String title;
    private String webpage_url;
    private String url;
    private String ext;
    private String format;
    private int width;
    private int height;
    private String protocol;
    /**
     * In seconds.
     */
    private long duration;
    private String thumbnail;
    private ArrayList<DownloadFormatResponse> formats;

    public DownloadInfoResponse() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The address of the page the video was found on; CustomApp.mDownloadMap is keyed by it.
     */
    public String getWebpage_url() {
        return webpage_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getProtocol() {
        return protocol;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * May be null or empty when the server found only the single source above.
     */
    public ArrayList<DownloadFormatResponse> getFormats() {
        return formats;
    }

    public void setFormats(ArrayList<DownloadFormatResponse> formats) {
        this.formats = formats;
    }
}
