package lanrofen.pro.prodl.database.model;

/**
 * One visited page. The fields are named like the HistoryEntry columns, because BaseDao maps each
 * field to the column of the same name.
 */
public class HistoryModel {
    private long _id;
    private String name;
    private String url;

    public HistoryModel() {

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
}
