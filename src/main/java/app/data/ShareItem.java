/*
 * Holds an entry's id, texts and audio URL, set once by the constructor and read through getters;
 * all fields are also public.
 */
package app.data;

public class ShareItem {

    public int id;
    public String title;
    public String subtitle;
    public String audioUrl;
    public String body;
    public String author;



    /**
     * Arguments follow field order except that author comes before body.
     */
    public ShareItem(int id, String title, String subtitle, String author, String body, String audioUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.body = body;
        this.audioUrl = audioUrl;

    }


    public String getBody() {
        return body;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getId() {
        return id;
    }


    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

}
