/*
 * Shows the user's past quiz exams from the local database and lets them review one attempt at a
 * time. loadItem fills the list with one row per exam and its summed score, and a tap on a row
 * calls showAttemptDetails, which rebuilds that exam's questions as read-only radio groups and
 * then appends a summary card from show_result_summary. The q_showing flag switches between the
 * list and the review screen, and the back callback reads it to return to the list instead of
 * leaving. The fields correct, attended and num_of_qns are shared across these methods, so the tap
 * handler must set num_of_qns before the summary reads it.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.DatabaseHelper;
import app.data.QuizHistoryAdapter;
import app.data.QuizHistoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizHistory extends AppCompatActivity {
public ListView list;
public ArrayList<QuizHistoryItem> arrayList;
public QuizHistoryAdapter adapter;
public DatabaseHelper myDb;
public SwipeRefreshLayout pull_to_refresh;
public Context ct;
public Activity activity;
public String language;
public LinearLayout ll;
public TextView tv_title,tv_score;
public TextView qnTextView;
public RadioGroup multi_group;
public RadioButton rdA,rdB,rdC,rdD;
/**
 * Both are overwritten by each cursor loop in loadItem and show_result_summary, so they hold only
 * the value from the last row of the last query that ran.
 */
public int correct=0,attended=0;
/**
 * The tap handler overwrites the starting value of 10 with the tapped exam's total before
 * showAttemptDetails runs, and show_result_summary reads this field both for its totals and for
 * the medal check.
 */
public int num_of_qns = 10;
public AdView mAdView;
/**
 * Only showAttemptDetails sets this to 1, and only the back callback resets it to 0.
 */
public int q_showing = 0; // 0= list of exams ||| 1= questions

@Override
public void attachBaseContext(Context newBase) {
	// Runs before the activity has its own context, so the language is read straight from the
	// preferences file, defaulting to "en", and the base context is wrapped so that resources
	// resolve in that locale.
	SharedPreferences sharedPreferences = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
	String language  = sharedPreferences.getString("language", "en");
	super.attachBaseContext(static_methods.createLocaleContext(newBase, language));



}
@Override
public void onCreate(Bundle savedInstanceState) {
	static_methods.createLocaleContext(this,static_methods.getPref(this,"language","en").toLowerCase());
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_quiz_history);

	if(getSupportActionBar()!=null)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
	}
	ct=this;
	activity=this;
	// This copy defaults to "ML" and is not lowercased; it is the value placed in the WhatsApp
	// report texts.
	language=static_methods.getPref(this,"language","ML");
	setTitle(R.string.quiz);
	pull_to_refresh =(SwipeRefreshLayout)findViewById(R.id.swiper_quiz);
	myDb = new DatabaseHelper(this);
	list = (ListView) findViewById(R.id.exam_listView);
	ll=(LinearLayout)findViewById(R.id.ll_multi_task);
	tv_title=(TextView)findViewById(R.id.tv_title);
	tv_score=(TextView)findViewById(R.id.tv_score);

	
	mAdView = (AdView) findViewById(R.id.bannerAd_eleven);
	// The first load runs here, and the refresh listener below runs loadItem again on every pull.
	loadItem();
	pull_to_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
        public void onRefresh() {
          loadItem();
          }
        });

	//add a banner
	AdRequest adRequest = new AdRequest.Builder()
		.build();

	mAdView.loadAd(adRequest);
	mAdView.setVisibility(View.VISIBLE);

	// When the banner is closed, a fresh request is made so the slot keeps showing an ad.
	mAdView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
          mAdView.loadAd(new AdRequest.Builder().build());
      }
    });


	OnBackPressedCallback callback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {
        // In review mode, back hides the question views and the summary labels, shows the list
        // again and turns swipe-to-refresh back on (the tap handler turned it off), without
        // leaving the activity.
        if (q_showing == 1) {
            ll.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            tv_score.setVisibility(View.GONE);
            pull_to_refresh.setEnabled(true);
            q_showing = 0;
        } else {
			// The callback disables itself first so that the dispatcher call that follows skips it
			// and falls through to the default handling, which leaves the activity; left enabled,
			// it would be called again.
			setEnabled(false);
			
			getOnBackPressedDispatcher().onBackPressed();
        }
    }
};

