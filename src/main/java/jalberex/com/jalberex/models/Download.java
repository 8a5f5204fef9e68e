package jalberex.com.jalberex.models;

import com.orm.SugarRecord;

/**
 * A download started with the DownloadManager: its id there, its title and the file it writes.
 */
public class Download extends SugarRecord {

    private long downloadId;
    private String title;
    private String filepath;

    public Download() {
    }

    public Download(long downloadId, String title, String filepath) {
        this.downloadId = downloadId;
        this.title = title;
        this.filepath = filepath;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getTitle() {
        return title;
    }

    public String getFilepath() {
        return filepath;
    }
}
