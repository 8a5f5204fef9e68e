/*
 * Holds the three strings Gson fills from the convert answer. ProgressActivity.convert copies them
 * into the progress screen's intent extras.
 */
package jalberex.com.jalberex.models;

/**
 * The converter's answer to a convert request.
 */
public class ServerResponse {

    private String statusId;
    private String directUrl;
    private String title;

    public String getStatusId() {
        return statusId;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public String getTitle() {
        return title;
    }
}