// Registering with the activity as lifecycle owner ties the callback to this activity's lifecycle.
getOnBackPressedDispatcher().addCallback(this, callback);
	
	
	
	}

	public final void loadItem()
	{
		// Stops the refresh spinner first, because both the first load and later pulls come
		// through here.
		if(pull_to_refresh.isRefreshing())pull_to_refresh.setRefreshing(false);

		tv_title.setVisibility(View.GONE);
		tv_score.setVisibility(View.GONE);


		list.setVisibility(View.VISIBLE);
		// A new list on each call keeps repeated refreshes from adding the same exams twice.
		arrayList = new ArrayList<QuizHistoryItem>();
		arrayList.clear();
		// Each row gives the exam name in column 0 and its total question count in column 1.
		Cursor rt = myDb.queryRecentExams();
		QuizHistoryItem item;
		if (rt.moveToFirst()) {
			 do {
                String exam_name = rt.getString(0);
				String total_exams = rt.getString(1);

				Cursor countAttended = myDb.queryExamHistory(exam_name);
				// The number of attempted questions is the number of rows that exam's history
				// query returns.
				int num_of_attended = countAttended.getCount();

				// The loop leaves the last row's integer in the shared correct field; for a
				// single-row sum of 7, the item below gets a score of 7.
				Cursor countCorrect = myDb.sumExamScore(exam_name);
				if (countCorrect.moveToFirst()) {
					do {
						correct = countCorrect.getInt(0);

					} while (countCorrect.moveToNext());

				}
				countCorrect.close();
				item = new QuizHistoryItem(
					exam_name,
					total_exams,
					correct,
					num_of_attended
				);
				arrayList.add(item);


                
            } while (rt.moveToNext()); 

			

		}
		rt.close();
		// With no exams, a toast is shown and back is pressed; q_showing is still 0 on that path,
		// so the back callback leaves the activity.
		if(arrayList.isEmpty())
		{
			Toast.makeText(this, getResources().getString(R.string.not_participated_yet), Toast.LENGTH_SHORT).show();
			getOnBackPressedDispatcher().onBackPressed();


			if(pull_to_refresh.isRefreshing())pull_to_refresh.setRefreshing(false);

		}
		else
			{
				adapter= new QuizHistoryAdapter(this, arrayList);
				list.setAdapter(adapter);
			}
		// The listener is set on every load, including the empty case, so each refresh replaces
		// the previous one.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick (AdapterView listView, View view1, int position, long id){
					
					// Swipe is disabled so that a pull cannot run loadItem over the review screen;
					// the back callback enables it again.
					pull_to_refresh.setEnabled(false);
					QuizHistoryItem item = (QuizHistoryItem) list.getItemAtPosition(position);
					// The total goes into the shared field because show_result_summary reads
					// num_of_qns, not the string passed below.
					num_of_qns =item.getTotal(); 
					showAttemptDetails(String.valueOf(item.getTitle()),String.valueOf(num_of_qns),String.valueOf(item.getScore()));

				}
			});
		}

		/**
		 * total_score and total_qns are only shown in the header label; the question blocks come
		 * from the exam's history rows, and the summary card is built afterwards from fresh
		 * queries.
		 */
		public final void showAttemptDetails(String exam_name,String total_qns,String total_score)
		{
			tv_title.setText(exam_name);
			tv_score.setText("Your Result: "+total_score+"/"+total_qns);
			tv_title.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.VISIBLE);

			// Clears the question blocks left from a previous review before new ones are added.
			ll.removeAllViews();
			JSONArray answer_ids = new JSONArray();
			q_showing=1;
			ll.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			
			ll.setPadding(10, 5, 10, 10);

			// Each history row holds one answered question: id, number, question text, the four
			// option texts, the user's answer, the correct answer and other fields in columns 0 to
			// 13.
			Cursor res = myDb.queryExamHistory(exam_name);
			if(res.getCount() == 0){
				Toast.makeText(this, "Nothing found", Toast.LENGTH_SHORT).show();
			} else {
				if (res.moveToFirst()) {
					do {
						int exam_id = res.getInt(0);
						String qn_number = res.getString(1);
						String total_questions = res.getString(2);
						final int qn_id = res.getInt(3);
						final String qusn_ml = res.getString(4);
						String a = res.getString(5);
						String b = res.getString(6);
						String c = res.getString(7);
						String d = res.getString(8);
						final String his_ans_by_user = res.getString(9);
						final String soln_ans = res.getString(10);
						String qn_framers = res.getString(11);
						String subject = res.getString(12);
						int qn_score = res.getInt(13);
						JSONObject json_qn_ans = new JSONObject();
						try {
							json_qn_ans.put("qn_id", qn_id);
							json_qn_ans.put("his_ans_by_user", his_ans_by_user);
							answer_ids.put(json_qn_ans);
						} catch (JSONException je) {
							je.printStackTrace();
						}

						// Each question gets its own vertical container holding the question text
						// and its radio group, and all of these are stacked in ll.
						LinearLayout ll1 = new LinearLayout(this);
						ll1.setOrientation(LinearLayout.VERTICAL);
						// generateViewId gives each dynamic view an id that does not clash with
						// ids from the layout.
						int id1 = View.generateViewId();
						ll1.setId(id1);
						
						//question txt
						qnTextView=new TextView(this);
						int id2 = View.generateViewId();
						qnTextView.setId(id2);
						qnTextView.setTextColor(Color.BLACK);
						qnTextView.setTypeface(null, Typeface.BOLD);

						//Radiogroup
						multi_group = new RadioGroup(this);
						int id_grp = View.generateViewId();
						multi_group.setId(id_grp);

						//Radios
						rdA = new RadioButton(this);
						rdB = new RadioButton(this);
						rdC = new RadioButton(this);
						rdD = new RadioButton(this);
						
						int id_A = View.generateViewId();
						rdA.setId(id_A);

						int id_B = View.generateViewId();
						rdB.setId(id_B);

						int id_C = View.generateViewId();
						rdC.setId(id_C);

						int id_D = View.generateViewId();
						rdD.setId(id_D);

						multi_group.addView(rdA);
						multi_group.addView(rdB);
						multi_group.addView(rdC);
						multi_group.addView(rdD);
						
						
						// This is a padding of 10 px on every side; option D gets double bottom
						// padding to leave space before the next question.
						int toFill= 10;
						
						qnTextView.setPadding(toFill, toFill, toFill, toFill);
						
						
						
						rdA.setPadding(toFill, toFill, toFill, toFill);
						rdB.setPadding(toFill, toFill, toFill, toFill);
						rdC.setPadding(toFill, toFill, toFill, toFill);
						rdD.setPadding(toFill, toFill, toFill, toFill*2);
						

						qnTextView.setText(qn_number + ". " + qusn_ml);
						rdA.setText("(a) " + a);
						rdB.setText("(b) " + b);
						rdC.setText("(c) " + c);
						rdD.setText("(d) " + d);

						// A long press on a question opens WhatsApp with a report text made of the
						// app name, language, stored version name and the question text. Returning
						// false leaves the long-click event unconsumed.
						qnTextView.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {


									static_methods.openWhatsApp(ct, getResources().getString(R.string.app_name) + " (" + language + ") " + "Ver " + static_methods.getPref(ct, "ver_name", ": NA")
												+ "\n\n" + getString(R.string.report_qn_sub).trim()
												+ "\n\n" + qusn_ml
												+ "\n\n Details: \n");

									
									return false;
								}
							});

						//Check which user has selected

						if (a.equalsIgnoreCase(his_ans_by_user)) {
							rdA.setChecked(true);
							rdB.setEnabled(false);
							rdC.setEnabled(false);
							rdD.setEnabled(false);
						}
						if (b.equalsIgnoreCase(his_ans_by_user)) {
							rdB.setChecked(true);
							rdA.setEnabled(false);
							rdC.setEnabled(false);
							rdD.setEnabled(false);
						}
						if (c.equalsIgnoreCase(his_ans_by_user)) {
							rdC.setChecked(true);
							rdA.setEnabled(false);
							rdB.setEnabled(false);
							rdD.setEnabled(false);
						}
						if (d.equalsIgnoreCase(his_ans_by_user)) {
							rdD.setChecked(true);
							rdA.setEnabled(false);
							rdB.setEnabled(false);
							rdC.setEnabled(false);
						}

						// The correct option is marked in bold green on its own, apart from the
						// selection. A right answer therefore shows as checked and green, while a
						// wrong one shows a checked option next to a separate green option.
						if (a.equalsIgnoreCase(soln_ans)) {
							rdA.setTextColor(Color.parseColor("#228B22"));
							rdA.setTypeface(null, Typeface.BOLD);
						}
						if (b.equalsIgnoreCase(soln_ans)) {
							rdB.setTextColor(Color.parseColor("#228B22"));
							rdB.setTypeface(null, Typeface.BOLD);
						}
						if (c.equalsIgnoreCase(soln_ans)) {
							rdC.setTextColor(Color.parseColor("#228B22"));
							rdC.setTypeface(null, Typeface.BOLD);
						}
						if (d.equalsIgnoreCase(soln_ans)) {
							rdD.setTextColor(Color.parseColor("#228B22"));
							rdD.setTypeface(null, Typeface.BOLD);
						}


						ll1.addView(qnTextView);
						ll1.addView(multi_group); //Have to add a radio-group that holds radio buttons

						ll.addView(ll1);
					} while (res.moveToNext());
					
				}
				res.close();
			}
			// The summary card is added after all question blocks, so it appears at the end of ll;
			// show_result_summary does not read its second argument.
			show_result_summary(exam_name,2);

		}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_prasnothari, menu);

		menu.findItem(R.id.contact_devlp);

		// Hides the history and language-switch entries of the shared menu on this screen.
		MenuItem delete = menu.findItem(R.id.quiz_history);
		delete.setVisible(false);
		MenuItem switch_language = menu.findItem(R.id.switch_language);
		switch_language.setVisible(false);
		

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass handler is called first, and its result is not used to decide the return
		// value.
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){

			case R.id.contact_devlp:
				static_methods.openWhatsApp(ct, getResources().getString(R.string.app_name) + " (" + language + ") " + "Ver " + static_methods.getPref(ct, "ver_name", ": NA"));
				return true;
			

			// After the shared helper clears the history, the activity is closed so that the
			// now-outdated list is not left on screen.
			case R.id.clear_quiz_history:
				ActivityMore.clear_quiz_history(this, myDb, language);
				finish();
				return true;
		}
		return false;
	}

	/**
	 * The Up arrow goes through the same dispatcher, so in review mode it returns to the exam list
	 * just as back does.
	 */
	@Override
	public boolean onSupportNavigateUp()
 {
		getOnBackPressedDispatcher().onBackPressed();

		return true;
	}
	
	/**
	 * Builds the summary card from fresh database counts and the num_of_qns field, then appends it
	 * to ll below the question blocks.
	 */
	public void show_result_summary(String exam_name, int exam_id){
		TextView tv;

		int id1 = View.generateViewId();
		int id2 = View.generateViewId();
		int id3 = View.generateViewId();
		int id4 = View.generateViewId();
		int id5 = View.generateViewId();
		int id6 = View.generateViewId();
		int id7 = View.generateViewId();

		
		// ll1 is a vertical LinearLayout, so its rows appear in the order of the addView calls
		// below.
		LinearLayout ll1 = new LinearLayout(ct);
		ll1.setOrientation(LinearLayout.VERTICAL);
		ll1.setId(id1);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 50); // llp.setMargins(left, top, right, bottom);
		ll1.setPadding(20,5, 10, 5);
		
		// Re-reads the exam's summed score into the shared correct field; as in loadItem, the last
		// row wins.
		Cursor countCorrect = myDb.sumExamScore(exam_name);
		if (countCorrect.moveToFirst()) {
			do {
				correct = countCorrect.getInt(0);

			} while (countCorrect.moveToNext());

		}
		countCorrect.close();

		// attended comes from a separate count query, not from the number of rows that
		// showAttemptDetails displayed.
		Cursor countAttended = myDb.countExamAttended(exam_name);
		if (countAttended.moveToFirst()) {
			do {
				attended = countAttended.getInt(0);


			} while (countAttended.moveToNext()); 

		}
		countAttended.close();

		
		TextView tv_result_title = new TextView(ct);
		tv_result_title.setTextColor(Color.BLACK);
		tv_result_title.setId(id2);
		tv_result_title.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_result_title.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
		tv_result_title.setBackgroundResource(R.color.colordarkkhaki);
		// Only the first line of a multi-line exam name is used in the title.
		tv_result_title.setText(exam_name.split("\n")[0] + "\nResult Summary");
		tv_result_title.setTypeface(tv_result_title.getTypeface(), Typeface.BOLD);
		RelativeLayout.LayoutParams title_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_layoutParams.setMargins(0, 20, 0, 0); // llp.setMargins(left, top, right, bottom);
		tv_result_title.setPadding(0, 10, 0, 10);
		ll1.addView(tv_result_title, title_layoutParams);

		tv = new TextView(ct);
		tv.setTextColor(Color.BLACK);
		tv.setId(id3);
		tv.setGravity(Gravity.LEFT);
		tv.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
		tv.setBackgroundResource(R.color.lightGreen);
		tv.setText("Total questions: "+getString(R.string.tab) + num_of_qns); 
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);
		param.addRule(RelativeLayout.BELOW, tv_result_title.getId());
		tv.setPadding(20,5, 10, 5);
		ll1.addView(tv, param);

		TextView tv1 = new TextView(ct);
		tv1.setTextColor(Color.BLACK);
		tv1.setId(id4);
		tv1.setGravity(Gravity.LEFT);
		tv1.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
		tv1.setBackgroundResource(R.color.BlanchedAlmond);
		tv1.setText("You have attended: " + getString(R.string.tab) + attended); 
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param1.setMargins(0, 0, 0, 0);
		tv1.setPadding(20,5, 10, 5);
		param1.addRule(RelativeLayout.BELOW, tv.getId());
		ll1.addView(tv1, param1);

		//Show correct answers
		TextView tv2 = new TextView(ct);
		tv2.setTextColor(Color.BLACK);
		tv2.setId(id5);
		tv2.setGravity(Gravity.LEFT);
		tv2.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
		tv2.setBackgroundResource(R.color.lightGreen);
		tv2.setText("Correct answers: " + getString(R.string.tab) + correct);
		tv2.setPadding(20,5, 10, 5);

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param2.setMargins(0, 0, 0, 0);
		param2.addRule(RelativeLayout.BELOW, tv1.getId());
		ll1.addView(tv2, param2);


		//Show only wrong answers
		TextView tv3 = new TextView(ct);
		tv3.setTextColor(Color.BLACK);
		tv3.setId(id6);
		tv3.setGravity(Gravity.LEFT);
		tv3.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
		tv3.setBackgroundResource(R.color.BlanchedAlmond);
		// Wrong answers are derived, not stored: with 8 attended and 6 correct, this shows 2.
		tv3.setText("Wrong answers: " + getString(R.string.tab) + (attended - correct));

		tv3.setPadding(20,5, 10, 5);

		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param3.setMargins(0, 0, 0, 0);
		param3.addRule(RelativeLayout.BELOW, tv2.getId());
		ll1.addView(tv3, param3);

		//Show only result Summary
		TextView tv4 = new TextView(ct);
		tv4.setTextColor(Color.BLACK);
		tv4.setId(id7);
		tv4.setGravity(Gravity.CENTER_HORIZONTAL);
		tv4.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
		tv4.setBackgroundResource(R.color.colordarkkhaki);
		tv4.setTypeface(tv4.getTypeface(), Typeface.BOLD);
		// With 6 correct and num_of_qns set to 10 by the tap handler, this reads "Your result:
		// 6/10".
		tv4.setText("Your result: " + correct+"/"+num_of_qns);

		tv4.setPadding(20,5, 10, 5);

		RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param4.setMargins(0, 0, 0, 40);

		param4.addRule(RelativeLayout.BELOW, tv1.getId());
		ll1.addView(tv4, param4);

		//Medal
		if(correct == num_of_qns){
			ImageView  imgv_medal = new ImageView(ct);
			LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			img_param.gravity =  Gravity.CENTER;
			imgv_medal.setBackgroundResource(R.drawable.ic_medal);
			imgv_medal.setScaleType(ImageView.ScaleType.CENTER);
			imgv_medal.setPadding(0, 20, 0, 20);
			imgv_medal.setMaxHeight(600);
			imgv_medal.setMinimumHeight(400);
			imgv_medal.setMinimumWidth(400); 
			ll1.addView(imgv_medal, img_param);

			//Congrats Text
			TextView congrats_text = new TextView(ct);
			congrats_text.setTextColor(Color.GREEN);
			congrats_text.setGravity(Gravity.CENTER);
			congrats_text.setTextAppearance(ct, android.R.style.TextAppearance_DeviceDefault_Medium);


			RelativeLayout.LayoutParams congrats_text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			congrats_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			congrats_text.setText(getResources().getString(R.string.congarts_msg));
			congrats_text.setBackgroundColor(getResources().getColor(R.color.Aquamarine));
			congrats_text.setTextColor(getResources().getColor(R.color.Green));
			congrats_text_params.setMargins(0, 20, 0, 0);
			ll1.addView(congrats_text, congrats_text_params);
		}

		// The finished card is attached to ll with margins of 20 px on the sides and top and 50 px
		// at the bottom.
		ll.addView(ll1, layoutParams);

	}
	
	}
