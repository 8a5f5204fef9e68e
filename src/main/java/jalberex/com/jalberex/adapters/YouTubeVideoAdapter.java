/*
 * RecyclerView adapter for a list that mixes YouTube video rows with native ad rows.
 * getItemViewType picks the row kind from the position alone: every fifth position after 0 is an
 * ad, and every other position is a video read from itemList. Video rows show a title, an optional
 * duration and a Glide-loaded thumbnail. Their convert button passes the row's position and the
 * format picked in its spinner to a listener the host sets. Ad rows create and load a new FlyMob
 * native ad on each bind and fill the row once it loads.
 */
package jalberex.com.jalberex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flymob.sdk.common.ads.FailResponse;
import com.flymob.sdk.common.ads.native_ad.FlyMobNativeAd;
import com.flymob.sdk.common.ads.native_ad.IFlyMobNativeAdListener;

import jalberex.com.jalberex.R;
import jalberex.com.jalberex.models.YouTubeVideo;
import jalberex.com.jalberex.utils.ButtonWithLoading;

import java.util.ArrayList;
import java.util.List;

public class YouTubeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked by both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ADVERTISE = 1;
    private static final int YOUTUBE_VIDEO = 0;

    /**
     * Spacing of ad rows: positions 5, 10, 15 and so on are ads, while 0 through 4 and 6 through 9
     * are videos.
     */
    public static final int ADVERTISE_POSITION = 5;

    private Context context;
    /**
     * Typed as Object so that ad slots can sit in the same list. Entries at video positions must
     * be YouTubeVideo, since onBindViewHolder casts them; entries at ad positions are never read.
     */
    private List<Object> itemList;

    private OnConvertButtonClickListener onConvertButtonClickListener;
    private AdapterView.OnItemSelectedListener onFormatSpinnerSelectedListener;

    public YouTubeVideoAdapter(Context context, List<Object> itemList) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
        if (itemList != null) {
            this.itemList = itemList;
        } else {
            this.itemList = new ArrayList<>();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position 0 check keeps the first row a video, since 0 % 5 is also 0. For example,
        // position 10 gives 10 % 5 = 0 and an ad row, while position 7 gives 2 and a video row.
        if (position != 0 && position % ADVERTISE_POSITION == 0) {
            return ADVERTISE;
        } else {
            return YOUTUBE_VIDEO;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == ADVERTISE) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new AdvertiseHolder(inflater.inflate(R.layout.native_ad_item, parent, false));
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new ViewHolder(inflater.inflate(R.layout.youtube_video_list_item, parent, false));
        }
        return holder;
    }

    /**
     * Both listener setters affect only rows bound afterwards, because onBindViewHolder attaches
     * the listeners during binding.
     */
    public void setOnConvertButtonClickListener(OnConvertButtonClickListener listener) {
        this.onConvertButtonClickListener = listener;
    }

    public void setOnFormatSpinnerSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onFormatSpinnerSelectedListener = listener;
    }

    /**
     * The click listener captures the position as it was at bind time, which lint flags; the
     * suppression lets that value be passed on to onConvertButtonClick.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == YOUTUBE_VIDEO) {
            final YouTubeVideo youTubeVideo = (YouTubeVideo) itemList.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.title.setText(youTubeVideo.getTitle());
            // An empty formatted duration hides the view, and GONE also frees its space. Setting
            // VISIBLE in the other branch matters because recycled rows may have been hidden
            // before.
            if (!youTubeVideo.getFormatedDuration().equals("")) {
                viewHolder.duration.setText(youTubeVideo.getFormatedDuration());
                viewHolder.duration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.duration.setVisibility(View.GONE);
            }

            // A null thumbnail URL clears any Glide request still tied to the recycled ImageView,
            // so the previous video's thumbnail does not stay in the row.
            if (youTubeVideo.getThumbnailUrl() != null) {
                Glide.with(context)
                        .load(youTubeVideo.getThumbnailUrl())
                        .into(viewHolder.thumbnail);
            } else {
                Glide.clear(viewHolder.thumbnail);
            }

            if (onFormatSpinnerSelectedListener != null) {
                viewHolder.formatSpinner.setOnItemSelectedListener(onFormatSpinnerSelectedListener);
            }

            if (onConvertButtonClickListener != null) {
                viewHolder.convertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The format is the spinner's selected item at tap time, cast to String,
                        // and it is sent with the position captured at bind.
                        onConvertButtonClickListener.onConvertButtonClick(viewHolder.convertButton,
                                position, (String) viewHolder.formatSpinner.getSelectedItem());
                    }
                });
            }
        } else if (getItemViewType(position) == ADVERTISE) {

            final AdvertiseHolder holderAdvertise = (AdvertiseHolder) holder;

            // A fresh native ad is created and loaded every time an ad row is bound, including
            // when a scrolled-away row comes back. Only the loaded callback changes the row.
            FlyMobNativeAd flyMobNativeAd = new FlyMobNativeAd(context, 841897);
            flyMobNativeAd.addListener(new IFlyMobNativeAdListener() {
                @Override
                public void loaded(FlyMobNativeAd flyMobNativeAd) {
                    holderAdvertise.nativeButtonCTA.setText(flyMobNativeAd.getCta());
                    holderAdvertise.nativeAdText.setText(flyMobNativeAd.getText());
                    holderAdvertise.nativeAdTitle.setText(flyMobNativeAd.getTitle());
                    holderAdvertise.nativeCoverImage.setImageBitmap(flyMobNativeAd.getImage());
                    flyMobNativeAd.registerView(holderAdvertise.itemView);
                    // The progress bar is hidden only here, so a failed or never-loaded ad leaves
                    // it showing.
                    holderAdvertise.progressBar.setVisibility(View.GONE);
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
        // Ad slots are counted too, so adapter positions map one to one onto itemList indices.
        return itemList.size();
    }

    /**
     * Each video row builds its own FormatAdapter from R.array.formats_array once, in the
     * constructor, and keeps it when the holder is recycled.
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
            formatAdapter = new FormatAdapter(context,
                    R.layout.format_adapter_header_item,
                    R.id.format_text);

            formatAdapter.setFormats(context.getResources().getStringArray(R.array.formats_array));
            formatAdapter.setDropDownViewResource(R.layout.format_adapter_header_item);
            formatSpinner.setAdapter(formatAdapter);
        }

    }

    private class AdvertiseHolder extends RecyclerView.ViewHolder {

        /**
         * This field holds the same view that the RecyclerView.ViewHolder base keeps, and it hides
         * the inherited itemView.
         */
        View itemView;

        ImageView nativeCoverImage;
        TextView nativeAdTitle;
        TextView nativeAdText;

        Button nativeButtonCTA;
        ProgressBar progressBar;

        AdvertiseHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            nativeCoverImage = (ImageView) itemView.findViewById(R.id.native_ad_cover_image);
            nativeAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            nativeAdText = (TextView) itemView.findViewById(R.id.native_ad_text);
            nativeButtonCTA = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }

    }

    /**
     * Called from a video row's convert button with the button view, the position captured at bind
     * and the selected format string.
     */
    public interface OnConvertButtonClickListener {
        void onConvertButtonClick(View view, int position, String format);
    }

}
