/*
 * Searches for "cats" and checks the fourteen result rows: positions 5 and 10 are ad rows of view
 * type 1, and the rest are videos of type 0. Choosing the second format on the first row and
 * pressing convert opens ProgressActivity in that format, and the query stays in its field.
 */
package jalberex.com.jalberex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import jalberex.com.jalberex.activities.ProgressActivity;
import jalberex.com.jalberex.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    @Test
    public void searchListsResultsWithAdRowsAndConvertsOneInItsFormat() throws Exception {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_query)).setText("cats");
        search.findViewById(R.id.search_submit).performClick();
        RecyclerView results = search.findViewById(R.id.search_results);
        waitFor(() -> results.getAdapter() != null);

        RecyclerView.Adapter<?> adapter = results.getAdapter();
        assertEquals(14, adapter.getItemCount());
        for (int position = 0; position < 14; position++) {
            assertEquals("row " + position, position == 5 || position == 10 ? 1 : 0, adapter.getItemViewType(position));
        }
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("cats #1", ((TextView) first.findViewById(R.id.related_title)).getText().toString());
        assertEquals("0:45", ((TextView) first.findViewById(R.id.related_duration)).getText().toString());

        ((Spinner) first.findViewById(R.id.related_format_spinner)).setSelection(1, false);
        ShadowLooper.idleMainLooper();
        first.findViewById(R.id.related_convert_button).performClick();
        Intent progress = nextStartedActivity(search);
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        // Only the end of the link is checked: it carries the chosen format after a hyphen.
        assertTrue(progress.getStringExtra("STATUS_LINK").endsWith("s00-mp4"));
        assertEquals("mp4", progress.getStringExtra("FORMAT"));
        assertEquals("cats", ((EditText) search.findViewById(R.id.search_query)).getText().toString());
    }
}
