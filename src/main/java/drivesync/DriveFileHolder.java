package drivesync;

/**
 * The part of a Drive file's metadata the app keeps: its id (for the download), name and MIME
 * type. Plain fields, so Gson can copy it.
 */
public class DriveFileHolder {
    private String id;
    private String name;
    private String mimeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
