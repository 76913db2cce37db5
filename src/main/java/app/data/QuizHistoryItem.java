package app.data;

/**
 * One stored quiz attempt: its title, date, score and number of questions.
 */
public class QuizHistoryItem {
    public String title;
    public String date;
    public int score;
    public int total;

    public QuizHistoryItem(String title, String date, int score, int total) {
        this.title = title;
        this.date = date;
        this.score = score;
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }

    public int getTotal() {
        return total;
    }
}
