/*
 * Builds a list of related videos directly into a LinearLayout, without a RecyclerView, once the
 * local YouTubeVideo store holds enough records. registerObserver starts a Runnable that reloads
 * all stored videos every 500 ms until there are at least five, then inserts a null placeholder at
 * index 1 and tells observers through notifyObjectCreated. loadRelateds then inflates one view per
 * entry, an ad view at index 1 and a video row elsewhere, and calls notifyObjectModified. The
 * format spinner and convert button listeners must be set before loadRelateds to reach the rows it
 * builds.
 */
package jalberex.com.jalberex.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.flymob.sdk.common.ads.FailResponse;
import com.flymob.sdk.common.ads.native_ad.FlyMobNativeAd;
import com.flymob.sdk.common.ads.native_ad.IFlyMobNativeAdListener;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.models.YouTubeVideo;
import jalberex.com.jalberex.utils.ButtonWithLoading;
import jalberex.com.jalberex.utils.patterns.Observable;
import jalberex.com.jalberex.utils.patterns.Observer;
import jalberex.com.jalberex.utils.patterns.Observers;

import java.util.List;

public class RelatedVideoAdapter implements Observable {

    /**
     * Index of the ad slot in youTubeVideos and among the views that loadRelateds adds.
     */
    private static final int NATIVE_AD_POSITION = 1;
    private NativeAdViewHolder nativeAdViewHolder;
    /**
     * Always null; it only marks the ad slot in youTubeVideos.
     */
    private final YouTubeVideo NATIVE_AD_DUMMY = null;
    private Observers<Observer> observers;
    /**
     * Null until the loading loop first runs; getItemCount treats null as empty.
     */
    private List<YouTubeVideo> youTubeVideos;
    private AdapterView.OnItemSelectedListener onFormatSpinnerSelectedListener;
    private OnConvertButtonClickListener onConvertButtonClickListener;
    /**
     * Loading loop built in the constructor; handler runs it on the looper of the thread that
     * created the adapter.
     */
    private Runnable runnable;
    private RequestManager glide;
    private LinearLayout parentLayout;
    private Handler handler;

    public interface OnConvertButtonClickListener{
        /**
         * Receives the clicked button, the row index counted with the ad slot, and the spinner's
         * selected format string.
         */
        public void onConvertButtonClick(View view, int position, String format);
    }

