package lanrofen.pro.prodl.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A site on the home grid: a sample site from the assets or a bookmark row. The fields are named
 * like the SiteEntry columns, because BaseDao maps each field to the column of the same name; the
 * underscore accessors give the same names to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiteModel {
    private long _id;
    private String type;
    private String icon;
    private String name;
    private String url;
    private String text_color;
    private String bg_color;

    public SiteModel() {

    }

    public void setId(long id) {
        this._id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * An asset-relative image path for a sample site, or a drawable id as text for a bookmark.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }
}
