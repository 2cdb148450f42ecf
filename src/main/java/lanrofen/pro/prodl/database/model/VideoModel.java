/*
 * Holds one video's metadata and file location as plain fields with accessors, and carries it
 * between components as a Parcelable. writeToParcel writes all twenty fields in declaration order.
 * The private Parcel constructor, reached through CREATOR, reads them back in that same order, so
 * the two lists must change together. getFilePath is the only derived value; it joins location and
 * file_name.
 */
package lanrofen.pro.prodl.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;

/**
 * A video row. The fields are named like the VideoEntry columns, because BaseDao maps each field
 * to the column of the same name. The backup file maps it through the getters and setters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoModel implements Parcelable {
    /**
     * The row key; a new object holds 0 until setId is called.
     */
    private long _id;
    /**
     * Any String field may be null; Parcel.writeString and readString carry null across unchanged.
     */
    private String youtube_video_id;
    private String video_url;
    private String download_code;
    private String format_name;
    private String url_streaming;
    private String format_resolution;
    private String title;
    private String desc;
    private String duration;
    private String thumbnail;
    /**
     * A long, so sizes past the int limit of 2,147,483,647 bytes, such as a 3,000,000,000-byte
     * file, still fit; it crosses the parcel with writeLong and readLong.
     */
    private long file_size;
    /**
     * The only float field, so it must be read with readFloat at the same position where
     * writeFloat puts it.
     */
    private float length;
    private String length_text;
    private String location;
    private String file_name;
    /**
     * status, new_status and is_private are plain ints that travel with writeInt and readInt in
     * this order.
     */
    private int status;
    private int new_status;
    private int is_private;
    /**
     * The file name the video had before it was moved into the private space.
     */
    private String file_name_origin;

    /**
     * Jackson builds an object from JSON through this no-argument constructor and then fills it
     * through the setters; the Parcel constructor is private.
     */
    public VideoModel() {

    }

    /**
     * Derived, so kept out of JSON: the folder and the file name joined with the separator.
     */
    @JsonIgnore
    public String getFilePath() {
        // With location "/storage/Movies" and file_name "clip.mp4" this gives
        // "/storage/Movies/clip.mp4"; a null location gives "null/clip.mp4", since string
        // concatenation writes null as the text null.
        return location + File.separator + file_name;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public String getYoutubeVideoId() {
        return youtube_video_id;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtube_video_id = youtubeVideoId;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public void setVideoUrl(String videoUrl) {
        this.video_url = videoUrl;
    }

    public String getDownloadCode() {
        return download_code;
    }

    public void setDownloadCode(String downloadCode) {
        this.download_code = downloadCode;
    }

    public String getFormatName() {
        return format_name;
    }

    public void setFormatName(String formatName) {
        this.format_name = formatName;
    }

    public String getUrlStreaming() {
        return url_streaming;
    }

    public void setUrlStreaming(String urlStreaming) {
        this.url_streaming = urlStreaming;
    }

    public String getFormatResolution() {
        return format_resolution;
    }

    public void setFormatResolution(String formatResolution) {
        this.format_resolution = formatResolution;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnailURL() {
        return thumbnail;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnail = thumbnailURL;
    }

    public long getFileSize() {
        return file_size;
    }

    public void setFileSize(long fileSize) {
        this.file_size = fileSize;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public String getLengthText() {
        return length_text;
    }

    public void setLengthText(String lengthText) {
        this.length_text = lengthText;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFileName() {
        return file_name;
    }

    public void setFileName(String fileName) {
        this.file_name = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNewStatus() {
        return new_status;
    }

    public void setNewStatus(int newStatus) {
        this.new_status = newStatus;
    }

    public int getIsPrivate() {
        return is_private;
    }

    public void setIsPrivate(int isPrivate) {
        this.is_private = isPrivate;
    }

    public String getFileNameOrigin() {
        return file_name_origin;
    }

    public void setFileNameOrigin(String fileNameOrigin) {
        this.file_name_origin = fileNameOrigin;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    private VideoModel(Parcel in) {
        // _id was written first with writeLong, so it is read first with readLong; reading any
        // field with the wrong type or out of place shifts every field after it.
        this._id = in.readLong();
        this.youtube_video_id = in.readString();
        this.video_url = in.readString();
        this.download_code = in.readString();
        this.format_name = in.readString();
        this.url_streaming = in.readString();
        this.format_resolution = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.duration = in.readString();
        this.thumbnail = in.readString();
        this.file_size = in.readLong();
        this.length = in.readFloat();
        this.length_text = in.readString();
        this.location = in.readString();
        this.file_name = in.readString();
        this.status = in.readInt();
        this.new_status = in.readInt();
        this.is_private = in.readInt();
        // The last value in the parcel; a new field has to be added at the same position here and
        // in writeToParcel.
        this.file_name_origin = in.readString();
    }

    /**
     * The platform finds this public static CREATOR by name to rebuild objects from a parcel;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {

        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the read order in VideoModel(Parcel): swapping, say, the title and desc
        // writes without changing the reads would put each value in the other field.
        dest.writeLong(this._id);
        dest.writeString(this.youtube_video_id);
        dest.writeString(this.video_url);
        dest.writeString(this.download_code);
        dest.writeString(this.format_name);
        dest.writeString(this.url_streaming);
        dest.writeString(this.format_resolution);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.duration);
        dest.writeString(this.thumbnail);
        dest.writeLong(this.file_size);
        dest.writeFloat(this.length);
        dest.writeString(this.length_text);
        dest.writeString(this.location);
        dest.writeString(this.file_name);
        dest.writeInt(this.status);
        dest.writeInt(this.new_status);
        dest.writeInt(this.is_private);
        dest.writeString(this.file_name_origin);
    }
}
