/*
 * Follows one conversion after convert has posted it. onCreate shows the saved state and, unless a
 * download already began, posts statusPoll. statusPoll GETs the status link, stores the progress
 * and reposts itself a second later until progress reaches 100; startDownload then enqueues the
 * file, saves a Download, bumps a counter and loads the interstitial. Progress and the download
 * flag live in the static ProgressState, so a recreated screen resumes from them, and convert
 * resets them before opening a new screen. The banner and the interstitial follow the activity's
 * pause, resume and destroy.
 */
package jalberex.com.jalberex.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvabex.sovereignmediation.advertise.Banner;
import com.belvabex.sovereignmediation.advertise.Interstitial;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.adapters.BannerAdapters.AerservInterstitialAdapter;
import jalberex.com.jalberex.adapters.BannerAdapters.ApplovinInterstitialAdapter;
import jalberex.com.jalberex.adapters.BannerAdapters.MobFoxBannerAdapter;
import jalberex.com.jalberex.adapters.BannerAdapters.SmaatoBannerAdapter;
import jalberex.com.jalberex.adapters.RelatedVideoAdapter;
import jalberex.com.jalberex.interfaces.ServerResponseListener;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.models.ServerResponse;
import jalberex.com.jalberex.utils.API;
import jalberex.com.jalberex.utils.ButtonWithLoading;
import jalberex.com.jalberex.utils.Utils;
import jalberex.com.jalberex.utils.patterns.Observer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Follows one conversion on the API to its end, then downloads its file; shows the related videos
 * of the converted one, a mediated banner, and an interstitial once the download has started.
 */
public class ProgressActivity extends AppCompatActivity {

    private static final String CONVERT_URL = "http://api.converter.example/api/convert";
    private static final String STATUS_URL = "http://api.converter.example/api/status/";
    private static final String VIDEO_URL = "https://www.youtube.com/watch?v=";
    /**
     * Milliseconds between status requests. The next poll is posted only after the previous
     * answer, so requests never overlap.
     */
    private static final int STATUS_POLL_DELAY = 1000;

    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;
    private Handler handler;
    /**
     * Set in onDestroy. API callbacks still arrive on the main thread after that and check it
     * before touching views.
     */
    private boolean destroyed;
    private Banner banner;
    private Interstitial interstitial;
    private RelatedVideoAdapter relatedVideoAdapter;

    /**
     * The state of the current conversion. It is static, so it outlives a recreated activity.
     */
    public static class ProgressState {
        /**
         * The last progress the status answer reported; 100 or more counts as done.
         */
        private static int progress;
        /**
         * True once startDownload has enqueued the file, which makes onCreate skip polling so a
         * recreated screen does not download twice.
         */
        private static boolean isDownloadStarted;

        /**
         * Called by convert before a new conversion's screen opens, so that screen starts at 0%
         * and polls again.
         */
        public static void resetState() {
            progress = 0;
            isDownloadStarted = false;
        }
    }

    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            // The status id from the intent is appended to STATUS_URL. With empty params, the GET
            // sends no query string.
            API.sendConvertRequest(ProgressActivity.this, new HashMap<String, String>(),
                    STATUS_URL + getIntent().getStringExtra("STATUS_LINK"), API.GET, new ServerResponseListener() {
                        @Override
                        public void responseListener(String response) {
                            // A late answer after onDestroy is dropped and posts no new poll, so
                            // polling ends with the screen.
                            if (destroyed) {
                                return;
                            }
                            // Reads the integer "progress" of the JSON object body, e.g.
                            // {"progress": 42} gives 42.
                            ProgressState.progress = new Gson().fromJson(response, JsonObject.class).get("progress").getAsInt();
                            // At 100 or more, the download starts and no further poll is posted.
                            // Below that, the next poll is scheduled one second out.
                            if (ProgressState.progress >= 100) {
                                startDownload();
                            } else {
                                handler.postDelayed(statusPoll, STATUS_POLL_DELAY);
                            }
                            // Runs after startDownload, so once the flag is set the status line
                            // already says the download started.
                            showState();
                        }

                        @Override
                        public void errorListener(int errorCode) {
                            // An error posts no new poll, so the screen keeps its last percentage
                            // with the failure message.
                            if (!destroyed) {
                                statusText.setText(R.string.conversion_failed);
                            }
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_activity);
        // Created in onCreate on the main thread, so it uses the main looper and statusPoll runs
        // there.
        handler = new Handler();
        ((TextView) findViewById(R.id.conversion_title)).setText(getIntent().getStringExtra("TITLE"));
        progressBar = (ProgressBar) findViewById(R.id.conversion_progress);
        percentText = (TextView) findViewById(R.id.conversion_percent);
        statusText = (TextView) findViewById(R.id.conversion_status);
        // Shows the static state at once, so a recreated screen shows its last percentage before
        // any answer.
        showState();
        setupAdvertise();
        setupRelateds();
        // Skipped once the download started, since another poll would reach 100 and enqueue the
        // file again.
        if (!ProgressState.isDownloadStarted) {
            handler.post(statusPoll);
        }
    }

    private void showState() {
        progressBar.setProgress(ProgressState.progress);
        percentText.setText(ProgressState.progress + "%");
        statusText.setText(ProgressState.isDownloadStarted ? R.string.download_started : R.string.converting);
    }

    /**
     * Downloads the converted file into the public downloads folder, named by title and format, and
     * keeps it as a Download.
     */
    private void startDownload() {
        String title = getIntent().getStringExtra("TITLE");
        // The title plus the lower-case format word convert stored, e.g. "Song" and "mp3" give
        // "Song.mp3".
        String fileName = title + "." + getIntent().getStringExtra("FORMAT");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getIntent().getStringExtra("DOWNLOAD_LINK")))
                .setTitle(title)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Builds the same path the request writes to, so the stored Download points at the file.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // enqueue returns the id the DownloadManager knows this download by; the downloads list
        // uses it to get the file's URI.
        long downloadId = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        new Download(downloadId, title, file.getAbsolutePath()).save();

