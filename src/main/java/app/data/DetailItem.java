/*
 * Holds one displayed entry's texts, counts, media URLs and score. The constructor fills it once
 * and getters read it; kind has no getter and is reached only as a public field.
 */
package app.data;

public class DetailItem {
    public int id;
    public String title;
    public String subtitle;
    public String body;
    public String author;
    public int kind;
    public int count;
    public String audioUrl;
    public String imageUrl;
    public int score;



    /**
     * Argument order differs from field order: author comes before body, and subtitle comes after
     * it.
     */
    public DetailItem(int id, String title, String author, String body, String subtitle, int kind, int count, String audioUrl, String imageUrl, int score) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.body = body;
        this.kind = kind;
        this.count = count;
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.score = score;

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
