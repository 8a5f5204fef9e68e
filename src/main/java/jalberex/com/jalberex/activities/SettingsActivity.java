/*
 * Shows the stored keep-file choice from the app's preferences as one of three radio buttons. Each
 * change is written straight back under DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP: the key's
 * absence means ask, otherwise it holds "yes" or "no".
 */
package jalberex.com.jalberex.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.adapters.DownloadsAdapter;
import jalberex.com.jalberex.utils.API;

/**
 * What happens to the file when a download is removed: ask each time, keep it ("yes") or delete
 * it ("no"), the choice DownloadsAdapter applies.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        final SharedPreferences sharedPreferences = getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key checks the ask button. Any stored value other than "yes" checks the no
        // button.
        String choice = sharedPreferences.getString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, null);
        RadioGroup keepFileChoice = (RadioGroup) findViewById(R.id.keep_file_choice);
        if (choice == null) {
            // The stored choice is checked before the listener is set, so showing it does not
            // write it back.
            keepFileChoice.check(R.id.keep_file_ask);
        } else {
            keepFileChoice.check(choice.equals("yes") ? R.id.keep_file_yes : R.id.keep_file_no);
        }
        keepFileChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (checkedId == R.id.keep_file_ask) {
                    // Ask is stored as the key's absence, which the null check above reads back.
                    editor.remove(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP);
                } else {
                    editor.putString(DownloadsAdapter.NEVER_ASK_AGAIN_ABOUT_KEEP, checkedId == R.id.keep_file_yes ? "yes" : "no");
                }
                // apply saves in the background, while the in-memory preferences change at once.
                editor.apply();
            }
        });
    }
}
