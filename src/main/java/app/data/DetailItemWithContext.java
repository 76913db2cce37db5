/*
 * The same holder as DetailItem, with a Context added as the first constructor argument and
 * exposed through getContext. kind again has only its public field.
 */
package app.data;

import android.content.Context;

public class DetailItemWithContext {
    public int id;
    public String title;
    public String subtitle;
    public String body;
    public String author;
    public int kind;
    public int count;
    public String audioUrl;
    public String imageUrl;
    /**
     * Any Context passed here stays reachable for as long as this item is.
     */
    public Context context;
    public int score;



    /**
     * As in DetailItem, author comes before body in the argument list, and subtitle after it.
     */
    public DetailItemWithContext(Context context,int id, String title, String author, String body, String subtitle, int kind, int count, String audioUrl, String imageUrl, int score) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.body = body;
        this.kind = kind;
        this.count = count;
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.context = context;
        this.score = score;

    }

    public Context getContext() {
        return context;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getId() {
        return id;
    }


    public int getCount() {
        return count;
    }



    public String getAuthor() {
        return author;
    }

    public int getScore() {
        return score;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getTitle() {
        return title;
    }
    public String getBody() {
        return body;
    }
}