        SharedPreferences sharedPreferences = getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        // The count starts at 0 when the key is absent and grows by one per started download.
        // apply writes it in the background.
        int downloadsCount = sharedPreferences.getInt("PREFERENCE_DOWNLOADS_COUNT", 0);
        sharedPreferences.edit().putInt("PREFERENCE_DOWNLOADS_COUNT", downloadsCount + 1).apply();
        // Set before the interstitial loads, so the showState call that follows in statusPoll
        // already reports the download.
        ProgressState.isDownloadStarted = true;
        interstitial.loadInterstitial();
    }

    private void setupAdvertise() {
        // The network adapters are added in this order, and the banner is drawn into
        // banner_container.
        banner = Banner.newBuilder(this)
                .addNetworkAdapter(new MobFoxBannerAdapter(this))
                .addNetworkAdapter(new SmaatoBannerAdapter(this))
                .setContainerView((FrameLayout) findViewById(R.id.banner_container))
                .build();
        banner.loadAdvertise();

        // Created here but loaded only in startDownload. onPause, onResume and onDestroy call both
        // ads, so this must run in onCreate.
        interstitial = new Interstitial(this);
        interstitial.addNetworkAdapter(new AerservInterstitialAdapter(this));
        interstitial.addNetworkAdapter(new ApplovinInterstitialAdapter(this));
    }

    private void setupRelateds() {
        relatedVideoAdapter = new RelatedVideoAdapter(Glide.with(this), (LinearLayout) findViewById(R.id.related_videos));
        relatedVideoAdapter.setOnConvertButtonClickListener(new RelatedVideoAdapter.OnConvertButtonClickListener() {
            @Override
            public void onConvertButtonClick(View view, int position, String format) {
                // Converts the tapped related video in the chosen format, and the new progress
                // screen replaces this one.
                convert(ProgressActivity.this, (ButtonWithLoading) view,
                        relatedVideoAdapter.getItem(position).getVideoId(), format);
            }
        });
        // The adapter's creation event triggers loading the related videos; modifications are
        // ignored.
        relatedVideoAdapter.registerObserver(new Observer() {
            @Override
            public void onObjectCreated(Object object) {
                relatedVideoAdapter.loadRelateds();
            }

            @Override
            public void onObjectModified(Object object) {
            }
        });
    }

    /**
     * Converts a video in a format of formats_array, as the convert form does, and opens this
     * screen for it in place of the calling one.
     */
    public static void convert(final Activity activity, final ButtonWithLoading button, final String videoId,
                               final String format) {
        Map<String, String> params = new HashMap<>();
        params.put("url", VIDEO_URL + videoId);
        // Spaces are removed before valueOf, e.g. "MP4 HD" becomes MP4HD. Any name outside Format
        // throws IllegalArgumentException before the button turns to loading.
        params.put("format", API.Format.valueOf(format.replace(" ", "")).toString());
        // Blocks further taps until the request answers, so one tap starts one conversion.
        button.setLoading(true);
        API.sendConvertRequest(activity, params, CONVERT_URL, API.POST, new ServerResponseListener() {
            @Override
            public void responseListener(String response) {
                Utils.increaseConvertions(activity, videoId);
                Utils.loadRelateds(activity);
                // Reset before the new screen opens, so it starts at 0% and polls instead of
                // reusing a finished state.
                ProgressState.resetState();
                // The answer's statusId, directUrl and title become the extras that statusPoll and
                // startDownload read.
                ServerResponse serverResponse = new Gson().fromJson(response, ServerResponse.class);
                Intent intent = new Intent(activity, ProgressActivity.class);
                intent.putExtra("STATUS_LINK", serverResponse.getStatusId());
                intent.putExtra("DOWNLOAD_LINK", serverResponse.getDirectUrl());
                intent.putExtra("TITLE", serverResponse.getTitle());
                // Keeps only the first word in lower case, e.g. "MP4 HD" gives "mp4", which
                // startDownload uses as the file extension.
                intent.putExtra("FORMAT", format.split(" ")[0].toLowerCase());
                activity.startActivity(intent);
                button.setLoading(false);
                // The caller is finished so the new screen takes its place. When the caller is a
                // ProgressActivity, its onDestroy stops its polling.
                activity.finish();
            }

            @Override
            public void errorListener(int errorCode) {
                // On failure only the button is restored, and no screen opens.
                button.setLoading(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to the convert form rather than the previous screen. Polling stops in
        // onDestroy, while ProgressState keeps the progress.
        startActivity(new Intent(this, ConvertFormActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.onPause();
        interstitial.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        banner.onResume();
        interstitial.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Removes a poll already queued. A request already in flight is stopped by the destroyed
        // flag instead.
        handler.removeCallbacks(statusPoll);
        banner.onDestroy();
        interstitial.onDestroy();
    }
}
