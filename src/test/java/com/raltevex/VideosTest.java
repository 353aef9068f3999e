package com.raltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltevex.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import app.fragments.VideosFragment;
import app.video.VideoAdapter;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private VideosFragment videos;

    @Before
    public void startOnTheVideosTab() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/feed.xml":
                        return new MockResponse().setBody(feed());
                    case "/thumb.png":
                        return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                    default:
                        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
            }
        });
        server.start();
        VideoAdapter.thumbnailCache.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("videos_feed_url", server.url("/feed.xml").toString()).commit();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.viewPager.setCurrentItem(1);
        videos = (VideosFragment) ((MainActivity.TabPagerAdapter) activity.viewPager.getAdapter()).currentFragment;
        TestSupport.waitFor(() -> list().getChildCount() == 2
                && VideoAdapter.thumbnailCache.containsKey(server.url("/thumb.png").toString()));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private String feed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>Channel</title><published>2015-01-01T00:00:00+00:00</published>"
                + entry("vid1", "First video", "2026-11-20T17:00:00+00:00", "/thumb.png")
                + entry("vid2", "Second video", "2026-10-02T17:00:00+00:00", "/missing.png")
                + "</feed>";
    }

    private String entry(String id, String title, String published, String thumbnail) {
        return "<entry><yt:videoId>" + id + "</yt:videoId><title>" + title + "</title><published>" + published
                + "</published><media:group><media:title>" + title + "</media:title><media:thumbnail url=\""
                + server.url(thumbnail) + "\" width=\"120\" height=\"90\"/></media:group></entry>";
    }

    private RecyclerView list() {
        return videos.viewHolder.videoList;
    }

    private View item(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFeedWithThumbnailsAndCachesThem() throws Exception {
        assertEquals("First video", text(0, R.id.video_title));
        assertEquals("2026-11-20", text(0, R.id.video_details));
        assertEquals("Second video", text(1, R.id.video_title));

        Bitmap cached = VideoAdapter.thumbnailCache.get(server.url("/thumb.png").toString());
        ImageView first = item(0).findViewById(R.id.video_thumbnail);
        assertSame(cached, ((BitmapDrawable) first.getDrawable()).getBitmap());
        ImageView second = item(1).findViewById(R.id.video_thumbnail);
        // no_thumbnail is a solid 0xFF5D4037 placeholder; loading_thumbnail has another colour.
        TestSupport.waitFor(() -> ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF5D4037);

        int requests = server.getRequestCount();
        list().getAdapter().notifyItemChanged(0);
        TestSupport.waitFor(() -> ((ImageView) item(0).findViewById(R.id.video_thumbnail)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) item(0).findViewById(R.id.video_thumbnail)).getDrawable()).getBitmap() == cached);
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void itemMenuCopiesSharesAndOpensTheWatchUrl() {
        String watchUrl = "https://www.youtube.com/watch?v=vid1";
        item(0).findViewById(R.id.video_menuBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.video_menu_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(watchUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.url_copied), ShadowToast.getTextOfLatestToast());

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.video_menu_share));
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
        View banner = activity.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());

        item(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, videos.playerContainer.getVisibility());
        assertEquals(View.GONE, videos.viewHolder.placeholder.getVisibility());
        assertTrue(videos.playerShown);
        assertEquals(View.GONE, banner.getVisibility());

        videos.closeButton.performClick();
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

        activity.onBackPressed();
        assertFalse(videos.isFullscreen());
        assertTrue(videos.playerShown);

        activity.onBackPressed();
        assertTrue(videos.isClosing);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, videos.playerContainer.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
