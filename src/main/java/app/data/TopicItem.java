package app.data;

/**
 * One ganageethangal row: title, ganageetham text, play URL, for_month and added_on. The
 * subtitle is the ganageetham text and the status is for_month, which holds "Highlighted" for a
 * row opened from a notification.
 */
public class TopicItem {
    public int id;
    public String title;
    public String ganageetham;
    public String gPlayUrl;
    public String forMonth;
    public String addedOn;

    public TopicItem(int id, String title, String ganageetham, String gPlayUrl, String forMonth, String addedOn) {
        this.id = id;
        this.title = title;
        this.ganageetham = ganageetham;
        this.gPlayUrl = gPlayUrl;
        this.forMonth = forMonth;
        this.addedOn = addedOn;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getGeetham() {
        return ganageetham;
    }

    public String getSubtitle() {
        return ganageetham;
    }

    public String getUrl() {
        return gPlayUrl;
    }

    public String getForMonth() {
        return forMonth;
    }

    public String getStatus() {
        return forMonth;
    }

    public String getAddedOn() {
        return addedOn;
    }
}
