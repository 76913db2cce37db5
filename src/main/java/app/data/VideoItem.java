/*
 * Holds one video row: the constructor copies five values into public fields and the getters
 * return them unchanged, with getStatus exposing isHighlighted.
 */
package app.data;

/**
 * One video from video_list.php. isHighlighted holds the text "Highlighted" for a marked row.
 */
public class VideoItem {
    public int id;
    public String videoName;
    public String description;
    /**
     * Kept as text rather than a boolean, so callers compare it with the marker string; getStatus
     * is the only getter that returns it.
     */
    public String isHighlighted;
    public String videoId;

    public VideoItem(int id, String videoName, String description, String isHighlighted, String videoId) {
        this.id = id;
        this.videoName = videoName;
        this.description = description;
        this.isHighlighted = isHighlighted;
        this.videoId = videoId;
    }

    public int getId() {
        return id;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getStatus() {
        return isHighlighted;
    }
}
