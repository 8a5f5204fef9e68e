/*
 * Covers four helpers: getting a video id from YouTube links, formatting a duration, writing a
 * default album into finished MP3 downloads, and the converter API's error path, whose listener
 * must run on the main thread.
 */
package jalberex.com.jalberex;

import android.app.DownloadManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import jalberex.com.jalberex.interfaces.ServerResponseListener;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.models.YouTubeVideo;
import jalberex.com.jalberex.utils.API;
import jalberex.com.jalberex.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTest {

    @Test
    public void videoIdOfEachUsualLinkFormAndNoneElsewhere() {
        // The id is found in the v parameter wherever it stands, after youtu.be, and after the
        // embed or shorts path, with any trailing query ignored.
        assertEquals("dQw4w9WgXcQ", Utils.getYouTubeVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utils.getYouTubeVideoId("https://m.youtube.com/watch?feature=share&v=dQw4w9WgXcQ&t=3"));
        assertEquals("dQw4w9WgXcQ", Utils.getYouTubeVideoId("https://youtu.be/dQw4w9WgXcQ?t=10"));
        assertEquals("dQw4w9WgXcQ", Utils.getYouTubeVideoId("https://www.youtube.com/embed/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utils.getYouTubeVideoId("https://youtube.com/shorts/dQw4w9WgXcQ"));
        // A playlist-only link has no id, and another host gives null even with an id-like path.
        assertNull(Utils.getYouTubeVideoId("https://www.youtube.com/watch?list=PL123"));
        assertNull(Utils.getYouTubeVideoId("https://example.com/v/dQw4w9WgXcQ"));
    }

    @Test
    public void durationReadsAsMinutesOrHoursAndEmptyWhenUnknown() {
        // A missing duration gives an empty string. 75 s gives "1:15". 3725 s is 3600 plus 125,
        // which is 1 h 2 min 5 s, so minutes and seconds are padded to "1:02:05".
        assertEquals("", new Gson().fromJson("{}", YouTubeVideo.class).getFormatedDuration());
        assertEquals("1:15", new Gson().fromJson("{\"duration\":75}", YouTubeVideo.class).getFormatedDuration());
        assertEquals("1:02:05", new Gson().fromJson("{\"duration\":3725}", YouTubeVideo.class).getFormatedDuration());
    }

    @Test
    public void albumIsFilledOnlyForAFinishedUntaggedMp3() throws Exception {
        // A finished MP3 with no ID3v2 tag gets the album Jalberex.
        Download untagged = storeDownload("Untagged", "untagged.mp3", DownloadManager.STATUS_SUCCESSFUL);
        Utils.changeAlbumID3Tag(RuntimeEnvironment.getApplication(), untagged);
        assertEquals("Jalberex", new Mp3File(untagged.getFilepath()).getId3v2Tag().getAlbum());

        Download tagged = storeDownload("Tagged", "tagged.mp3", DownloadManager.STATUS_SUCCESSFUL);
        Mp3File mp3File = new Mp3File(tagged.getFilepath());
        // mp3agic will not save over the file it read, so the tagged copy goes to a side file that
        // then replaces the original.
        mp3File.setId3v2Tag(new ID3v24Tag());
        mp3File.getId3v2Tag().setAlbum("Mine");
        mp3File.save(tagged.getFilepath() + ".new");
        assertTrue(new File(tagged.getFilepath() + ".new").renameTo(new File(tagged.getFilepath())));
        Utils.changeAlbumID3Tag(RuntimeEnvironment.getApplication(), tagged);
        assertEquals("Mine", new Mp3File(tagged.getFilepath()).getId3v2Tag().getAlbum());

        // A download that is still running, or one that is not an mp3, is left without a tag.
        Download running = storeDownload("Running", "running.mp3", DownloadManager.STATUS_RUNNING);
        Utils.changeAlbumID3Tag(RuntimeEnvironment.getApplication(), running);
        assertFalse(new Mp3File(running.getFilepath()).hasId3v2Tag());

        Download video = storeDownload("Video", "video.mp4", DownloadManager.STATUS_SUCCESSFUL);
        Utils.changeAlbumID3Tag(RuntimeEnvironment.getApplication(), video);
        assertFalse(new Mp3File(video.getFilepath()).hasId3v2Tag());

        // With the file gone, the call returns without throwing and does not create the file
        // again.
        assertTrue(new File(untagged.getFilepath()).delete());
        Utils.changeAlbumID3Tag(RuntimeEnvironment.getApplication(), untagged);
        assertFalse(new File(untagged.getFilepath()).exists());
    }

    @Test
    public void failedRequestGivesItsCodeOnTheMainThread() throws Exception {
        final int[] code = {0};
        final boolean[] onMainThread = {false};
        // An unknown path gives 404. The code starts at 0, so any reported code ends the wait.
        API.sendConvertRequest(RuntimeEnvironment.getApplication(), Collections.<String, String>emptyMap(),
                "http://api.converter.example/api/unknown", API.GET, new ServerResponseListener() {
                    @Override
                    public void responseListener(String response) {
                    }

                    @Override
                    public void errorListener(int errorCode) {
                        code[0] = errorCode;
                        onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                    }
                });
        waitFor(() -> code[0] != 0);
        assertEquals(404, code[0]);
        assertTrue(onMainThread[0]);
    }
}
