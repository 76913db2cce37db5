/*
 * Holds an id, title, subtitle, detail and date in constructor order, readable through getters or
 * public fields, with no body field.
 */
package app.data;

public class TitleItemSimple {
    public int id;
    public String title;
    public String subtitle;
    public String detail;
    public String date;



    public TitleItemSimple(int id, String title, String subtitle, String detail, String date) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.date = date;

    }


    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
