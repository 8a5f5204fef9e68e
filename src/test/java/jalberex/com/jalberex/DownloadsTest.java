/*
 * Runs the downloads list in Robolectric over Download rows and DownloadManager requests created
 * by AppTest.storeDownload. It checks the order, the ad row, progress text, album tagging, and
 * opening of finished files. Swipes go through SimpleItemTouchHelperCallback.onSwiped to test the
 * keep-file question and its stored answer, which SettingsActivity also shows and changes.
 * requestCount reveals whether a removal also removed the DownloadManager request.
 */
package jalberex.com.jalberex;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import jalberex.com.jalberex.activities.DownloadsListActivity;
import jalberex.com.jalberex.activities.SettingsActivity;
import jalberex.com.jalberex.adapters.DownloadsAdapter;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.utils.SimpleItemTouchHelperCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTest {

    /**
     * Set by showList and used by row, text and swipe, so showList must run first in each test.
     */
    private RecyclerView list;

    private DownloadsListActivity showList() {
        DownloadsListActivity activity = Robolectric.setupActivity(DownloadsListActivity.class);
        list = activity.findViewById(R.id.downloads_list);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private View row(int position) {
        // Robolectric does not lay the list out on its own. Measuring and laying it out at its own
        // bounds binds the holders, without which findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void swipe(int position) {
        row(position);
        // A fresh callback around the list's own adapter stands for the gesture and reaches the
        // same onItemDismiss.
        new SimpleItemTouchHelperCallback((DownloadsAdapter) list.getAdapter())
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
        // Lets the adapter's posted removal and any dialog run before the assertions.
        ShadowLooper.idleMainLooper();
    }

    private static int requestCount() {
        // Drops by one whenever a removal also removes the DownloadManager request, which is what
        // not keeping the file does.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequestCount();
    }

    @Test
    public void listShowsDownloadsNewestFirstWithAnAdRowAndOpensFinishedFiles() throws Exception {
        storeDownload("First", "first.mp4", DownloadManager.STATUS_SUCCESSFUL);
        storeDownload("Second", "second.mp4", DownloadManager.STATUS_RUNNING);
        Download third = storeDownload("Third", "third.mp3", DownloadManager.STATUS_SUCCESSFUL);
        DownloadsListActivity activity = showList();

        // Three downloads plus one ad row at position 1 give four items.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Third", text(0, R.id.title));
        assertEquals("100%", text(0, R.id.progress_percent));
        assertEquals(View.GONE, row(1).findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Second", text(2, R.id.title));
        // Robolectric's download cursor gives no size through getInt, so the row reads it as unknown
        assertEquals("0%", text(2, R.id.progress_percent));
        assertEquals("First", text(3, R.id.title));
        // Showing the list tagged the finished mp3 with the app name as album; the mp4 files are
        // skipped by the extension check.
        assertEquals("Jalberex", new Mp3File(third.getFilepath()).getId3v2Tag().getAlbum());

        row(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A finished file opens through a chooser whose view intent points at the download's
        // content URI and grants read permission.
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), third.getDownloadId()),
                open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A running download is not opened; a toast says the file is not loaded.
        row(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.file_not_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeAsksWhetherToKeepTheFileAndRemembersNeverAskAgain() throws Exception {
        storeDownload("First", "first.mp3", DownloadManager.STATUS_SUCCESSFUL);
        storeDownload("Second", "second.mp3", DownloadManager.STATUS_SUCCESSFUL);
        storeDownload("Third", "third.mp3", DownloadManager.STATUS_SUCCESSFUL);
        showList();

        // Swiping the ad row at position 1 changes nothing: no dialog appears and the count stays
        // at 4.
        swipe(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, list.getAdapter().getItemCount());

        swipe(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.never_ask_again_checkbox)).setChecked(true);
        // Accepting keeps the file. The Download row goes but the DownloadManager request stays (3
        // requests), and the checked box stores "yes".
        dialog.findViewById(R.id.accept_button).performClick();
        assertEquals(2, Download.count(Download.class));
        assertEquals(3, requestCount());
        assertEquals("yes", preferences().getString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, null));
        assertEquals(3, list.getAdapter().getItemCount());
        // The removed newest row leaves "Second" at the top.
        assertEquals("Second", text(0, R.id.title));

        swipe(0);
        // With the answer stored, no new dialog appears; the latest is still the earlier one, and
        // files are still kept.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, Download.count(Download.class));
        assertEquals(3, requestCount());
        swipe(0);
        assertEquals(0, Download.count(Download.class));
    }

    @Test
    public void aRowBoundToAnotherDownloadStopsShowingTheOldOnesProgress() throws Exception {
        preferences().edit().putString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, "yes").commit();
        storeDownload("First", "first.mp3", DownloadManager.STATUS_SUCCESSFUL);
        storeDownload("Second", "second.mp3", DownloadManager.STATUS_RUNNING);
        showList();
        // With the answer preset, this removes the running "Second" without a dialog, so row 0 is
        // rebound to the finished "First".
        swipe(0);
        row(0);
        // Two seconds of clock are enough for any periodic progress update of the removed download
        // to fire; the row must still show First's 100%.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("100%", text(0, R.id.progress_percent));
    }

    @Test
    public void declinedKeepRemovesTheDownloadWithItsFileAndAsksAgainNextTime() throws Exception {
        storeDownload("First", "first.mp3", DownloadManager.STATUS_SUCCESSFUL);
        storeDownload("Second", "second.mp3", DownloadManager.STATUS_SUCCESSFUL);
        showList();

        swipe(0);
        // Declining removes both the Download row and its request, 2 to 1. No answer is stored, so
        // the next swipe asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(1, Download.count(Download.class));
        assertEquals(1, requestCount());
        assertNull(preferences().getString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, null));
        assertEquals("First", text(0, R.id.title));
    }

    @Test
    public void settingsShowTheChoiceAndTheListAppliesTheOneMadeThere() throws Exception {
        preferences().edit().putString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, "yes").commit();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.keep_file_yes)).isChecked());
        // The settings screen reflects the stored "yes", and choosing "no" writes "no" under the
        // same key.
        settings.findViewById(R.id.keep_file_no).performClick();
        assertEquals("no", preferences().getString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, null));

        storeDownload("First", "first.mp3", DownloadManager.STATUS_SUCCESSFUL);
        storeDownload("Second", "second.mp3", DownloadManager.STATUS_SUCCESSFUL);
        showList();
        // With "no" stored, a swipe deletes without asking and also removes the request.
        swipe(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, Download.count(Download.class));
        assertEquals(1, requestCount());

        settings.findViewById(R.id.keep_file_ask).performClick();
        // Choosing "ask" removes the key, and a newly started settings screen shows "ask" as
        // checked.
        assertFalse(preferences().contains(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP));
        assertTrue(((RadioButton) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.keep_file_ask)).isChecked());
    }
}
