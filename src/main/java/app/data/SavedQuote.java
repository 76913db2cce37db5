package app.data;

/**
 * One row of table_quotes: id, the saved quote text (q_msg), its title and the save date.
 */
public class SavedQuote {
    public String id;
    public String quote;
    public String language;
    public String date;

    public SavedQuote(String id, String quote, String language, String date) {
        this.id = id;
        this.quote = quote;
        this.language = language;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getQuote() {
        return quote;
    }

    public String getLanguage() {
        return language;
    }

    public String getDate() {
        return date;
    }
}
