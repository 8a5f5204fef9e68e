/*
 * Feeds a RecyclerView of downloads kept in the local store, newest download id first, with an ad
 * row placed at index 1 through a null list entry. Binding a download row asks DownloadManager for
 * that download's status. Running or pending downloads are polled once a second through a Runnable
 * kept on the row's ViewHolder, and failed ones are removed from DownloadManager and reported to
 * analytics. Swiping a download away either asks whether to keep the file or applies a saved
 * answer, and then removeItem deletes the record and puts the ad slot back in place. The
 * keep-or-delete answer is held both in SharedPreferences and in previousChoice, which the
 * constructor reads once.
 */
package jalberex.com.jalberex.adapters;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.library.ProgressLayout;

import com.flymob.sdk.common.ads.FailResponse;
import com.flymob.sdk.common.ads.native_ad.FlyMobNativeAd;
import com.flymob.sdk.common.ads.native_ad.IFlyMobNativeAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jalberex.com.jalberex.JalberexApplication;
import jalberex.com.jalberex.R;
import jalberex.com.jalberex.interfaces.ItemTouchHelperAdapter;
import jalberex.com.jalberex.interfaces.ItemTouchHelperViewHolder;
import jalberex.com.jalberex.models.Download;
import jalberex.com.jalberex.utils.API;
import jalberex.com.jalberex.utils.Utils;

import java.util.List;

