/*
 * Wraps the SQLite file rss.db. onCreate defines eight tables, and onUpgrade drops and rebuilds
 * all of them. The amritha, ganageethangal, kadhakal, sthora_surabhi and subha tables share one
 * pattern: save methods insert a row keyed by a caller-supplied id and update that id on conflict,
 * delete methods remove by id, and query methods return rows with is_active 1, ordered by
 * for_month text descending. The exam_history methods store one row per question, later update the
 * user's answer, and read counts, sums and recent titles for a his_title. Every returned Cursor
 * stays open and belongs to the caller, who must close it.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rss.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops every table, so all saved
     * rows are lost.
     */
    private static final int VERSION = 9;
    /**
     * Both handles open the database as soon as the object is built. Field initializers run right
     * after super(), so the name and version are already set. Write methods use writableDb
     * directly, and query methods reassign readableDb to the writable handle before use.
     */
    public SQLiteDatabase writableDb = this.getWritableDatabase(), readableDb = this.getReadableDatabase();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);

        try{
            // SQLiteOpenHelper keeps the database it opened, so this repeat call returns the
            // handle the field initializers already hold.
            this.getWritableDatabase();
        }catch (Exception e){ }//to terminate the exception
    }


/**
 * Returns active rows sorted by for_month descending, then by title in the direction the caller
 * passes, which is appended as is. For example, "ASC" yields ORDER BY for_month DESC,title ASC.
 */
