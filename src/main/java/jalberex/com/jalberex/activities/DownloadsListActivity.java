/*
 * Lists the stored downloads in a RecyclerView backed by one DownloadsAdapter. That adapter is
 * both the list's data and the swipe target of SimpleItemTouchHelperCallback, so taps and swipes
 * see the same positions. A tap maps its position back to a Download and hands it to openFile,
 * which asks the DownloadManager for the file's URI and offers a chooser of apps for its MIME
 * type.
 */
package jalberex.com.jalberex.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.MimeTypeMap;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.adapters.DownloadsAdapter;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.utils.SimpleItemTouchHelperCallback;

/**
 * The stored downloads: a finished one opens in an app that plays it, a swiped one is removed.
 */
public class DownloadsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads_list_activity);
        RecyclerView downloadsView = (RecyclerView) findViewById(R.id.downloads_list);
        downloadsView.setLayoutManager(new LinearLayoutManager(this));
        // Final so the anonymous listener can reach it and map a tapped position back to its
        // Download.
        final DownloadsAdapter adapter = new DownloadsAdapter(this);
        adapter.setOnItemClickListener(new DownloadsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openFile(adapter.getItem(position));
            }
        });
        downloadsView.setAdapter(adapter);
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter)).attachToRecyclerView(downloadsView);
    }

    private void openFile(Download download) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // getUriForDownloadedFile returns null while the download has not completed successfully,
        // and the intent then carries no data.
        Uri uri = downloadManager.getUriForDownloadedFile(download.getDownloadId());
        // The extension is whatever follows the last dot, e.g. ".../Song.mp3" gives "mp3". With no
        // dot, lastIndexOf is -1 and the whole path is taken.
        String extension = download.getFilepath().substring(download.getFilepath().lastIndexOf('.') + 1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Lets the chosen app read the URI through this intent's grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
    }
}
