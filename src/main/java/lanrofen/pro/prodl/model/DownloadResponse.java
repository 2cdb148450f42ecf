package lanrofen.pro.prodl.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The download-info server's answer: the page address asked about and what was found there.
 * Extra JSON fields are skipped instead of failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadResponse {
    private String url;
    private DownloadInfoResponse info;

    public DownloadResponse() {

    }

    public String getUrl() {
        return url;
    }

    public DownloadInfoResponse getInfo() {
        return info;
    }

    public void setInfo(DownloadInfoResponse info) {
        this.info = info;
    }
}
