/*
 * Holds a single int identifier, assigned in the static initializer.
 */
package app.resources;

public final class YoutubePlayerIds {
    public static final int ayp_youtube_player;

    static {
        ayp_youtube_player = 2131623936;
    }
}