public class DownloadsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Used to read the status and progress of downloads by id and to remove them; removing an
     * entry also deletes a partly or fully downloaded file.
     */
    private DownloadManager downloadManager;
    /**
     * Rows in display order; whenever at least one download exists, index 1 holds null as the ad
     * placeholder, so lookups of real downloads must skip that index.
     */
    private List<Download> downloads;
    private Context context;
    /**
     * Saved answer to the keep-file question: null means ask on each swipe, "yes" keeps the file,
     * and "no" also removes the download through DownloadManager.
     */
    private String previousChoice;
    /**
     * Static, so setting the listener on any instance replaces it for every adapter and all of its
     * rows.
     */
    private static OnItemClickListener listener;
    public static final String NEVER_ASK_AGAIN_ABOUT_KEEP = "NEVER_ASK_AGAIN_ABOUT_KEEP";
    /**
     * View types returned by getItemViewType; only position 1 gets ADVERTISE.
     */
    private static final int YOUTUBE_VIDEO = 0;
    private static final int ADVERTISE = 1;

    /**
     * The cast requires the application to be JalberexApplication.
     */
    private static Tracker getAnalyticsTracker(Context context) {
        return ((JalberexApplication) context.getApplicationContext()).getDefaultTracker();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Loads every stored download, highest download_id first, and inserts the null ad placeholder
     * at index 1. One download gives [d0, null] by appending, three give [d0, null, d1, d2], and
     * none leaves the list empty, so no ad row appears.
     */
    public DownloadsAdapter(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads = Download.listAll(Download.class, "download_id DESC");
        this.context = context;
        previousChoice = context.getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                .getString(NEVER_ASK_AGAIN_ABOUT_KEEP, null);

        if (downloads.size() >= 1) {
            if (downloads.size() == 1) {
                downloads.add(null);
            } else {
                downloads.add(1, null);
            }
        }
    }

    /**
     * Row for one download; progressHandler and progressRunnable let a new bind cancel the polling
     * that an earlier bind of the same row started.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        final TextView titleTv;
        final TextView percentTv;
        final ProgressLayout progressLayout;
        final Handler progressHandler;

        Runnable progressRunnable;

        ItemViewHolder(final View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.title);
            percentTv = (TextView) itemView.findViewById(R.id.progress_percent);
            progressLayout = (ProgressLayout) itemView.findViewById(R.id.progressLayout);
            progressHandler = new Handler();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Opens the download only when the row's text is exactly "100%", which the
                        // bind code sets for finished downloads; any other text, Failed included,
                        // shows a toast. With no listener set, clicks do nothing.
                        if(percentTv.getText().equals("100%")) {
                            listener.onItemClick(itemView, getLayoutPosition());
                        } else {
                            Toast.makeText(context, R.string.file_not_loaded, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        /**
         * Drag-state callbacks required by ItemTouchHelperViewHolder; the row's look does not
         * change while it is swiped or released.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Returns null at index 1, the ad placeholder.
     */
    public Download getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is the ad row whatever the list holds, which matches the null that the
        // constructor and removeItem keep there.
        return (position == 1) ? ADVERTISE : YOUTUBE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ADVERTISE) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new AdvertiseViewHolder(inflater.inflate(R.layout.native_advertise_download_item, parent, false));
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new ItemViewHolder(inflater.inflate(R.layout.downloads_list_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final Download item = downloads.get(position);
            // A rebound row stops following the download it showed before
            viewHolder.progressHandler.removeCallbacks(viewHolder.progressRunnable);
            viewHolder.titleTv.setText(downloads.get(position).getTitle());
            // Looks up this download in DownloadManager; with no cursor or no matching row, only
            // the album tag update and the cursor close below run.
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(item.getDownloadId()));

            if (cursor != null && cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                    // While the download is in progress, polls its progress every second

                    viewHolder.progressRunnable = new Runnable() {
                        // Each run queries the download again; percent starts at 100, so a missing
                        // cursor or a vanished row counts as finished, which ends polling and
                        // updates the album tag.
                        public void run() {
                            Cursor c = downloadManager.query(new DownloadManager.Query()
                                    .setFilterById(item.getDownloadId()));
                            float percent = 100.0f;
                            if (c != null) {
                                if (c.moveToNext()) {
                                    int downloadedBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                    // DownloadManager reports the total size as -1 until it is
                                    // known, so that case shows 0% and polling continues.
                                    if(totalBytes <= 0){
                                        percent = 0.0f;
                                    }else {
                                        // Worked example: 2,500,000 of 5,000,000 bytes shows 50%.
                                        percent = 100.0f * downloadedBytes / totalBytes;
                                    }

                                    viewHolder.percentTv.setText(String.valueOf(Math.round(percent)).concat("%"));
                                    viewHolder.progressLayout.setCurrentProgress(Math.round(percent));
                                    // A failure seen while polling removes the download entry,
                                    // sends the reason code as the event action and the URI as the
                                    // label, shows Failed and stops polling.
                                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                            == DownloadManager.STATUS_FAILED) {
                                        downloadManager.remove(item.getDownloadId());
                                        int currentReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                                        String currentUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                                        getAnalyticsTracker(context).send(new HitBuilders.EventBuilder()
                                                .setCategory("Error")
                                                .setAction(String.valueOf(currentReason))
                                                .setLabel(currentUri)
                                                .build());
                                        viewHolder.percentTv.setText("Failed");
                                        c.close();
                                        return;
                                    }
                                }
                                c.close();
                            }
                            // Below 100 the same Runnable posts itself again after 1000 ms;
                            // reaching 100 ends the loop and updates the album tag once more.
                            if (percent < 100.0f) {
                                viewHolder.progressHandler.postDelayed(this, 1000);
                            } else {
                                Utils.changeAlbumID3Tag(context, item);
                            }
                        }
                    };
                    // The first poll runs at once, during the bind, so the row shows a value
                    // before the first delay.
                    viewHolder.progressRunnable.run();
                } else {
                    // Any status other than running or pending reaches this branch, for example
                    // successful, failed or paused.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        viewHolder.percentTv.setText("100%");
                        viewHolder.progressLayout.setCurrentProgress(100);
                    }

                    // Handle a downloading that fails
                    if (status == DownloadManager.STATUS_FAILED) {
                        viewHolder.percentTv.setText("Failed");
                        downloadManager.remove(item.getDownloadId());
                        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                        getAnalyticsTracker(context).send(new HitBuilders.EventBuilder()
                                .setCategory("Error")
                                .setAction(String.valueOf(reason))
                                .setLabel(uri)
                                .build());
                    } else {
                        // Otherwise, shows loading completed
                        viewHolder.progressLayout.setCurrentProgress(100);
                    }

                    // Delete records of files which do not exist anymore
                    if (!Utils.isFileExists(item.getFilepath())) {
                        // Deletes only the stored record; the entry stays in downloads until the
                        // adapter is built again.
                        item.delete();
                    }
                }
            }

            // Album metadata might be missing, updating it
            Utils.changeAlbumID3Tag(context, item);

            if (cursor != null) {
                cursor.close();
            }
        } else if (holder instanceof AdvertiseViewHolder) {
            final AdvertiseViewHolder viewHolder = (AdvertiseViewHolder) holder;
            viewHolder.itemView.setOnTouchListener(null);
            // A new native ad is created and loaded on every bind of the ad row; the progress bar
            // stays visible until loaded fires, and the other callbacks change nothing.
            FlyMobNativeAd flyMobNativeAd = new FlyMobNativeAd(context, 842168);

            flyMobNativeAd.addListener(new IFlyMobNativeAdListener() {

                @Override
                public void loaded(FlyMobNativeAd flyMobNativeAd) {
                    viewHolder.nativeAdText.setText(flyMobNativeAd.getTitle());
                    viewHolder.nativeCoverImage.setImageBitmap(flyMobNativeAd.getIcon());
                    flyMobNativeAd.registerView(viewHolder.itemView);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void failed(FlyMobNativeAd flyMobNativeAd, FailResponse failResponse) {
                }

                @Override
                public void shown(FlyMobNativeAd flyMobNativeAd) {
                }

                @Override
                public void clickUrlOpened(FlyMobNativeAd flyMobNativeAd) {
                }

                @Override
                public void expired(FlyMobNativeAd flyMobNativeAd) {

                }

            });

            flyMobNativeAd.load();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the ad placeholder too, so three downloads give four rows.
        return downloads.size();
    }

    /**
     * Moves leave the list unchanged.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemDismiss(int position) {
        // A swiped ad row is never removed; notifyDataSetChanged draws it back into place.
        if (getItemViewType(position) != ADVERTISE) {
            // With no saved answer the dialog decides, and removal then happens in its button
            // handlers rather than here.
            if (previousChoice == null) {
                Dialog dialog = getRemoveFileDialog(position);
                dialog.show();
            } else {
                // If remove file from phone was checked
                if (previousChoice.equals("no")) {
                    downloadManager.remove(downloads.get(position).getDownloadId());
                }
                // A saved "yes" deletes only the record and keeps the file.
                removeItem(position);
            }
        }else {
            notifyDataSetChanged();
        }
    }

    /**
     * Accept keeps the file, while cancel also removes the download from DownloadManager; both
     * delete the record through removeItem. position is fixed when the dialog is built, so it
     * points at the swiped row only while nothing else changes the list.
     */
    private Dialog getRemoveFileDialog(final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.remove_file_dialog);
        dialog.setTitle(R.string.keep_file_in_your_phone);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.never_ask_again_checkbox);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        Button acceptButton = (Button) dialog.findViewById(R.id.accept_button);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
                // If never ask again was checked
                if (checkBox.isChecked()) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString(NEVER_ASK_AGAIN_ABOUT_KEEP, "yes").apply();
                    // Setting the field as well makes later swipes on this adapter skip the dialog
                    // without reading preferences again.
                    previousChoice = "yes";
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DownloadManager entry is removed before removeItem, because removeItem
                // shifts the list and position would then point at another row.
                downloadManager.remove(downloads.get(position).getDownloadId());
                removeItem(position);
                // If never ask again was checked
                if (checkBox.isChecked()) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(API.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString(NEVER_ASK_AGAIN_ABOUT_KEEP, "no").apply();
                    previousChoice = "no";
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs after either button or any other dismissal, so a row that was swiped out
                // but not removed is drawn again.
                notifyDataSetChanged();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, so the dismiss listener refreshes the list once more;
                // returning true stops the default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    notifyDataSetChanged();
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * The ad placeholder must stay at index 1. Removing index 0 from [d0, null, d1, d2] gives [d0,
     * d1, d2], then [d1, d2], then [d1, null, d2]. From [d0, null, d1] the result is [d1, null],
     * as the constructor lays out one download; from [d0, null] it is empty.
     */
    private void removeItem(final int position) {
        // The record is deleted before the list changes, while position still points at the swiped
        // download.
        downloads.get(position).delete();
        if(position == 0){
            downloads.remove(1);
        }
        downloads.remove(position);
        if(position == 0 && downloads.size() >= 1){
            downloads.add(1, null);
        }
        // A full refresh is used because both the swiped row and the ad row can move.
        notifyDataSetChanged();
    }

    /**
     * Holds the ad row's views, which the ad listener fills once an ad loads.
     */
    private class AdvertiseViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView nativeCoverImage;
        TextView nativeAdText;
        ProgressBar progressBar;

        AdvertiseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nativeCoverImage = (ImageView) itemView.findViewById(R.id.native_ad_image);
            this.nativeAdText = (TextView) itemView.findViewById(R.id.native_ad_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
