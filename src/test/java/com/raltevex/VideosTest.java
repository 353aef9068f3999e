/*
 * Tests the videos tab of the main screen against a MockWebServer that serves a feed file and a
 * single thumbnail, and drops the connection for any other path. Setup clears the static thumbnail
 * cache and points the feed preference at the server. It then opens the main activity on tab 1 and
 * waits until two rows are laid out and the first thumbnail is cached. Tests read rows through the
 * RecyclerView's view holders and drive the item menu and the player. Animations finish only when
 * the main looper's clock is advanced by hand.
 */
package com.raltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltevex.activities.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.concurrent.TimeUnit;

import app.fragments.VideosFragment;
import app.video.VideoAdapter;

import okhttp3.mockwebserver.*;

import okio.Buffer;

/**
 * Native graphics gives decoded and placeholder bitmaps real pixels, which the colour check on the
 * second thumbnail reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    /**
     * Starts on a random free port, which is why the feed's links are rewritten in setup.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private VideosFragment videos;

    /** Serves the feed stand-in in stubs/feed; its second thumbnail fails. */
    @Before
    public void startOnTheVideosTab() throws Exception {
        server.start();
        // Rewrites every link in the feed, thumbnails included, to this server's base URL.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/feed/feed.xml")), "UTF-8")
                .replace("http://127.0.0.1:8000/", server.url("/").toString());
        byte[] thumbnail = Files.readAllBytes(Paths.get("stubs/feed/thumb1.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/feed.xml":
                        return new MockResponse().setBody(feed);
                    case "/thumb1.png":
                        return new MockResponse().setBody(new Buffer().write(thumbnail));
                    default:
                        // The second thumbnail falls here: the connection is dropped after the
                        // request, so that image load fails.
                        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
            }
        });
        // The cache is static and outlives activities, so clearing it makes each test fetch the
        // thumbnail from the server again.
        VideoAdapter.thumbnailCache.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("videos_feed_url", server.url("/feed.xml").toString()).commit();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 holds the videos fragment, which the pager adapter exposes as currentFragment
        // right after the switch.
        activity.viewPager.setCurrentItem(1);
        videos = (VideosFragment) ((MainActivity.TabPagerAdapter) activity.viewPager.getAdapter()).currentFragment;
        // Two rows plus a cached first thumbnail mean the feed was parsed and one image fetched;
        // the idle afterwards runs the posted work that puts images on rows.
        TestSupport.waitFor(() -> list().getChildCount() == 2
                && VideoAdapter.thumbnailCache.containsKey(server.url("/thumb1.png").toString()));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private RecyclerView list() {
        return videos.viewHolder.videoList;
    }

    private View item(int position) {
        // Returns null for a position that is not laid out, which makes the itemView access throw;
        // both feed rows are laid out after setup.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFeedWithThumbnailsAndCachesThem() throws Exception {
        assertEquals("Building the dashboard", text(0, R.id.video_title));
        assertEquals("2026-11-20", text(0, R.id.video_details));
        assertEquals("Sensors on the wifi", text(1, R.id.video_title));

        Bitmap cached = VideoAdapter.thumbnailCache.get(server.url("/thumb1.png").toString());
        ImageView first = item(0).findViewById(R.id.video_thumbnail);
        // assertSame proves the row shows the very bitmap held in the cache.
        assertSame(cached, ((BitmapDrawable) first.getDrawable()).getBitmap());
        ImageView second = item(1).findViewById(R.id.video_thumbnail);
        // no_thumbnail is a solid 0xFF5D4037 placeholder; loading_thumbnail has another colour.
        TestSupport.waitFor(() -> ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF5D4037);

        // Rebinding row 0 must reuse the cached bitmap, and the unchanged request count shows no
        // new fetch was made.
        int requests = server.getRequestCount();
        ((VideoAdapter) list().getAdapter()).bindViewHolder(
                (VideoAdapter.VideoViewHolder) list().findViewHolderForAdapterPosition(0), 0);
        ShadowLooper.idleMainLooper();
        assertSame(cached, ((BitmapDrawable) first.getDrawable()).getBitmap());
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void itemMenuCopiesSharesAndOpensTheWatchUrl() {
        String watchUrl = "https://www.youtube.com/watch?v=stubvideo01";
        item(0).findViewById(R.id.video_menuBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The tests call the menu listener directly for each item in turn rather than tapping a
        // shown menu.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.video_menu_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(watchUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.url_copied), ShadowToast.getTextOfLatestToast());

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.video_menu_share));
        // Share wraps an ACTION_SEND intent carrying the watch URL as text inside a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(watchUrl, send.getStringExtra(Intent.EXTRA_TEXT));

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.video_menu_youtube));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(watchUrl, view.getDataString());
    }

    @Test
    public void clickOpensThePlayerAndCloseSlidesItOut() {
        // The ad banner is visible while no player is shown and hidden while one is.
        View banner = activity.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A row tapped while the list is being updated has no position.
        list().getAdapter().notifyDataSetChanged();
        list().getChildAt(0).performClick();
        // The tap must be ignored and leave the player hidden; idling then lets the pending layout
        // bind positions again, so item(0) below can be found.
        assertFalse(videos.playerShown);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        item(0).performClick();
        // 600 ms of looper time lets the slide-in run to its end.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, videos.playerContainer.getVisibility());
        assertEquals(View.GONE, videos.viewHolder.placeholder.getVisibility());
        assertTrue(videos.playerShown);
        assertEquals(View.GONE, banner.getVisibility());

        videos.closeButton.performClick();
        // isClosing is true while the slide-out runs; after 600 ms it clears, and the list
        // placeholder and the banner are shown again.
        assertTrue(videos.isClosing);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(videos.isClosing);
        assertFalse(videos.playerShown);
        assertEquals(View.GONE, videos.playerContainer.getVisibility());
        assertEquals(View.VISIBLE, videos.viewHolder.placeholder.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void backLeavesFullscreenThenClosesThePlayer() {
        item(1).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        videos.playerView.enterFullScreen();

        // The first back only leaves full screen and keeps the player shown.
        activity.onBackPressed();
        assertFalse(videos.isFullscreen());
        assertTrue(videos.playerShown);

        // The second back closes the player instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(videos.isClosing);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, videos.playerContainer.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
