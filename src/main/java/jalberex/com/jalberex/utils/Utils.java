/*
 * Holds static helpers for the app's screens. They check the network, build alert and update
 * dialogs, pull a video id out of a YouTube link, and count conversions in the shared preference
 * file. The video id that increaseConvertions stores is what loadRelateds later reads, so related
 * videos are fetched only after at least one conversion. changeAlbumID3Tag asks DownloadManager
 * whether the download finished before it rewrites the file's ID3 album.
 */
package jalberex.com.jalberex.utils;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.interfaces.ServerResponseListener;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.models.YouTubeVideo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * The video id is appended directly to this base, and the result is requested with GET.
     */
    private static final String RELATED_URL = "http://api.converter.example/api/related/";
    /**
     * Preference key written by increaseConvertions and read by loadRelateds; both must use the
     * same file and key.
     */
    private static final String LAST_CONVERTED_VIDEO_ID = "LAST_CONVERTED_VIDEO_ID";
    /**
     * Group 1 is exactly eleven letters, digits, '_' or '-'. The optional "anything then &" part
     * lets v= come after other query parameters, for example watch?feature=share&v= followed by
     * the id.
     */
    private static final Pattern YOUTUBE_VIDEO_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; that case, like a
        // network that is not connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showAlertDialog(Context context, int titleRes) {
        // A null listener on the OK button still closes the dialog, because AlertDialog dismisses
        // after a button click.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The id of youtube.com/watch?v=, /embed/, /v/, /shorts/ and youtu.be/ links; null for any
     * other text.
     */
    public static String getYouTubeVideoId(String link) {
        Matcher matcher = YOUTUBE_VIDEO_ID.matcher(link);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Counts one more conversion and keeps its video id for loadRelateds.
     */
    public static void increaseConvertions(Context context, String videoId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        // The count starts from 0 when missing and is stored in the same edit as the id. apply
        // makes both visible in memory at once, while the disk write happens later.
        sharedPreferences.edit()
                .putInt("CONVERTIONS_COUNT", sharedPreferences.getInt("CONVERTIONS_COUNT", 0) + 1)
                .putString(LAST_CONVERTED_VIDEO_ID, videoId)
                .apply();
    }

    /**
     * Drops the stored related videos at once, so that no screen shows the earlier ones, then stores
     * those of the last converted video when the API answers.
     */
    public static void loadRelateds(Context context) {
        // The table is cleared before the id is read, so with no conversion yet it stays empty
        // rather than keeping older results.
        YouTubeVideo.deleteAll(YouTubeVideo.class);
        String videoId = context.getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                .getString(LAST_CONVERTED_VIDEO_ID, null);
        if (videoId == null) {
            return;
        }
        API.sendConvertRequest(context, new HashMap<String, String>(), RELATED_URL + videoId, API.GET,
                new ServerResponseListener() {
                    @Override
                    public void responseListener(String response) {
                        List<YouTubeVideo> videos = new Gson().fromJson(response, new TypeToken<List<YouTubeVideo>>() {
                        }.getType());
                        // Clears again at answer time, so the table holds only this response's
                        // list even if rows were added while the request ran.
                        YouTubeVideo.deleteAll(YouTubeVideo.class);
                        YouTubeVideo.saveInTx(videos);
                    }

                    @Override
                    public void errorListener(int errorCode) {
                        // A failed request leaves the table empty, since it was cleared before the
                        // call.
                        Log.d("RELATEDS", "not loaded: " + errorCode);
                    }
                });
    }

    /**
     * A dialog that can't be cancelled; its button opens the update URL.
     */
    public static Dialog getUpdateDialog(final Context context, final String url) {
        // Built with create rather than show; the caller decides when to show it. Since it can't
        // be cancelled, the button is the only way to close it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null URL the button only closes the dialog.
                        if (url != null) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                })
                .create();
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Gives a finished mp3 download without an album tag the app's name as its album. The tagged
     * copy is written beside the file, then takes its place.
     */
    public static void changeAlbumID3Tag(Context context, Download download) {
        String path = download.getFilepath();
        // Checks run cheapest first. For example, a ".mp4" path, or ".MP3" (endsWith is
        // case-sensitive), returns before any file or DownloadManager access.
        if (!path.endsWith(".mp3") || !isFileExists(path) || !isDownloadSuccessful(context, download)) {
            return;
        }
        try {
            Mp3File mp3File = new Mp3File(path);
            // A file without an ID3v2 tag gets a new v2.4 tag.
            ID3v2 tag = mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag() : new ID3v24Tag();
            // A non-empty album is never overwritten, so calling this again on a tagged file
            // changes nothing.
            if (tag.getAlbum() != null && !tag.getAlbum().isEmpty()) {
                return;
            }
            tag.setAlbum(context.getString(R.string.app_name));
            mp3File.setId3v2Tag(tag);
            // The tagged copy is saved to a separate path: for example song.mp3 is written to
            // song.mp3.tagged, which is then renamed over song.mp3.
            File tagged = new File(path + ".tagged");
            mp3File.save(tagged.getPath());
            // When the rename fails, the copy is deleted and the original file stays as it was.
            if (!tagged.renameTo(new File(path))) {
                tagged.delete();
            }
        } catch (Exception e) {
            // Any failure while reading, saving or renaming is logged and swallowed, so callers
            // never see an exception from here.
            Log.d("ID3", path + ": " + e);
        }
    }

    private static boolean isDownloadSuccessful(Context context, Download download) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Filtering by one id gives a cursor with zero or one row.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(download.getDownloadId()));
        // An unknown id gives no row, so moveToNext is false and the result is false, as for any
        // status other than successful.
        boolean successful = cursor != null && cursor.moveToNext() && cursor.getInt(
                cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        if (cursor != null) {
            cursor.close();
        }
        return successful;
    }
}
