/*
 * Binds a list of video models to rows that show a title, a subtitle and a thumbnail, and turns
 * row taps and row menus into player, clipboard, share and view actions. A thumbnail comes from a
 * static map shared by every adapter if it is there, and otherwise from an HttpCacheClient with a
 * fourteen-day disk cache. In that second case ThumbnailCallback decodes the bitmap, stores it in
 * the map and posts it to the row. onCreateViewHolder sets context, thumbnailLoader and
 * recyclerView, so binds and taps rely on a holder having been created first.
 */
package app.video;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raltevex.R;

import app.net.HttpCacheClient;
import app.fragments.VideosFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements
        View.OnClickListener {

    /**
     * Keyed by thumbnail URL and shared by all adapter instances; ThumbnailCallback puts each
     * decoded bitmap here, and onBindViewHolder checks it before any network request.
     */
    public static final Map<String, Bitmap> thumbnailCache = new HashMap<>();
    /**
     * Fourteen days is 14 × 86,400 = 1,209,600 seconds, and being above zero it turns on
     * HttpCacheClient's disk cache and raises each response's max-age to at least this.
     */
    public static final int cacheDurationSeconds = (int) TimeUnit.DAYS.toSeconds(14);

    public VideoClickListener listener;
    public LayoutInflater inflater;
    public List<VideoModel> videos;
    /**
     * thumbnailLoader, context and recyclerView stay null until the first onCreateViewHolder,
     * which overwrites all three on every call.
     */
    public HttpCacheClient thumbnailLoader;
    public Context context;
    public RecyclerView recyclerView;

    public VideoAdapter(Context context,
                        List<VideoModel> videos,
                        VideoClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.videos = videos;
        listener = clickListener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.findViewById also matches parent itself, so the list is found when parent carries
        // the video_list id.
        context = parent.getContext();
        thumbnailLoader = new HttpCacheClient(context, cacheDurationSeconds);
        recyclerView = parent.findViewById(R.id.video_list);

        View itemView = inflater.inflate(R.layout.item_video, parent,false);
        VideoViewHolder holder = new VideoViewHolder(itemView);

        // One listener serves all rows, and onClick maps the tapped view back to its adapter
        // position.
        itemView.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoModel video = videos.get(position);

        // The loading drawable stays until a cached or fetched thumbnail replaces it.
        holder.thumbnail.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.loading_thumbnail));
        holder.title.setText(video.title);
        holder.details.setText(video.subTitle);

        // A hit is posted to the main looper, so it lands after this bind returns; a miss fetches
        // over the network, and ThumbnailCallback posts either the bitmap or the no_thumbnail
        // drawable.
        if(thumbnailCache.containsKey(video.thumbnailUrl)) {
            new Handler(Looper.getMainLooper()).post(
                    () -> holder.thumbnail
                            .setImageBitmap(thumbnailCache.get(video.thumbnailUrl))
            );

        } else {
            // Outsource method to #ThumbnailCallback class.
            thumbnailLoader.getAsync(
                    video.thumbnailUrl,
                    new ThumbnailCallback(this, video.thumbnailUrl, holder.thumbnail));
        }

        // The popup and its handler capture this bind's video, so each action uses that row's
        // watch URL.
        holder.menuButton.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(context, holder.menuButton);
            popupMenu.inflate(R.menu.menu_video);

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                // Any exception from these actions, such as no app for a share or view intent,
                // ends in the general_error toast.
                try {
                    switch(menuItem.getItemId()) {
                        case R.id.video_menu_copy:
                            ClipboardManager clipboard  = ContextCompat.getSystemService(context, ClipboardManager.class);
                            ClipData data = ClipData.newPlainText("Video URL", video.getWatchUrl());

                            clipboard.setPrimaryClip(data);
                            Toast.makeText(context,context.getString(R.string.url_copied),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.video_menu_share:
                            Intent sendIntent = new Intent();

                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_video_text));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, video.getWatchUrl());

                            context.startActivity(Intent.createChooser(
                                    sendIntent, context.getString(R.string.share_video)));
                            break;
                        case R.id.video_menu_youtube:
                            context.startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(video.getWatchUrl())));
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.general_error),
                            Toast.LENGTH_LONG).show();
                }

                return false;
            });

            popupMenu.show();
        });
    }

    @Override
    public void onClick(View view) {
        RecyclerView.ViewHolder clickedHolder = recyclerView.getChildViewHolder(view);
        // NO_POSITION is -1, so a missing holder takes the same early return.
        int position = clickedHolder != null ? clickedHolder.getAdapterPosition() : -1;
        // A row tapped while the list is being updated has no position yet.
        if (position == RecyclerView.NO_POSITION)
            return;
        VideoModel video = videos.get(position);

        String videoId = video.videoId;
        // The listener must be a VideosFragment, and any other implementation fails this cast.
        VideosFragment fragment = (VideosFragment) listener;
        // With the player already showing, the new video is cued once the player is ready, with no
        // animation.
        if (fragment.playerContainer.getVisibility() == View.VISIBLE) {
            fragment.playerView.getYouTubePlayerWhenReady(player -> VideosFragment.cueVideo(videoId, player));
        } else {
            // Slide the player in first, then open the video.
            fragment.viewHolder.placeholder.setVisibility(View.GONE);
            fragment.playerContainer.setVisibility(View.VISIBLE);
            fragment.playerShown = true;
            // Moves the container up by its own height, for example 600 px over 500 ms, and opens
            // the video only when the slide ends.
            fragment.playerContainer.animate()
                    .translationYBy(-fragment.playerContainer.getHeight())
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(500L)
                    .withEndAction(() -> fragment.openPlayer(videoId));
        }
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView title;
        public TextView details;
        public TextView menuButton;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            title = view.findViewById(R.id.video_title);
            details = view.findViewById(R.id.video_details);
            menuButton = view.findViewById(R.id.video_menuBtn);
        }
    }

    /**
     * Declares nothing, and onClick uses it only through the cast to VideosFragment.
     */
    public interface VideoClickListener {
    }
}
