/*
 * Holds an entry's id, title, subtitle, detail, date and body, set in constructor order and read
 * through getters or the public fields.
 */
package app.data;

public class TitleItem {
    public int id;
    public String title;
    public String subtitle;
    public String detail;
    /**
     * body is the one field this holder has beyond TitleItemSimple.
     */
    public String date, body;

    public TitleItem(int id, String title,String subtitle, String detail, String date, String body) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.date = date;
        this.body = body;

    }

    public String getBody() {
        return body;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
