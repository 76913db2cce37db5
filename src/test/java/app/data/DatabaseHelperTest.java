/*
 * Runs DatabaseHelper on Robolectric's application context. The tests check that a save with an
 * existing id replaces the row, which rows the queries keep and in what order, single-row and
 * whole-table deletes, and that an identical quote is stored only once. Each query result is
 * turned into a list of strings from one column before it is compared.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Moves from before the first row to past the last. The cursor is closed here, so callers must
     * not use it again.
     */
    private static List<String> column(Cursor c, int index) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(index));
        c.close();
        return values;
    }

    @Test
    public void saveInsertsThenUpdatesById() {
        assertTrue(db.saveSubha(1, "first", "meaning one", "2026-01", "2026-01-01", 1));
        // The first save with id 1 returns true and the second returns false. The query then shows
        // only the corrected text, so the row was replaced, not added again.
        assertFalse(db.saveSubha(1, "first, corrected", "meaning one", "2026-01", "2026-01-01", 1));
        List<String> texts = column(db.querySubha("ASC"), 1);
        assertEquals(List.of("first, corrected"), texts);
    }

    @Test
    public void queryKeepsActiveRowsMonthFirstThenTheChosenOrder() {
        db.saveKadha(1, "B story", "text b", "2026-02", "d", 1);
        db.saveKadha(2, "A story", "text a", "2026-02", "d", 1);
        db.saveKadha(3, "C story", "text c", "2026-03", "d", 1);
        db.saveKadha(4, "Hidden", "text h", "2026-04", "d", 0);
        // Row 4 has active 0 and is left out. Month descends first, so 2026-03 comes before
        // 2026-02. Within 2026-02 the titles follow the given order: ASC puts A before B, and DESC
        // puts B before A.
        assertEquals(List.of("C story", "A story", "B story"), column(db.queryKadhakal("ASC"), 1));
        assertEquals(List.of("C story", "B story", "A story"), column(db.queryKadhakal("DESC"), 1));
    }

    @Test
    public void deletesByIdAndWholeTables() {
        db.saveGanageetham(1, "song", "words", "url", "2026-01", "d", 1);
        db.saveGanageetham(2, "song 2", "words 2", "url", "2026-01", "d", 1);
        db.deleteGanageetham(1);
        assertEquals(List.of("song 2"), column(db.queryGanageethangal("ASC"), 1));
        // deleteTable returns the number of rows it removed; one was left after id 1 was deleted.
        assertEquals(1, db.deleteTable("ganageethangal"));
        assertEquals(0, db.queryGanageethangal("ASC").getCount());
    }

    @Test
    public void aQuoteIsSavedOnce() {
        assertTrue(db.saveQuote("title", "the message", "2026-1-01 10:00:00"));
        assertFalse(db.saveQuote("title", "the message", "2026-1-01 10:00:00"));
        assertEquals(List.of("the message"), column(db.queryQuotes(), 2));
    }
}
