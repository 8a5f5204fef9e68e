/*
 * Sends the field's text as q in a GET to SEARCH_URL and parses the JSON array answer into
 * YouTubeVideo objects. It hands them, with null slots at the ad positions, to a fresh
 * YouTubeVideoAdapter. A convert tap goes to ProgressActivity.convert with the tapped video's id,
 * and a failed request replaces the results with an empty list.
 */
package jalberex.com.jalberex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.adapters.YouTubeVideoAdapter;
import jalberex.com.jalberex.interfaces.ServerResponseListener;
import jalberex.com.jalberex.models.YouTubeVideo;
import jalberex.com.jalberex.utils.API;
import jalberex.com.jalberex.utils.ButtonWithLoading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches videos on the API and lists them, each with its own convert button.
 */
public class SearchActivity extends AppCompatActivity {

    private static final String SEARCH_URL = "http://api.converter.example/api/search";

    private EditText queryEditText;
    private RecyclerView resultsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        queryEditText = (EditText) findViewById(R.id.search_query);
        resultsView = (RecyclerView) findViewById(R.id.search_results);
        resultsView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.search_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request; an empty field is sent as "q=".
                search(queryEditText.getText().toString());
            }
        });
    }

    private void search(String query) {
        API.sendConvertRequest(this, Collections.singletonMap("q", query), SEARCH_URL, API.GET,
                new ServerResponseListener() {
                    @Override
                    public void responseListener(String response) {
                        // The TypeToken keeps the element type, so Gson builds YouTubeVideo
                        // objects rather than maps.
                        List<YouTubeVideo> videos = new Gson().fromJson(response, new TypeToken<List<YouTubeVideo>>() {
                        }.getType());
                        // Copied into a List<Object> so the null ad slots can be inserted into it.
                        showResults(new ArrayList<Object>(videos));
                    }

                    @Override
                    public void errorListener(int errorCode) {
                        // Any error, an HTTP code or no response, clears the list.
                        showResults(new ArrayList<Object>());
                    }
                });
    }

    /**
     * The ad positions hold null, so that each video keeps the position the adapter gives it.
     */
    private void showResults(final List<Object> items) {
        // Each insert shifts the rest right and grows items.size(), and the bound is checked again
        // each pass. E.g. with a step of 3 and 7 videos, nulls land at 3 and 6, giving 9 items.
        for (int i = YouTubeVideoAdapter.ADVERTISE_POSITION; i < items.size(); i += YouTubeVideoAdapter.ADVERTISE_POSITION) {
            items.add(i, null);
        }
        YouTubeVideoAdapter adapter = new YouTubeVideoAdapter(this, items);
        adapter.setOnConvertButtonClickListener(new YouTubeVideoAdapter.OnConvertButtonClickListener() {
            @Override
            public void onConvertButtonClick(View view, int position, String format) {
                // The position indexes items with its nulls included, matching the adapter's own
                // positions.
                ProgressActivity.convert(SearchActivity.this, (ButtonWithLoading) view,
                        ((YouTubeVideo) items.get(position)).getVideoId(), format);
            }
        });
        resultsView.setAdapter(adapter);
    }
}
