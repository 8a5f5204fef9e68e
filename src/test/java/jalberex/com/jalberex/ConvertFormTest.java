/*
 * Runs the convert form in Robolectric against the API server that AppTest starts. The tests cover
 * the launcher, a full conversion ending in ProgressActivity, the reordering of the format
 * spinner, refused conversions, links passed in by intent, menu items and their targets, the
 * back-twice exit, the update dialog and the sharing prompt. Tests set state by writing shared
 * preferences before starting a form. They use commit so the form reads the values synchronously.
 */
package jalberex.com.jalberex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import jalberex.com.jalberex.activities.ConvertFormActivity;
import jalberex.com.jalberex.activities.DownloadsListActivity;
import jalberex.com.jalberex.activities.ProgressActivity;
import jalberex.com.jalberex.activities.SearchActivity;
import jalberex.com.jalberex.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConvertFormTest extends AppTest {

    /**
     * A watch link whose id the form extracts and sends. The expected extras below are built from
     * that id.
     */
    private static final String LINK = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";

    private static ConvertFormActivity startForm(Intent intent) {
        ConvertFormActivity form = Robolectric.buildActivity(ConvertFormActivity.class, intent).setup().get();
        // Runs work the form posted while starting, such as spinner selection callbacks, before
        // the test inspects it.
        ShadowLooper.idleMainLooper();
        return form;
    }

    @Test
    public void launcherStartsTheApplicationAndShowsTheForm() {
        Context application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof JalberexApplication);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The manifest's launcher entry must point at the form.
        assertEquals(ConvertFormActivity.class.getName(), launch.getComponent().getClassName());

        ConvertFormActivity form = startForm(launch);
        assertEquals("MP3", ((Spinner) form.findViewById(R.id.format_spinner)).getSelectedItem());
        assertEquals("Convert", ((TextView) form.findViewById(R.id.convert_button)).getText().toString());
        FrameLayout adView = form.findViewById(R.id.ad_view);
        // The ad container's first child is the ad text shown in tests.
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());
    }

    @Test
    public void convertsALinkInTheChosenFormatAndOpensProgress() throws Exception {
        // Index 2 of the unsorted formats is "MP4 HD", as chosenFormatComesToTheTop shows. The
        // extras below are the server's answer for that format.
        Intent progress = convertOnForm(LINK, 2);

        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ-mp4hd", progress.getStringExtra("STATUS_LINK"));
        assertEquals("http://api.converter.example/files/dQw4w9WgXcQ-mp4hd.mp4", progress.getStringExtra("DOWNLOAD_LINK"));
        assertEquals("Video dQw4w9WgXcQ", progress.getStringExtra("TITLE"));
        assertEquals("mp4", progress.getStringExtra("FORMAT"));
        // The single conversion was counted once through increaseConvertions.
        assertEquals(1, preferences().getInt("CONVERTIONS_COUNT", 0));
    }

    @Test
    public void chosenFormatComesToTheTop() {
        ConvertFormActivity form = startForm(new Intent());
        Spinner spinner = form.findViewById(R.id.format_spinner);
        // Selecting position 2, then idling so the selection callback runs, moves that format to
        // the top. "MP3", previously first, moves to position 1.
        spinner.setSelection(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("MP4 HD", spinner.getSelectedItem());
        assertEquals("MP3", spinner.getItemAtPosition(1));
    }

    @Test
    public void emptyLinkNoConnectionAndRejectedLinkDoNotConvert() throws Exception {
        ConvertFormActivity form = startForm(new Intent());
        View convert = form.findViewById(R.id.convert_button);
        // An empty field is refused with the invalid-URL alert before any request is made.
        convert.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(form.getString(R.string.invalid_url_title),
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        ((EditText) form.findViewById(R.id.link_to_convert)).setText("https://example.com/no-video");
        convert.performClick();
        // While the request for a link with no video runs, the button is disabled. It is enabled
        // again when the request ends, and no screen opens.
        assertFalse(convert.isEnabled());
        waitFor(convert::isEnabled);
        assertNull(shadowOf(form).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isInternetAvailable false. The form then shows a toast and
        // leaves the button enabled, so no request starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) form.findViewById(R.id.link_to_convert)).setText(LINK);
        convert.performClick();
        assertEquals(form.getString(R.string.bad_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(convert.isEnabled());
    }

    @Test
    public void sharedOrOpenedLinkFillsTheFieldAndTypedLinkIsKeptAcrossPause() {
        // An ACTION_VIEW intent carries the link as its data, while ACTION_SEND below carries it
        // as EXTRA_TEXT; both fill the field.
        ConvertFormActivity opened = startForm(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(LINK, ((EditText) opened.findViewById(R.id.link_to_convert)).getText().toString());

        ActivityController<ConvertFormActivity> controller = Robolectric.buildActivity(ConvertFormActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, LINK)).setup();
        EditText field = controller.get().findViewById(R.id.link_to_convert);
        assertEquals(LINK, field.getText().toString());
        field.setText("https://youtu.be/dQw4w9WgXcQ");
        // A full pause, stop, restart cycle must not reset a link the user typed over the one that
        // was shared in.
        controller.pause().stop().restart().start().resume();
        assertEquals("https://youtu.be/dQw4w9WgXcQ", field.getText().toString());
    }

    @Test
    public void menuShowsSearchAfterAConversionOrFromTheCampaignAndOpensEachScreen() {
        ConvertFormActivity form = startForm(new Intent());
        // On a fresh start the conversion count is 0 and there is no campaign source, so there is
        // no search item.
        assertNull(menu(form).findItem(R.id.search_button));
        preferences().edit().putString("utm_source", "converter.example").commit();
        assertNotNull(menu(form).findItem(R.id.search_button));
        preferences().edit().remove("utm_source").putInt("CONVERTIONS_COUNT", 1).commit();
        // Each menu call rebuilds the items from the preferences as they are then. With the
        // campaign key removed, the count of 1 alone still shows search.
        Menu menu = menu(form);

        form.onOptionsItemSelected(menu.findItem(R.id.search_button));
        assertEquals(SearchActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.onOptionsItemSelected(menu.findItem(R.id.downloads_list_button));
        assertEquals(DownloadsListActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.onOptionsItemSelected(menu.findItem(R.id.settings_button));
        assertEquals(SettingsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.onOptionsItemSelected(menu.findItem(R.id.ringtones_button));
        Intent ringtones = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ringtones.getAction());
        // The ringtones item opens an external view intent, not an activity of the app.
        assertEquals("ringtones.example", ringtones.getData().getHost());
    }

    private static Menu menu(ConvertFormActivity form) {
        // PopupMenu is used only to get an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(form, form.findViewById(R.id.convert_button)).getMenu();
        form.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void backTwiceLeaves() {
        ConvertFormActivity form = startForm(new Intent());
        // The first back press only warns with a toast; the second finishes the activity.
        form.onBackPressed();
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.exit_from_app), ShadowToast.getTextOfLatestToast());
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }

    @Test
    public void updateDialogBlocksTheFormAndOpensTheUpdate() {
        // These values are set before the form starts, so the form shows the update dialog while
        // it is being created.
        preferences().edit().putBoolean("PREFERENCE_IS_UPDATE", true)
                .putString("PREFERENCE_UPDATE_URL", "http://update.example/jalberex").commit();
        ConvertFormActivity form = startForm(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click handler is posted to the main looper, so it runs only after
        // idling.
        ShadowLooper.idleMainLooper();
        assertEquals("http://update.example/jalberex", shadowOf(form).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharingPromptAppearsOnceItsConditionsHoldAndEachButtonAnswers() {
        // The first-launch time is stored in seconds, hence dividing milliseconds by 1000 here.
        long now = System.currentTimeMillis() / 1000;
        startForm(new Intent());
        long firstLaunch = preferences().getLong("PREFERENCE_DATE_FIRST_LAUNCH", 0);
        assertTrue(Math.abs(firstLaunch - now) < 60);
        preferences().edit().putInt("PREFERENCE_DOWNLOADS_COUNT", 20).commit();
        // Twenty downloads alone are not enough: with a first launch of just now, the prompt stays
        // hidden.
        assertEquals(View.GONE, startForm(new Intent()).findViewById(R.id.sharing_dialog).getVisibility());

        // Moving the first launch back three days satisfies the time condition, so this start
        // shows the prompt.
        preferences().edit().putLong("PREFERENCE_DATE_FIRST_LAUNCH", now - 3 * 24 * 3600).commit();
        ConvertFormActivity form = startForm(new Intent());
        View prompt = form.findViewById(R.id.sharing_dialog);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        form.findViewById(R.id.accept_button).performClick();
        // The started activity is a chooser; the share intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(View.GONE, prompt.getVisibility());
        // After the prompt is accepted, a new start does not show it again.
        assertEquals(View.GONE, startForm(new Intent()).findViewById(R.id.sharing_dialog).getVisibility());

        // Clearing the shown flag lets the prompt appear again so the other button can be tested.
        preferences().edit().putBoolean("PREFERENCE_IS_SHARING_SHOWED", false).commit();
        form = startForm(new Intent());
        form.findViewById(R.id.cancel_button).performClick();
        Intent email = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Declining opens a chooser for a mailto SENDTO intent, and the prompt is marked as shown
        // as well.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(preferences().getBoolean("PREFERENCE_IS_SHARING_SHOWED", false));
    }
}
