/*
 * Holds one parsed feed entry; getWatchUrl appends videoId to the watch address, so a null id
 * gives a URL ending in "null".
 */
package app.video;

/**
 * One entry of the channel's video feed.
 */
public class VideoModel {

    public final String videoId;
    public final String title;
    public final String subTitle;
    public final String thumbnailUrl;

    public VideoModel(String videoId, String title, String subTitle, String thumbnailUrl) {
        this.videoId = videoId;
        this.title = title;
        this.subTitle = subTitle;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getWatchUrl() {
        return "https://www.youtube.com/watch?v=" + videoId;
    }
}
