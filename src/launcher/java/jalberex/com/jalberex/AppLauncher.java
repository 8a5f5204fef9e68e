/*
 * Boots the app in a Robolectric test. A class-level setup calls ApiServer.startForThisJvm once,
 * before the test runs. launch then resolves the launcher activity from the package manager's
 * launch intent, drives it through its lifecycle and waits up to about five seconds for the
 * mediation config. It then prints the visible text of the screen and renders the decor view to a
 * PNG. print walks the view tree depth first and shares only standard output with launch.
 */
package jalberex.com.jalberex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvabex.sovereignmediation.SovereignMediation;

import converter.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, here under Robolectric: the converter API's stand-in server
 * first, then the manifest's application and its launcher activity. Prints what the screen shows
 * and writes a picture of it to target/screen.png.
 * <p>
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @BeforeClass
    public static void startServer() throws IOException {
        ApiServer.startForThisJvm();
    }

    @Test
    public void launch() throws Exception {
        // A throwaway Activity is set up only to reach the Application context, which carries the
        // manifest's package name and package manager.
        Context application = Robolectric.setupActivity(Activity.class).getApplicationContext();
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launch intent names the manifest's launcher activity. It is null when the manifest
        // declares none, and asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();
        // Polls at most 50 times with 100 ms between, about five seconds, and stops early once the
        // mediation library is initialized. The outcome is printed either way and does not fail
        // the test.
        for (int i = 0; i < 50 && !SovereignMediation.isInitialized(); i++) {
            Thread.sleep(100);
        }
        // Runs the main-looper tasks queued meanwhile, such as API callbacks posted to the main
        // thread, so their results are on screen before it is printed.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(screen);
        System.out.println("Mediation config loaded: " + SovereignMediation.isInitialized());
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
        // dimension is 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            boolean empty = textView.getText().length() == 0;
            // An empty field shows its hint with a "hint: " prefix. A field with neither text nor
            // hint yields "" and is not printed, and buttons and edit texts pass through here too.
            String text = empty && textView.getHint() != null ? "hint: " + textView.getHint() : textView.getText().toString();
            if (!text.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        } else if (view instanceof Spinner) {
            // Spinner is also a ViewGroup, so it must be tested before the ViewGroup branch. Its
            // selected item is printed, or null when it has no items.
            System.out.println("  Spinner: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