public Cursor queryGanageethangal(String ascOrDesc){
    readableDb = this.getWritableDatabase();
    String query="SELECT * FROM ganageethangal WHERE is_active ='1' "+"ORDER BY for_month DESC,title "+ascOrDesc;
    Cursor ganaCursor =  readableDb.rawQuery(query, null);
    return ganaCursor;
}


    public Cursor queryKadhakal(String ascOrDesc){
        readableDb = this.getWritableDatabase();
        String query="SELECT * FROM kadhakal WHERE is_active ='1' "+"ORDER BY for_month DESC,title "+ascOrDesc;
        Cursor kathaCursor =  readableDb.rawQuery(query, null);
        return kathaCursor;
    }

    /**
     * Returns every quote with no activity filter, highest q_id first. Because q_id is
     * AUTOINCREMENT, the most recently saved quote comes first.
     */
    public Cursor queryQuotes(){
        readableDb = this.getWritableDatabase();
        String query="SELECT * FROM table_quotes ORDER BY q_id DESC,q_title ASC";
        Cursor quoteCursor =  readableDb.rawQuery(query, null);
        return quoteCursor;
    }


    public Cursor querySthoraSurabhi(String ascOrDesc){
        readableDb = this.getWritableDatabase();
        String query="SELECT * FROM sthora_surabhi WHERE is_active ='1' "+"ORDER BY for_month DESC,title "+ascOrDesc;
        Cursor sthoraSurabi =  readableDb.rawQuery(query, null);
        return  sthoraSurabi;
    }

    /**
     * Here the second sort key is the subha text column rather than a title.
     */
    public Cursor querySubha(String ascOrDesc){
        readableDb = this.getWritableDatabase();
        String query="SELECT * FROM subha WHERE is_active ='1' "+"ORDER BY for_month DESC,subha "+ascOrDesc;
        Cursor subhaCursor =  readableDb.rawQuery(query, null);
        return subhaCursor;
    }

    /**
     * Inserts an amritha row or, on conflict, rewrites the row with the same id. Returns true only
     * for a new row. For example, saving id 7 once returns true; saving id 7 again with edited
     * text updates row 7 in place and returns false.
     */
    public boolean saveAmritha(int amrithaId, String amrithaSaidBy, String amrithaWords,String amrithaForMonth, String amrithaSaidOn, String amrithaAddedOn, int amrithaIsActive){
        ContentValues values = new ContentValues();

        values.put("id", amrithaId);
        values.put("said_by", amrithaSaidBy);
        values.put("amritha", amrithaWords);
        values.put("for_month", amrithaForMonth);
        values.put("said_on", amrithaSaidOn);
        values.put("added_on", amrithaAddedOn);
        values.put("is_active", amrithaIsActive);

        // With CONFLICT_IGNORE, the insert returns -1 instead of throwing when the id or the
        // UNIQUE amritha text already exists.
        long rowNum = writableDb.insertWithOnConflict("amritha",null, values,SQLiteDatabase.CONFLICT_IGNORE);
        if (rowNum == -1){
            // The update matches by id alone. If the conflict came only from the UNIQUE text held
            // by a different id, no row has this id and nothing changes.
            writableDb.update("amritha",values, "id = " + amrithaId, null);
            return false;
        }
        return true;
    }

    /**
     * Deletes every row of the named table but keeps the table. Returns how many rows were
     * removed, 0 for an empty table.
     */
    public int deleteTable(String tableName){
        int numb = writableDb.delete(tableName, null, null);
        return numb;
    }

    public boolean deleteAmritha(int id){
        long rowNum = writableDb.delete("amritha", "id = "+id, null);
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    /**
     * Stores one question of an exam attempt: its options, the correct answer, the explanation and
     * the user's answer so far. his_id is filled in by AUTOINCREMENT.
     */
    public boolean saveExamHistory(int hisSerNo,String hisTitle,int qn_id,String hisQn,String hisOpt1,String hisOpt2,String hisOpt3,String hisOpt4,String hisAnsByUser,String hisAns,String hisExp,String hisDateTime,int score){
        ContentValues values = new ContentValues();

        // his_ser_no is declared TEXT, so SQLite's type affinity stores this int as text.
        values.put("his_ser_no", hisSerNo);
        values.put("his_title", hisTitle);
        values.put("qn_id", qn_id);
        values.put("his_qn", hisQn);
        values.put("his_opt1", hisOpt1);
        values.put("his_opt2", hisOpt2);
        values.put("his_opt3", hisOpt3);
        values.put("his_opt4", hisOpt4);
        values.put("his_ans_by_user", hisAnsByUser);
        values.put("his_ans", hisAns);
        values.put("his_exp", hisExp);
        values.put("his_date_time", hisDateTime);
        values.put("score", score);

        // exam_history has no UNIQUE column besides his_id, which is not set here, so each call
        // normally adds a new row. There is no update fallback, and saving the same question again
        // adds a second row.
        long rowNum = writableDb.insertWithOnConflict("exam_history",null, values,SQLiteDatabase.CONFLICT_IGNORE);

        if (rowNum == -1){
            return false;
        }
        return true;
    }

    /**
     * Same contract as saveAmritha: true for a new id, false after rewriting an existing one.
     * Title and ganageetham are both UNIQUE and can also trigger the conflict.
     */
    public boolean saveGanageetham(int id,String title, String ganageetham,String gPlayUrl, String forMonth, String addedOn, int isActive){
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", title);
        values.put("ganageetham", ganageetham);
        values.put("g_play_url", gPlayUrl);
        values.put("for_month", forMonth);
        values.put("added_on", addedOn);
        values.put("is_active", isActive);

        long rowNum = writableDb.insertWithOnConflict("ganageethangal", null, values,SQLiteDatabase.CONFLICT_IGNORE);
        if (rowNum == -1){
            writableDb.update("ganageethangal",values, "id = " + id, null);
            return false;
        }
        return true;
    }

    public boolean deleteGanageetham(int id){
        long rowNum = writableDb.delete("ganageethangal", "id = "+id, null);
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    public boolean deleteKadha(int id){
        long rowNum = writableDb.delete("kadhakal", "id = "+id, null);
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    public boolean deleteQuote(String qMsg){
        // The string is bound as a selection argument and compared with the integer q_id, so
        // callers pass the quote's id as text, such as "12". SQLite applies the column's integer
        // affinity before comparing.
        long rowNum = writableDb.delete("table_quotes", "q_id = ?", new String[]{String.valueOf(qMsg)});
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    public boolean saveKadha(int id,String kadhaTitle, String kadha, String kadhaForMonth, String kadhaAddedOn, int kadhaIsActive){
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", kadhaTitle);
        values.put("kadha", kadha);
        values.put("for_month", kadhaForMonth);
        values.put("added_on", kadhaAddedOn);
        values.put("is_active", kadhaIsActive);

        long rowNum = writableDb.insertWithOnConflict("kadhakal",null, values,SQLiteDatabase.CONFLICT_IGNORE);
        if (rowNum == -1){
            writableDb.update("kadhakal", values, "id = " + id, null);
            return false;
        }
        return true;
    }

    public boolean deleteSthoraSurabhi(int userId){
        long rowNum = writableDb.delete("sthora_surabhi", "id = "+userId, null);
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    public boolean deleteSubha(int subhaId){
        long rowNum = writableDb.delete("subha", "id = "+subhaId, null);
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    /**
     * Adds a quote without an id; q_id is assigned automatically. q_msg is UNIQUE, so saving the
     * same message again is ignored and returns false, and the title and date are not updated.
     */
    public boolean saveQuote(String title, String msg, String dt){
        ContentValues values = new ContentValues();

        values.put("q_title", title);
        values.put("q_msg", msg);
        values.put("q_dt", dt);

        long rowNum = writableDb.insertWithOnConflict("table_quotes",null, values,SQLiteDatabase.CONFLICT_IGNORE);
        if (rowNum == -1){
            return false;
        }
        return true;
    }

    public Cursor queryAmritha(String ascOrDesc){
        readableDb = this.getWritableDatabase();
        String query="SELECT * FROM amritha WHERE is_active ='1' "+"ORDER BY for_month DESC,said_by "+ascOrDesc;
        Cursor amrithaCursor =  readableDb.rawQuery(query, null);
        return amrithaCursor;
    }


    /**
     * Returns one row whose Attended column counts the exam's answered questions. Rows with a NULL
     * his_ans_by_user are excluded too, since NULL != '' is not true, and COUNT(score) also skips
     * NULL scores.
     */
    public Cursor countExamAttended(String hisTitle){
        String query="SELECT COUNT(score) AS Attended FROM exam_history WHERE his_title = ? AND his_ans_by_user != ''";
        Cursor examCount =  writableDb.rawQuery(query, new String[]{String.valueOf(hisTitle)});
        return examCount;
    }

    /**
     * Returns all stored questions of one exam in the order they were saved, since his_id grows
     * with each insert.
     */
    public Cursor queryExamHistory(String hisTitle){
        String query="SELECT * FROM exam_history WHERE his_title = ? ORDER BY his_id ASC";
        Cursor smallExamCursor =  writableDb.rawQuery(query, new String[]{String.valueOf(hisTitle)});
        return smallExamCursor;
    }

    /**
     * Same contract as saveAmritha; the parameter userId is written to the id column. In the
     * argument list, addedOn comes before forMonth.
     */
    public boolean saveSthoraSurabhi(int userId,String title, String details, String mp3Url, String addedOn, String forMonth, int isActive){
        ContentValues values = new ContentValues();

        values.put("id", userId);
        values.put("title", title);
        values.put("details", details);
        values.put("mp3_url", mp3Url);
        values.put("added_on", addedOn);
        values.put("for_month", forMonth);
        values.put("is_active", isActive);

        long rowNum = writableDb.insertWithOnConflict("sthora_surabhi",null, values,SQLiteDatabase.CONFLICT_IGNORE);
        if (rowNum == -1){
            writableDb.update("sthora_surabhi",values, "id = " + userId, null);
            return false;
        }
        return true;
    }

    /**
     * Both subha and meaning are UNIQUE, so a duplicate meaning under a new id also sends the call
     * down the update path.
     */
    public boolean saveSubha(int id,String subha, String meaning, String forMonth, String addedOn, int isActive){
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("subha", subha);
        values.put("meaning", meaning);
        values.put("for_month", forMonth);
        values.put("added_on", addedOn);
        values.put("is_active", isActive);

        long rowNum = writableDb.insertWithOnConflict("subha",null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowNum == -1){
            writableDb.update("subha", values, "id = " + id, null);
            return false;
        }
        return true;
    }

    /**
     * Runs when rss.db does not exist yet, and again from onUpgrade after every table is dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Content tables take their id from the caller (INTEGER PRIMARY KEY without AUTOINCREMENT)
        // and mark text columns UNIQUE. These constraints make the save methods' inserts return -1
        // and fall back to update.
        db.execSQL("create table subha(id INTEGER PRIMARY KEY, " +
                "subha TEXT UNIQUE, " +
                "meaning TEXT UNIQUE, " +
                "for_month TEXT, " +
                "added_on TEXT, " +
                "is_active int)");

        db.execSQL("create table amritha(id INTEGER PRIMARY KEY, " +
                "said_by TEXT, " +
                "amritha TEXT UNIQUE, " +
                "for_month TEXT, " +
                "said_on TEXT, " +
                "added_on TEXT, " +
                "is_active int)");

        db.execSQL("create table ganageethangal(id INTEGER PRIMARY KEY, " +
                "title TEXT UNIQUE, " +
                "ganageetham TEXT UNIQUE," +
                "g_play_url TEXT, " +
                "for_month TEXT, " +
                "added_on TEXT, " +
                "is_active int)");

        db.execSQL("create table kadhakal(id INTEGER PRIMARY KEY, " +
                "title TEXT UNIQUE, " +
                "kadha TEXT UNIQUE, " +
                "for_month TEXT, " +
                "added_on TEXT, " +
                "is_active int)");

        db.execSQL("create table notifications(id INTEGER PRIMARY KEY, " +
                "title TEXT UNIQUE, " +
                "msg TEXT UNIQUE, " +
                "added_on TEXT, " +
                "noti_img blob, " +
                "is_active int)");

        db.execSQL("create table sthora_surabhi(id INTEGER PRIMARY KEY, " +
                "title TEXT UNIQUE, " +
                "details TEXT UNIQUE, " +
                "mp3_url TEXT, " +
                "added_on TEXT," +
                "for_month TEXT, " +
                "is_active int)");

        // AUTOINCREMENT keeps ids growing, so ORDER BY his_id follows insertion order.
        db.execSQL("create table exam_history(his_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "his_ser_no TEXT, " +
                "his_title TEXT, " +
                "qn_id INTEGER, " +
                "his_qn TEXT, " +
                "his_opt1 TEXT, " +
                "his_opt2 TEXT, " +
                "his_opt3 TEXT, " +
                "his_opt4 TEXT, " +
                "his_ans_by_user TEXT, " +
                "his_ans TEXT, " +
                "his_exp TEXT, " +
                "his_date_time TEXT, " +
                "score INTEGER)");//to store the exams

        db.execSQL("create table table_quotes(q_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "q_title TEXT, " +
                "q_msg TEXT UNIQUE, " +
                "q_dt TEXT)");

    }

    /**
     * Runs when the stored version is lower than VERSION. It ignores both version numbers, drops
     * all eight tables and recreates them, so exam history and quotes are lost along with the
     * content.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS subha");
        db.execSQL("DROP TABLE IF EXISTS amritha");
        db.execSQL("DROP TABLE IF EXISTS ganageethangal");
        db.execSQL("DROP TABLE IF EXISTS kadhakal");
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS sthora_surabhi");
        db.execSQL("DROP TABLE IF EXISTS exam_history");
        db.execSQL("DROP TABLE IF EXISTS table_quotes");
        onCreate(db);
    }

    public boolean updateExamAnswer(String hisTitle,String  hisQn,String hisAnsByUser,int score){
        ContentValues values = new ContentValues();

        hisQn=hisQn.replace("'","''");//fix bug when question has apostroff
        values.put("his_ans_by_user", hisAnsByUser);
        values.put("score", score);

        // The title is bound as an argument, while the escaped question is embedded in a LIKE
        // literal. Without wildcards, LIKE matches the whole text, ignoring ASCII letter case, and
        // every row with that title and text is updated.
        long rowNum = writableDb.update("exam_history",values,"his_title = ? AND his_qn LIKE '"+hisQn+"'",new String[]{String.valueOf(hisTitle)});

        if (rowNum == -1){
            return false;
        }
        return true;
    }public Cursor sumExamScore(String hisTitle){
        String query="SELECT SUM(score) AS yourScore FROM exam_history WHERE his_title = ?";
        Cursor marksCursor =  writableDb.rawQuery(query, new String[]{String.valueOf(hisTitle)});
        return marksCursor;
    }

    public Cursor queryRecentExams() {//newest exam on top
        // DISTINCT applies to the pair of his_title and his_date_time, so one title appears once
        // for each distinct timestamp stored with it.
        String query = "SELECT DISTINCT(his_title), his_date_time FROM exam_history ORDER BY his_id DESC";
        Cursor recentExamsCursor = writableDb.rawQuery(query, null);
        return recentExamsCursor;
    }

}
