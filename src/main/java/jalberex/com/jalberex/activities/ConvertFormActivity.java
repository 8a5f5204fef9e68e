/*
 * Main screen where the user enters or receives a link, picks an output format and sends a
 * conversion request. A successful reply opens ProgressActivity with the reply's status id, direct
 * URL and title plus the format, then this screen finishes. Around that flow the screen does
 * several more things. It shows a search menu only for one install source or once the stored
 * conversion count is above zero, and exits on a second back press within two seconds. On every
 * resume it rebuilds a blocking update dialog, and it shows a one-time sharing prompt. It also
 * forwards pause, resume and destroy to a banner ad and sends analytics events for most actions.
 */
package jalberex.com.jalberex.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ampiri.sdk.banner.StandardAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import jalberex.com.jalberex.JalberexApplication;
import jalberex.com.jalberex.R;
import jalberex.com.jalberex.adapters.FormatAdapter;
import jalberex.com.jalberex.interfaces.ServerResponseListener;
import jalberex.com.jalberex.models.ServerResponse;
import jalberex.com.jalberex.utils.API;
import jalberex.com.jalberex.utils.ButtonWithLoading;
import jalberex.com.jalberex.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConvertFormActivity extends AppCompatActivity {

    private EditText convertLinkEditText;
    private ButtonWithLoading convertBtn;
    private Spinner formatSpinner;
    private FormatAdapter formatAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Link text saved in onPause and put back in onResume when the intent brings no new link; null
     * until the first pause.
     */
    private String currentUrl;
    private StandardAd banner;
    private Tracker tracker;
    /**
     * Update dialog built by blockUserControlsIfUpdateNeeded; it is non-null only while the update
     * flag is set, and it is dismissed on every pause.
     */
    private Dialog dialog;


    /**
     * Time in milliseconds of the last back press on the bare screen; static, so it outlives a
     * recreated instance of this activity.
     */
    private static long backPressed;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search entry appears only for that install source value or when the stored conversion
        // count is above zero; the main menu is added after it in both cases.
        String utmSource = sharedPreferences.getString("utm_source", "");
        int convertsCount = sharedPreferences.getInt("CONVERTIONS_COUNT", 0);
        if (utmSource.equals("converter.example") || convertsCount > 0) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isMenuItemSelected;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.search_button:
                // The spinner is reset to position 0 after each pick, so this label is whatever
                // item sits at position 0.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Index")
                        .setAction("Search menu")
                        .setLabel((String) formatSpinner.getSelectedItem())
                        .build());

                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                isMenuItemSelected = true;
                break;
            case R.id.downloads_list_button:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Index")
                        .setAction("Downloaded menu")
                        .setLabel((String) formatSpinner.getSelectedItem())
                        .build());

                intent = new Intent(this, DownloadsListActivity.class);
                startActivity(intent);
                isMenuItemSelected = true;
                break;
            case R.id.ringtones_button:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ringtones.example/?cid=3032"));
                startActivity(intent);
                isMenuItemSelected = true;
                break;
            case R.id.settings_button:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                isMenuItemSelected = true;
                break;
            default:
                // Ids not handled above go to the base class, and its answer is returned.
                isMenuItemSelected = super.onMenuItemSelected(item.getItemId(), item);
                break;
        }
        return isMenuItemSelected;
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one and logs an event; the two-press exit
        // applies only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Example: a press at 10,000 ms shows the toast; a second press at 11,500 ms passes
            // because 12,000 > 11,500, so the app exits; a press at 12,500 ms instead would only
            // show the toast again.
            if (backPressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                // Show toast dialog
                Toast.makeText(getBaseContext(), getString(R.string.exit_from_app), Toast.LENGTH_SHORT).show();
            }
            // Recorded after either branch, so each toast press starts a fresh two-second window.
            backPressed = System.currentTimeMillis();
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Index")
                    .setAction("Back")
                    .setLabel((String) formatSpinner.getSelectedItem())
                    .build());
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        // Only dismissed, not cleared; onResume drops it and builds a new one before showing
        // anything.
        if (dialog != null) {

            dialog.dismiss();
        }
        // Keep the link to convert
        if (convertLinkEditText != null) {
            this.currentUrl = convertLinkEditText.getText().toString();
        }
        // The banner gets pause, resume and destroy in step with this activity.
        if (this.banner != null) {
            this.banner.onActivityPaused();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Screen name is set before the view hit on each resume, so every return to this screen is
        // logged as an Index view.
        tracker.setScreenName("Index");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must run before the show below: it dismisses and drops the old dialog, then builds a new
        // one only if the update flag is still set.
        blockUserControlsIfUpdateNeeded();

        if(dialog != null) {
            dialog.show();
        }

        // Try to get, was application opened from link
        // if application was opened from anywhere except another application - getData; else - getStringExtra
        Intent intent = getIntent();
        Uri data = intent.getData();
        // When an intent carries both a shared-text extra and a data URI, the extra wins.
        String link = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The intent's link is taken once, so later resumes keep what the user typed
        if (link != null) { // If opened from another application
            convertLinkEditText.setText(link);
            intent.removeExtra(Intent.EXTRA_TEXT);
        } else if (data != null) { // If opened any other way
            convertLinkEditText.setText(data.toString());
            intent.setData(null);
        } else { // Set the link kept on pause
            convertLinkEditText.setText(currentUrl);
        }
        if (this.banner != null) {
            this.banner.onActivityResumed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent runs before onResume, so replacing the stored intent lets onResume read the
        // new link instead of the one the activity was started with.
        setIntent(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializing of custom transition animation
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Setting content view
        setContentView(R.layout.convert_form_activity);

        // Initializing of other stuff
        this.sharedPreferences = getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        this.tracker = ((JalberexApplication) getApplication()).getDefaultTracker();
        this.convertLinkEditText = (EditText) findViewById(R.id.link_to_convert);
        this.convertBtn = (ButtonWithLoading) findViewById(R.id.convert_button);
        this.formatSpinner = (Spinner) findViewById(R.id.format_spinner);
        this.formatAdapter = new FormatAdapter(this, R.layout.format_adapter_header_item, R.id.format_text);
        // Spinner entries come from the formats string array; each must match an API.Format name
        // once its spaces are removed, as the click handler requires.
        formatAdapter.setFormats(getResources().getStringArray(R.array.formats_array));
        formatAdapter.setDropDownViewResource(R.layout.format_adapter_header_item);
        formatSpinner.setAdapter(formatAdapter);
        setupAdvertise();
        // The sharing prompt counts its two days from the first launch
        if (!sharedPreferences.contains("PREFERENCE_DATE_FIRST_LAUNCH")) {
            // Stored in seconds. Writing it before setupSharingDialog matters: a missing value
            // reads as 0 there, which would make the two-day check pass at once.
            sharedPreferences.edit().putLong("PREFERENCE_DATE_FIRST_LAUNCH", Calendar.getInstance().getTimeInMillis() / 1000).apply();
        }
        setupSharingDialog();

        // Setting listeners
        setListeners();
    }

    private void setListeners() {
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // After bringToTop the selection returns to position 0 without animation, so later
                // reads of the selected item see position 0.
                formatAdapter.bringToTop(i);
                formatSpinner.setSelection(0, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        convertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String convertLink = convertLinkEditText.getText().toString();
                // Spaces are removed from the label to form an API.Format name; a label with no
                // matching constant makes valueOf throw IllegalArgumentException.
                API.Format format = API.Format.valueOf(((String) formatSpinner.getSelectedItem()).replace(" ", ""));

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Index")
                        .setAction("Convert")
                        .setLabel(format.toString())
                        .build());
                // Check network connection, and if it exists -> check link validity,
                // otherwise show toast about network connection absence
                // If everything is ok, send conversion request
                if (Utils.isInternetAvailable(ConvertFormActivity.this)) {
                    // Only an empty field is rejected; any other text, spaces included, is sent as
                    // is.
                    if (!convertLink.equals("")) {
                        // The request carries two fields: the link and the format as text.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("url", convertLink);
                        params.put("format", String.valueOf(format));
                        setupRequest(params);
                    } else {
                        Utils.showAlertDialog(ConvertFormActivity.this, R.string.invalid_url_title);
                    }
                } else {
                    Toast.makeText(ConvertFormActivity.this, R.string.bad_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        convertLinkEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Next and Done on the keyboard run the same checks as tapping the button;
                // returning false keeps the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    convertBtn.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Turns on the button's loading state and posts params to the convert endpoint. On success it
     * records the conversion, parses the JSON reply into ServerResponse and starts
     * ProgressActivity. On error it only clears the loading state and shows nothing.
     */
    public void setupRequest(Map<String, String> params) {
        convertBtn.setLoading(true);
        API.sendConvertRequest(
                this, params, "http://api.converter.example/api/convert",
                API.POST, new ServerResponseListener() {
                    @Override
                    public void responseListener(String response) {
                        // The video id comes from the field's text when the reply arrives, not
                        // from the text at click time.
                        String videoId = Utils.getYouTubeVideoId(convertLinkEditText.getText().toString());
                        // Counted before the reply is parsed, so the conversion is recorded even
                        // if parsing then fails.
                        Utils.increaseConvertions(ConvertFormActivity.this, videoId);
                        Utils.loadRelateds(ConvertFormActivity.this);
                        ProgressActivity.ProgressState.resetState();
                        Gson gson = new Gson();
                        ServerResponse serverResponse = gson.fromJson(response, ServerResponse.class);
                        Intent intent = new Intent(getApplicationContext(), ProgressActivity.class);
                        intent.putExtra("STATUS_LINK", serverResponse.getStatusId());
                        intent.putExtra("DOWNLOAD_LINK", serverResponse.getDirectUrl());
                        intent.putExtra("TITLE", serverResponse.getTitle());
                        // Only the first word of the label is passed, lowercased: a label "Ab Cd"
                        // gives "ab".
                        intent.putExtra("FORMAT", ((String) formatSpinner.getSelectedItem()).split(" ")[0].toLowerCase());
                        startActivity(intent);
                        convertBtn.setLoading(false);
                        // Finishing after the start means back from ProgressActivity does not
                        // return to this screen.
                        finish();
                    }

                    @Override
                    public void errorListener(int errorCode) {
                        convertBtn.setLoading(false);
                    }
                }
        );
    }

    // Should be called onResume()
    private void blockUserControlsIfUpdateNeeded() {
        // Builds the dialog but does not show it; onResume does that. The old dialog is dismissed
        // and nulled first, so a cleared flag leaves no dialog.
        boolean isUpdate = sharedPreferences.getBoolean("PREFERENCE_IS_UPDATE", false);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(isUpdate) {
            String updateUrl = sharedPreferences.getString("PREFERENCE_UPDATE_URL", null);
            // The stored URL is null if only the flag was saved; it is passed on unchanged.
            dialog = Utils.getUpdateDialog(this, updateUrl);
        }
    }

    private void setupAdvertise() {
        FrameLayout adView = (FrameLayout) findViewById(R.id.ad_view);
        // The banner loads into the ad_view container when the screen is created; the lifecycle
        // methods above forward pause, resume and destroy to it.
        banner = new StandardAd(this, adView, "YOUR_AMPIRI_AD_UNIT_ID");
        banner.loadAd();
    }

    /**
     * Shows the inline sharing panel only when all four conditions hold: the locale is English,
     * the panel was never shown, there are at least 20 stored downloads, and at least 172,800
     * seconds (two days) have passed since first launch. Example: a first launch stored at
     * 1,000,000 s and a current time of 1,172,800 s give exactly 172,800, so the panel shows; one
     * second earlier it does not.
     */
    private void setupSharingDialog() {
        final SharedPreferences sharedPreferences =
                getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);

        boolean isShowedAlready = sharedPreferences.getBoolean("PREFERENCE_IS_SHARING_SHOWED", false);
        int downloadsCount = sharedPreferences.getInt("PREFERENCE_DOWNLOADS_COUNT", 0);
        long firstLaunchDate = sharedPreferences.getLong("PREFERENCE_DATE_FIRST_LAUNCH", 0);
        Calendar calendar = Calendar.getInstance();
        long currentDate = calendar.getTimeInMillis() / 1000;
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())
                && !isShowedAlready && 20 <= downloadsCount
                && currentDate - firstLaunchDate >= 172800) {

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Share")
                    .setAction("Appeared")
                    .build());

            if (getSupportActionBar() != null) getSupportActionBar().setElevation(0f);
            final View sharingDialogView = findViewById(R.id.sharing_dialog);
            sharingDialogView.setVisibility(View.VISIBLE);
            TextView acceptButton = (TextView) sharingDialogView.findViewById(R.id.accept_button);
            TextView cancelButton = (TextView) sharingDialogView.findViewById(R.id.cancel_button);
            // Both buttons set the shown flag and hide the panel, so whichever one is tapped, the
            // prompt is not offered again.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.sharing_intent_title)));
                    sharedPreferences.edit().putBoolean("PREFERENCE_IS_SHARING_SHOWED", true).apply();
                    sharingDialogView.setVisibility(View.GONE);

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Share")
                            .setAction("Yes")
                            .build());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    // Each part is Uri.encode'd so spaces and symbols from the string resources
                    // keep the mailto URI valid.
                    String uriText =
                            "mailto:" + Uri.encode(getString(R.string.contact_email)) +
                                    "?subject=" + Uri.encode("Bad report") +
                                    "&body=" + Uri.encode(getString(R.string.sharing_email_text));
                    Uri uri = Uri.parse(uriText);

                    intent.setData(uri);
                    startActivity(Intent.createChooser(intent, "Send email to us..."));

                    sharedPreferences.edit().putBoolean("PREFERENCE_IS_SHARING_SHOWED", true).apply();
                    sharingDialogView.setVisibility(View.GONE);

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Share")
                            .setAction("No")
                            .build());
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the banner release itself when the activity ends.
        if (this.banner != null) {
            this.banner.onActivityDestroyed();
        }
    }


}
