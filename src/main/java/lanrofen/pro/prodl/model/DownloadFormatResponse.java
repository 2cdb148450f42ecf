/*
 * Models one downloadable format. It is filled by Jackson, which skips unknown JSON keys, and sent
 * between Android components as a Parcelable. It adds a derived resolution label and maps one
 * extension value to "mp4".
 */
package lanrofen.pro.prodl.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadFormatResponse implements Parcelable {
    private String format;
    private String url;
    private long filesize;
    private int height;
    private int width;
    private String ext;
    /**
     * Jackson takes the property name "format_id" from the setter and getter names.
     */
    private String format_id;
    private String protocol;
    private String acodec;

    /**
     * Excluded from JSON so the derived label is not written as a "resolution" property.
     */
    @JsonIgnore
    public String getResolution() {
        // Both sides must be positive: 1280 and 720 give "1280x720".
        if (width > 0 && height > 0) {
            return width + "x" + height;
        }

        // Only a three-character format gets the suffix: "720" gives "720p", while "1080" falls
        // through to "unknown".
        if (this.format != null && this.format.length() == 3) {
            return this.format + "p";
        }

        return "unknown";
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        // The setter is the mapping point, so it applies both when Jackson parses and on direct
        // calls; the Parcel constructor writes the field directly.
        if (ext != null && ext.equals("unknown_video")) {
            ext = "mp4";
        }
        this.ext = ext;
    }

    public String getFormat_id() {
        return format_id;
    }

    public void setFormat_id(String format_id) {
        this.format_id = format_id;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAcodec() {
        return acodec;
    }

    public void setAcodec(String acodec) {
        this.acodec = acodec;
    }

    public DownloadFormatResponse() {

    }

    /**
     * Reads must follow writeToParcel's field order and types exactly, or every later field is
     * misread.
     */
    private DownloadFormatResponse(Parcel in) {
        this.format = in.readString();
        this.url = in.readString();
        this.filesize = in.readLong();
        this.height = in.readInt();
        this.width = in.readInt();
        this.ext = in.readString();
        this.format_id = in.readString();
        this.protocol = in.readString();
        this.acodec = in.readString();
    }

    /**
     * Parcelable requires a public static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<DownloadFormatResponse> CREATOR = new Creator<DownloadFormatResponse>() {

        @Override
        public DownloadFormatResponse createFromParcel(Parcel in) {

            return new DownloadFormatResponse(in);
        }

        @Override
        public DownloadFormatResponse[] newArray(int size) {

            return new DownloadFormatResponse[size];
        }
    };

    @Override
    public int describeContents() {

        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.format);
        dest.writeString(this.url);
        dest.writeLong(this.filesize);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeString(this.ext);
        dest.writeString(this.format_id);
        dest.writeString(this.protocol);
        dest.writeString(this.acodec);
    }
}
