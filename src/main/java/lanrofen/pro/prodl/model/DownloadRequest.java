package lanrofen.pro.prodl.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A download-info lookup: the address of a page and, when known, its title.
 */
public class DownloadRequest {
    private String url;
    private String title;

    public DownloadRequest() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The query string with its leading "?", for example "?url=https%3A%2F%2Fa.b%2Fv&title=My+video".
     * The title is left out when it is null.
     */
    public String toGetParams() {
        StringBuilder params = new StringBuilder("?url=").append(encode(url));
        if (title != null) {
            params.append("&title=").append(encode(title));
        }
        return params.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
