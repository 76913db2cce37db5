/*
 * Drives the quiz screens end to end against a local backend started for each test: the group
 * list, a quiz being taken, the timer running out, the history screen and clearing it. Helpers
 * open the group list or a quiz and wait for their network loads. They also locate a question's
 * options and count the answers the backend stored for a user. Checks read both the local
 * DatabaseHelper tables and the backend's in-memory JSON, so a result is confirmed on the device
 * and on the server. Every test starts as user 7001 in Malayalam, and some tests change those
 * preferences first.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvatix.sangham.blood_bank.static_methods;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.DatabaseHelper;
import backend.BackendServer;

/** Issue 7: the quiz, from the group list to the result, the history and its clearing. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() {
        // The returned server is kept so answersKept can read its stored quiz history by
        // reflection.
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
        static_methods.savePref(app, "user_id", "7001");
    }

    /**
     * Waits until the load ends either way, with an adapter on the list or the error panel shown,
     * so callers can assert on both outcomes without racing the request.
     */
    private QuizGpActivity openGroups() {
        // ActivityMore's quiz card starts the groups with no extras
        QuizGpActivity groups = Robolectric.buildActivity(QuizGpActivity.class, new Intent(app, QuizGpActivity.class)).setup().get();
        ListView list = groups.findViewById(R.id.lv_quiz_gp);
        AppHost.idleUntil(() -> list.getAdapter() != null || groups.errorLayout.getVisibility() == View.VISIBLE);
        return groups;
    }

    private QuizActivity startQuiz(String group) {
        // An unknown group makes the activity finish instead of adding questions, so the wait also
        // ends in that case.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class,
                new Intent(app, QuizActivity.class).putExtra("quiz_group", group)).setup().get();
        AppHost.idleUntil(() -> quiz.isFinishing() || ((LinearLayout) quiz.findViewById(R.id.ll_exam)).getChildCount() > 0);
        return quiz;
    }

    private static RadioGroup options(QuizActivity quiz, int question) {
        // Each question is a LinearLayout in ll_exam whose child 0 is the question text and child
        // 1 its RadioGroup, so this returns the options of the question at that index.
        return (RadioGroup) ((LinearLayout) ((LinearLayout) quiz.findViewById(R.id.ll_exam)).getChildAt(question)).getChildAt(1);
    }

    /**
     * Counts the backend's quiz_history entries whose user_id matches, reading the server's
     * private db JsonObject by reflection; a duplicate post would raise the count.
     */
    private int answersKept(String user) throws Exception {
        java.lang.reflect.Field f = BackendServer.class.getDeclaredField("db");
        f.setAccessible(true);
        int n = 0;
        for (JsonElement e : ((JsonObject) f.get(server)).getAsJsonArray("quiz_history")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(user)) n++;
        }
        return n;
    }

    @Test
    public void groupsInTheChosenLanguageAndTheErrorPanelOnAFailedLoad() {
        QuizGpActivity groups = openGroups();
        String shown = AppHost.screen(groups);
        assertTrue(shown, shown.contains("പൊതുവിജ്ഞാനം 1") && shown.contains("ചരിത്രവും സംസ്കാരവും"));
        assertFalse(shown, shown.contains("सामान्य ज्ञान"));

        String base = static_methods.getBaseUrl(app);
        // Port 1 on the loopback address has nothing listening, so the reload fails and the error
        // panel must take the list's place.
        static_methods.savePref(app, "base_url", "http://127.0.0.1:1/");
        groups.reloadButton.performClick();
        AppHost.idleUntil(() -> groups.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, groups.quizListView.getVisibility());
        assertTrue(((TextView) groups.findViewById(R.id.tv_err)).getText().toString().startsWith(app.getString(R.string.unable_to_load)));

        // Restoring the saved base URL and reloading must hide the panel and bring the list back.
        static_methods.savePref(app, "base_url", base);
        groups.reloadButton.performClick();
        AppHost.idleUntil(() -> groups.errorLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, groups.quizListView.getVisibility());
    }

    @Test
    public void tappingAGroupConfirmsThenOpensItsQuizAndAnUnknownGroupIsNotFound() {
        QuizGpActivity groups = openGroups();
        ListView list = groups.quizListView;
        // populateItems lays out the list rows so that getChildAt returns real views to click.
        shadowOf(list).populateItems();
        // The row at position 1 must map to group "2", as the extra checked below shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pBtn).performClick();
        Intent started = shadowOf(groups).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("quiz_group"));
        assertFalse(dialog.isShowing());

        // A group the backend lacks finishes the quiz with a toast instead of showing an empty
        // exam.
        QuizActivity unknown = startQuiz("999");
        assertTrue(unknown.isFinishing());
        assertEquals("Sorry, Quiz not found, Try again later !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takeTheQuizOneAnswerEachThenSubmitShowsReviewAndSummaryAndPostsTheAnswers() throws Exception {
        // A separate user keeps this test's server-side answer count apart from the default user
        // 7001.
        static_methods.savePref(app, "user_id", "7002");
        QuizActivity quiz = startQuiz("1");
        for (int q = 0; q < 3; q++) assertEquals(4, options(quiz, q).getChildCount());
        assertTrue(((TextView) quiz.findViewById(R.id.time)).getText().toString().startsWith("Time ends in"));

        options(quiz, 0).getChildAt(0).performClick();  // താമര, right
        options(quiz, 1).getChildAt(0).performClick();  // കൊച്ചി, wrong
        // Choosing an option disables the others in that group, so an answer cannot be changed.
        assertFalse(options(quiz, 0).getChildAt(1).isEnabled());
        Cursor rows = new DatabaseHelper(app).queryExamHistory(quiz.quizTitle);
        // The local history already holds one row per question, three in all, before submit.
        // Column 9 of the first row holds the chosen option text.
        assertEquals(3, rows.getCount());
        rows.moveToFirst();
        assertEquals("താമര", rows.getString(9));
        rows.close();

        LinearLayout exam = quiz.findViewById(R.id.ll_exam);
        // The submit button is the last child of ll_exam, after the question layouts.
        exam.getChildAt(exam.getChildCount() - 1).performClick();  // the submit button
        RadioButton kochi = (RadioButton) options(quiz, 1).getChildAt(0);
        RadioButton capital = (RadioButton) options(quiz, 1).getChildAt(1);
        assertTrue(kochi.isChecked());
        // After submit the wrong choice stays checked, and the correct option of question 2 is
        // coloured green to mark it.
        assertEquals(Color.parseColor("#228B22"), capital.getCurrentTextColor());
        String shown = AppHost.screen(quiz);
        // Two of three questions answered, one right and one wrong, gives a score of 1/3.
        for (String line : new String[]{"Total questions: \t3", "You have attended: \t2", "Correct answers: \t1",
                "Wrong answers: \t1", "Your result: 1/3"}) {
            assertTrue(shown, shown.contains(line));
        }
        // The post is asynchronous, so this polls until the backend holds three answers for 7002,
        // one per question including the unanswered one. The checked exception from reflection is
        // rethrown as an AssertionError because the lambda cannot throw it.
        AppHost.idleUntil(() -> {
            try {
                return answersKept("7002") == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void timeOutShowsTheResultAndLongPressReportsTheQuestion() {
        QuizActivity quiz = startQuiz("2");
        TextView question = (TextView) ((LinearLayout) ((LinearLayout) quiz.findViewById(R.id.ll_exam)).getChildAt(0)).getChildAt(0);
        // Long-pressing a question's text starts a share intent to a messaging app. Its text query
        // parameter carries the report subject and the question.
        question.performLongClick();
        Intent wa = shadowOf(quiz).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        String text = wa.getData().getQueryParameter("text");
        assertTrue(text, text.contains(app.getString(R.string.report_qn_sub).trim()) && text.contains("രാമായണം രചിച്ചതാര്?"));

        // Advancing the main looper 181 virtual seconds runs the countdown past its end, which
        // shows the result with no answers given, scoring 0/3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        String shown = AppHost.screen(quiz);
        assertTrue(shown, shown.contains(app.getString(R.string.time_finished)) && shown.contains("Your result: 0/3"));
    }

    @Test
    public void historyListsPastQuizzesOpensOneAndClosesWhenEmpty() {
        QuizGpActivity groups = openGroups();
        // With an empty local history, the history screen shows a toast and finishes instead of
        // listing anything.
        shadowOf(groups).clickMenuItem(R.id.quiz_history);
        Intent toHistory = shadowOf(groups).getNextStartedActivity();
        QuizHistory empty = Robolectric.buildActivity(QuizHistory.class, toHistory).setup().get();
        assertEquals(app.getString(R.string.not_participated_yet), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        DatabaseHelper db = new DatabaseHelper(app);
        // Both rows share a title, so they form one past quiz. The first row's answer equals its
        // correct option and is scored 1, while the second is unanswered and scored 0.
        db.saveExamHistory(1, "Mock \n01 May", 101, "Q one", "a", "b", "c", "d", "a", "a", "", "2024-5-01 10:00:00", 1);
        db.saveExamHistory(2, "Mock \n01 May", 102, "Q two", "a", "b", "c", "d", "", "c", "", "2024-5-01 10:00:00", 0);
        QuizHistory history = Robolectric.buildActivity(QuizHistory.class, toHistory).setup().get();
        shadowOf(history.list).populateItems();
        // The list row shows the score as right answers over questions, 1/2.
        assertTrue(AppHost.screen(history).contains("1/2"));
        history.list.performItemClick(history.list.getChildAt(0), 0, 0);
        String shown = AppHost.screen(history);
        // The unanswered question counts neither as attended nor as wrong, so attended is 1 and
        // wrong is 0.
        for (String line : new String[]{"1. Q one", "Your Result: 1/2", "You have attended: \t1", "Wrong answers: \t0"}) {
            assertTrue(shown, shown.contains(line));
        }
        // Back from the detail view returns to the list instead of closing the activity.
        history.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, history.list.getVisibility());
        assertFalse(history.isFinishing());
    }

    @Test
    public void clearQuizHistoryEmptiesItAndReopensTheGroups() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveExamHistory(1, "Mock", 101, "Q one", "a", "b", "c", "d", "a", "a", "", "2024-5-01 10:00:00", 1);
        QuizHistory history = Robolectric.buildActivity(QuizHistory.class, new Intent(app, QuizHistory.class)).setup().get();
        // Clearing empties the exam table, shows a toast, opens the group list and finishes the
        // history screen.
        shadowOf(history).clickMenuItem(R.id.clear_quiz_history);
        Cursor left = db.queryRecentExams();
        assertEquals(0, left.getCount());
        left.close();
        assertEquals("Quiz history cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(QuizGpActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());

        QuizGpActivity groups = openGroups();
        // With nothing left to clear, the group list's menu shows nothing_found and starts no
        // activity.
        shadowOf(groups).clickMenuItem(R.id.clear_quiz_history);
        assertEquals(app.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(groups).getNextStartedActivity());
    }
}
