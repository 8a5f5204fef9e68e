package jalberex.com.jalberex.models;

import com.orm.SugarRecord;

import java.util.Locale;

/**
 * A video from the converter's related or search answers; the related ones are stored.
 */
public class YouTubeVideo extends SugarRecord {

    private String videoId;
    private String title;
    /**
     * In seconds; 0 when unknown.
     */
    private long duration;
    private String thumbnailUrl;

    public YouTubeVideo() {
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * The duration as h:mm:ss, or m:ss under an hour; "" when unknown.
     */
    public String getFormatedDuration() {
        if (duration <= 0) {
            return "";
        }
        long hours = duration / 3600;
        long minutes = duration / 60 % 60;
        long seconds = duration % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
