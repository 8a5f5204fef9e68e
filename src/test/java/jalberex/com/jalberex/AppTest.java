package jalberex.com.jalberex;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvabex.sovereignmediation.SovereignMediation;
import com.belvabex.sovereignmediation.config.NetworkWorker;

import converter.ApiServer;

import jalberex.com.jalberex.activities.ConvertFormActivity;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.utils.API;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against the converter API's stand-in server, started before the
 * application so that its config request reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.startForThisJvm();
        }
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds while background
     * requests are answered.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /**
     * Waits for the config request of this test's application start to be answered and read.
     */
    protected static void waitForConfig() throws Exception {
        waitFor(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(NetworkWorker.class.getName())) {
                        return false;
                    }
                }
            }
            return SovereignMediation.isInitialized();
        });
    }

    protected static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Converts a link on the form in the format at that place of formats_array, and returns the
     * intent that opens ProgressActivity for it.
     */
    protected static Intent convertOnForm(String link, int format) throws Exception {
        final ConvertFormActivity form = Robolectric.buildActivity(ConvertFormActivity.class, new Intent()).setup().get();
        ((EditText) form.findViewById(R.id.link_to_convert)).setText(link);
        ((Spinner) form.findViewById(R.id.format_spinner)).setSelection(format, false);
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.convert_button).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    /**
     * Stores a Download whose DownloadManager request has the given status; its file, in the
     * public downloads folder, holds a few silent MPEG audio frames and no tag.
     */
    protected static Download storeDownload(String title, String fileName, int status) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            for (int frame = 0; frame < 20; frame++) {
                byte[] bytes = new byte[417];
                bytes[0] = (byte) 0xFF;
                bytes[1] = (byte) 0xFB;
                bytes[2] = (byte) 0x90;
                bytes[3] = (byte) 0x64;
                out.write(bytes);
            }
        }
        DownloadManager downloadManager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://api.converter.example/files/" + fileName)));
        shadowOf(shadowOf(downloadManager).getRequest(id)).setStatus(status);
        Download download = new Download(id, title, file.getPath());
        download.save();
        return download;
    }

    protected static Intent nextStartedActivity(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
