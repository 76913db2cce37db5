/*
 * Holds one quiz group as plain public fields set once by the constructor; the getters only return
 * those fields, so callers may read either way.
 */
package app.data;

/**
 * One quiz group from quiz_groups.php: id, name and description.
 */
public class QuizGroupItem {
    public int id;
    public String name;
    public String description;

    public QuizGroupItem(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
