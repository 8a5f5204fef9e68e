/*
 * Runs ProgressActivity through one conversion of a YouTube link. The status goes from converting
 * to download started. A single DownloadManager request and a single stored Download point at one
 * file in the public Downloads folder, and the download counter preference becomes 1. The related
 * videos list then fills with a native ad row among the videos. Clicking convert on a related
 * video opens a new ProgressActivity for it and finishes this one.
 */
package jalberex.com.jalberex;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalberex.com.jalberex.activities.ProgressActivity;
import jalberex.com.jalberex.adapters.RelatedVideoAdapter;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.utils.patterns.Observer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProgressActivityTest extends AppTest {

    @Test
    public void followsTheConversionDownloadsItsFileAndListsRelatedVideos() throws Exception {
        // Format position 0 gives mp3 here: both the link and the file end in mp3.
        Intent intent = convertOnForm("https://youtu.be/dQw4w9WgXcQ", 0);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
        TextView status = progress.findViewById(R.id.conversion_status);
        assertEquals(progress.getString(R.string.converting), status.getText().toString());

        waitFor(() -> status.getText().toString().equals(progress.getString(R.string.download_started)));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.conversion_percent)).getText().toString());
        DownloadManager downloadManager = (DownloadManager) progress.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        List<Download> downloads = Download.listAll(Download.class);
        assertEquals(1, downloads.size());
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(downloads.get(0).getDownloadId());
        assertEquals("http://api.converter.example/files/dQw4w9WgXcQ-mp3.mp3", shadowOf(request).getUri().toString());
        // The file name joins a title and the video id. The stored Download and the request's
        // destination must both use this path.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video dQw4w9WgXcQ.mp3");
        assertEquals(file.getAbsolutePath(), downloads.get(0).getFilepath());
        assertEquals(file.getAbsolutePath(), shadowOf(request).getDestination().getPath());
        assertEquals(1, preferences().getInt("PREFERENCE_DOWNLOADS_COUNT", 0));
        // lastStatisticsId drains every start, so this is the id of the last statistics start made
        // during the conversion.
        assertEquals("the interstitial's first network, AerServ, loaded", 2313, lastStatisticsId(progress));

        LinearLayout relateds = progress.findViewById(R.id.related_videos);
        // There are seven rows. The native ad is at index 1, which pushes the second related video
        // to index 2.
        waitFor(() -> relateds.getChildCount() == 7);
        assertEquals("Related 1 to dQw4w9WgXcQ", ((TextView) relateds.getChildAt(0).findViewById(R.id.related_title)).getText().toString());
        assertEquals("1:15", ((TextView) relateds.getChildAt(0).findViewById(R.id.related_duration)).getText().toString());
        assertTrue(relateds.getChildAt(1).findViewById(R.id.native_ad_title) != null);
        assertEquals("Related 2 to dQw4w9WgXcQ", ((TextView) relateds.getChildAt(2).findViewById(R.id.related_title)).getText().toString());

        RelatedVideoAdapter adapter = ReflectionHelpers.getField(progress, "relatedVideoAdapter");
        Object[] created = {null};
        // The observer is added only after the list is shown, and the test waits until the adapter
        // reports itself to it as created.
        adapter.registerObserver(new Observer() {
            @Override
            public void onObjectCreated(Object object) {
                created[0] = object;
            }

            @Override
            public void onObjectModified(Object object) {
            }
        });
        waitFor(() -> created[0] != null);
        assertSame(adapter, created[0]);

        relateds.getChildAt(2).findViewById(R.id.related_convert_button).performClick();
        Intent next = nextStartedActivity(progress);
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        // The new status link is the related video's id with the same -mp3 suffix.
        assertEquals("dQw4w9Wgr01-mp3", next.getStringExtra("STATUS_LINK"));
        assertTrue(progress.isFinishing());
    }

    /**
     * Empties the queue of started services and returns the id of the last one, or 0 if none was
     * started.
     */
    private static int lastStatisticsId(ProgressActivity progress) {
        int id = 0;
        for (Intent service; (service = shadowOf(progress.getApplication()).getNextStartedService()) != null; ) {
            id = service.getIntExtra("STATISTICS_ID", 0);
        }
        return id;
    }
}
