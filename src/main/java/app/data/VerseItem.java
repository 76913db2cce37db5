/*
 * Holds one verse, with its number, rank, text, source, translation and meaning; rank has no
 * getter here.
 */
package app.data;

public class VerseItem {


    public int number;
    public int rank;
    public String text;
    public String translation;
    public String source;
    public String meaning;


    /**
     * The transliteration argument is stored as translation and metaphor as meaning, which
     * NoteFilterAdapter later compares with Highlighted.
     */
    public VerseItem(int number, String text, String source, String transliteration, String metaphor, int rank) {
        this.number = number;
        this.text = text;
        this.source = source;
        this.translation = transliteration;
        this.meaning = metaphor;
        this.rank=rank;
    }


    public String getMeaning() {
        return meaning;
    }
    public String getTranslation() {
        return translation;
    }
    public int getNumber() {
        return number;
    }

    public String getSource() {
        return source;
    }



    public String getText() {
        return text;
    }



}
