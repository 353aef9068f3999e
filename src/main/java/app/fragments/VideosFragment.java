/*
 * Fetches a channel's Atom video feed, shows its entries as a list, and drives the YouTube player
 * above that list. onViewCreated binds the views and ties the player to the view lifecycle, then
 * calls loadVideos. loadVideos fetches the feed through HttpCacheClient, parses the response
 * stream with parseFeed and posts a VideoAdapter to the main thread, with this fragment as its
 * click listener. openPlayer and closePlayer work together with MainActivity's ad-banner switch,
 * and the full-screen listener drives MainActivity's fullscreen mode.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.raltevex.R;
import com.raltevex.activities.MainActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.net.HttpCacheClient;
import app.video.VideoAdapter;
import app.video.VideoModel;
import okhttp3.Response;

/**
 * The videos tab: the channel's video feed as a list, with a player that slides in above it.
 */
public class VideosFragment extends Fragment implements VideoAdapter.VideoClickListener {

    /**
     * One hour of feed cache; offline, the stored feed is served.
     */
    public static final int feedCacheSeconds = 3600;

    /**
     * Slides in and out; GONE while no video is shown.
     */
    public View playerContainer;
    public YouTubePlayerView playerView;
    public View closeButton;
    public ViewHolder viewHolder;
    public boolean playerShown;
    /**
     * True from the moment closePlayer starts until its 500 ms slide-out ends; playerShown is
     * cleared at that same point.
     */
    public boolean isClosing;

    /**
     * Giving the layout to the Fragment constructor lets the default onCreateView inflate it
     * before onViewCreated runs.
     */
    public VideosFragment() {
        super(R.layout.fragment_videos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewHolder = new ViewHolder(view);
        playerContainer = view.findViewById(R.id.video_player_container);
        playerView = view.findViewById(R.id.video_player);
        closeButton = view.findViewById(R.id.video_player_close);

        // As a lifecycle observer, the player view receives the view lifecycle's events, which end
        // when the view is destroyed even if the fragment remains.
        getViewLifecycleOwner().getLifecycle().addObserver(playerView);
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                ((MainActivity) requireActivity()).setFullscreen(true);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                ((MainActivity) requireActivity()).setFullscreen(false);
            }
        });
        closeButton.setOnClickListener(button -> closePlayer());

        // The layout manager is in place before loadVideos later posts the adapter.
        viewHolder.videoList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        loadVideos();
    }

    public boolean isFullscreen() {
        return playerView.isFullScreen();
    }

    /**
     * Fetches the feed named by the "videos_feed_url" setting and lists its videos; a failed
     * load shows the general error.
     */
    public void loadVideos() {
        Context context = viewHolder.videoList.getContext();
        String feedUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("videos_feed_url", getString(R.string.videos_feed_url));
        // Results go through a main-looper handler, so the adapter and the toast are touched on
        // the main thread whichever thread delivers the callback.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new HttpCacheClient(context, feedCacheSeconds).getAsync(feedUrl, new HttpCacheClient.ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    // A status outside 200 to 299, such as 404, becomes an IOException that the
                    // catch below passes to onFailure, so it ends in the same toast as a network
                    // error.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    List<VideoModel> videos = parseFeed(response.body().byteStream());
                    mainHandler.post(() -> viewHolder.videoList.setAdapter(
                            new VideoAdapter(context, videos, VideosFragment.this)));
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception cause) {
                mainHandler.post(() -> Toast.makeText(context, context.getString(R.string.general_error),
                        Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Reads the entries of a channel's Atom feed; the subtitle is the day of publication.
     */
    public static List<VideoModel> parseFeed(InputStream feed) throws XmlPullParserException, IOException {
        // Without namespace processing the names keep their prefixes (yt:videoId, media:thumbnail).
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(feed, null);

        List<VideoModel> videos = new ArrayList<>();
        boolean inEntry = false;
        // These hold the most recently read values; a VideoModel is built from them at each
        // closing entry tag.
        String videoId = null, title = null, published = null, thumbnailUrl = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "entry":
                        inEntry = true;
                        break;
                    case "yt:videoId":
                        videoId = parser.nextText();
                        break;
                    // Titles are taken only inside an entry, so any title outside one, such as the
                    // feed's own, is skipped.
                    case "title":
                        if (inEntry)
                            title = parser.nextText();
                        break;
                    case "published":
                        if (inEntry)
                            published = parser.nextText().substring(0, 10);
                        break;
                    case "media:thumbnail":
                        // The URL is read from the url attribute, with a null namespace because
                        // namespace processing is off.
                        thumbnailUrl = parser.getAttributeValue(null, "url");
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                videos.add(new VideoModel(videoId, title, published, thumbnailUrl));
                inEntry = false;
            }
        }
        return videos;
    }

    public void openPlayer(String videoId) {
        ((MainActivity) requireActivity()).setAdVisibility(false);
        playerView.getYouTubePlayerWhenReady(player -> player.loadVideo(videoId, 0f));
    }

    public static void cueVideo(String videoId, YouTubePlayer player) {
        // Cueing prepares the video at 0 seconds without starting playback, unlike loadVideo in
        // openPlayer.
        player.cueVideo(videoId, 0f);
    }

    /**
     * Pauses the video and slides the player out by its own height; the placeholder and the
     * banner come back when it is gone.
     */
    public void closePlayer() {
        isClosing = true;
        playerView.getYouTubePlayerWhenReady(YouTubePlayer::pause);
        // translationYBy moves the container down by its current height from wherever it is now; a
        // 600 px tall container ends 600 px lower, out of its slot.
        playerContainer.animate()
                .translationYBy(playerContainer.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(500L)
                .withEndAction(() -> {
                    // Hiding, the flag resets and the banner's return all wait for this end
                    // action, so the player stays visible for the whole slide.
                    playerContainer.setVisibility(View.GONE);
                    viewHolder.placeholder.setVisibility(View.VISIBLE);
                    playerShown = false;
                    isClosing = false;
                    ((MainActivity) requireActivity()).setAdVisibility(true);
                });
    }

    /**
     * Holds the placeholder, shown again when the player closes, and the video list.
     */
    public static class ViewHolder {
        public final View placeholder;
        public final RecyclerView videoList;

        public ViewHolder(View view) {
            placeholder = view.findViewById(R.id.video_placeholder);
            videoList = view.findViewById(R.id.video_list);
        }
    }
}