    /**
     * Registering an observer is what starts the loading loop. Each call restarts it, so only one
     * loop runs.
     */
    public void registerObserver(final Observer o) {
        observers.add(o);
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    /**
     * Only removes the observer; a loop that is still waiting keeps polling.
     */
    public void removeObserver(Observer o) {
        observers.remove(o);
    }

    public void setOnFormatSpinnerSelectedListener(AdapterView.OnItemSelectedListener onFormatSpinnerSelectedListener){
        this.onFormatSpinnerSelectedListener = onFormatSpinnerSelectedListener;
    }

    public void setOnConvertButtonClickListener(OnConvertButtonClickListener onConvertButtonClickListener){
        this.onConvertButtonClickListener = onConvertButtonClickListener;
    }

    public RelatedVideoAdapter(RequestManager glide, LinearLayout layout) {
        this.glide = glide;
        this.parentLayout = layout;
        this.handler = new Handler();
        observers = new Observers<>();

        runnable = new Runnable() {
            @Override
            public void run() {
                // Reloads the whole store on each tick, so the placeholder goes into a fresh list
                // and appears once even when the loop restarts. Four records post the loop again
                // after 500 ms; five become [v0, null, v1, v2, v3, v4] and observers are notified.
                youTubeVideos = YouTubeVideo.listAll(YouTubeVideo.class);
                if (youTubeVideos.size() < 5) {
                    handler.postDelayed(this, 500);
                } else {
                    youTubeVideos.add(NATIVE_AD_POSITION, NATIVE_AD_DUMMY);
                    observers.notifyObjectCreated(RelatedVideoAdapter.this);
                }
            }
        };
    }

    /**
     * Video row with its own FormatAdapter filled from formats_array; the spinner's selected item
     * is the format passed to the convert listener.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView duration;
        ButtonWithLoading convertButton;
        ImageView thumbnail;
        Spinner formatSpinner;
        FormatAdapter formatAdapter;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.related_title);
            duration = (TextView) itemView.findViewById(R.id.related_duration);
            convertButton = (ButtonWithLoading) itemView.findViewById(R.id.related_convert_button);
            thumbnail = (ImageView) itemView.findViewById(R.id.related_thumbnail);
            formatSpinner = (Spinner) itemView.findViewById(R.id.related_format_spinner);
            formatAdapter = new FormatAdapter(itemView.getContext(), R.layout.format_adapter_header_item, R.id.format_text);
            formatAdapter.setFormats(itemView.getContext().getResources().getStringArray(R.array.formats_array));
            formatAdapter.setDropDownViewResource(R.layout.format_adapter_header_item);
            formatSpinner.setAdapter(formatAdapter);
        }
    }

    private ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parentLayout.getContext());
        return new ViewHolder(inflater.inflate(R.layout.youtube_video_list_item, parent, false));
    }

    /**
     * Listeners are attached only if they are set; position is the index in youTubeVideos,
     * counting the ad slot.
     */
    private void onBindViewHolder(final ViewHolder holder, final int position) {
        final YouTubeVideo youTubeVideo = youTubeVideos.get(position);
        holder.title.setText(youTubeVideo.getTitle());
        holder.duration.setText(youTubeVideo.getFormatedDuration());
        // Without a URL the thumbnail keeps what the layout shows.
        if (youTubeVideo.getThumbnailUrl() != null) {
            glide.load(youTubeVideo.getThumbnailUrl()).into(holder.thumbnail);
        }
        if(onFormatSpinnerSelectedListener != null){
            holder.formatSpinner.setOnItemSelectedListener(onFormatSpinnerSelectedListener);
        }
        if(onConvertButtonClickListener != null){
            holder.convertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConvertButtonClickListener.onConvertButtonClick(holder.convertButton, position, (String)holder.formatSpinner.getSelectedItem());
                }
            });
        }
    }

    public int getItemCount() {
        return youTubeVideos == null ? 0 : youTubeVideos.size();
    }

    /**
     * While the list is unloaded, this reads the store directly, with no ad placeholder, so
     * indices then follow stored order.
     */
    public YouTubeVideo getItem(int position) {
        if (getItemCount() == 0) {
            youTubeVideos = YouTubeVideo.listAll(YouTubeVideo.class);
        }
        return youTubeVideos.get(position);
    }

    public void loadRelateds() {
        // Clears the views built earlier so that repeated calls do not stack them.
        parentLayout.removeAllViewsInLayout();
        // With nothing loaded the loop adds no views, but observers are still told of a change.
        for (int i = 0; i < getItemCount(); i++) {
            if (i == NATIVE_AD_POSITION) {
                LayoutInflater inflater = LayoutInflater.from(parentLayout.getContext());
                View view = inflater.inflate(R.layout.native_ad_item, parentLayout, false);
                nativeAdViewHolder = new NativeAdViewHolder(view);
                // A new ad view and ad are created on each call; the loaded callback reads the
                // nativeAdViewHolder field, so it fills the view made by the latest call. The
                // progress bar stays until loaded runs, and the other callbacks do nothing.
                FlyMobNativeAd flyMobNativeAd = new FlyMobNativeAd(parentLayout.getContext(), 841897);

                flyMobNativeAd.addListener(new IFlyMobNativeAdListener() {
                    @Override
                    public void loaded(FlyMobNativeAd flyMobNativeAd) {
                        nativeAdViewHolder.nativeButtonCTA.setText(flyMobNativeAd.getCta());
                        nativeAdViewHolder.nativeAdText.setText(flyMobNativeAd.getText());
                        nativeAdViewHolder.nativeAdTitle.setText(flyMobNativeAd.getTitle());
                        nativeAdViewHolder.nativeCoverImage.setImageBitmap(flyMobNativeAd.getImage());
                        flyMobNativeAd.registerView(nativeAdViewHolder.itemView);
                        nativeAdViewHolder.progressBar.setVisibility(View.GONE);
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
                parentLayout.addView(nativeAdViewHolder.itemView);
            } else {
                final ViewHolder viewHolder = onCreateViewHolder(parentLayout);
                onBindViewHolder(viewHolder, i);
                parentLayout.addView(viewHolder.itemView);
            }
        }
        observers.notifyObjectModified(this);
    }

    /**
     * Plain holder for the ad view's parts, which the ad listener fills once an ad loads.
     */
    private static class NativeAdViewHolder {
        View itemView;
        ImageView nativeCoverImage;
        TextView nativeAdText;
        TextView nativeAdTitle;
        ProgressBar progressBar;
        Button nativeButtonCTA;

        NativeAdViewHolder(View itemView) {
            this.itemView = itemView;
            this.nativeCoverImage = (ImageView) itemView.findViewById(R.id.native_ad_cover_image);
            this.nativeAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            this.nativeAdText = (TextView) itemView.findViewById(R.id.native_ad_text);
            this.nativeButtonCTA = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
