/*
 * Runs a timed mental-arithmetic drill: it loads rows of numbers for the stored level, flashes one
 * operand at a time in the `numbers` view, then asks for the total. The player types the total on
 * a digit keypad. After the 300 ms data load, the Start button calls `_gen`, which shows the first
 * operand and schedules `tickTask` on the shared `_timer` to show the rest at the difficulty
 * interval. When the operands run out, `delayTask` shows the prompt. Every keypress calls
 * `_istrue`, which compares the typed digits with `sum` and opens the win or lose dialog. The
 * dialog's buttons either start the next round through `_gen` or leave the screen.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game state is read and written only on the main thread: timer tasks run on `_timer`'s background
 * thread and touch views or fields only through `runOnUiThread`.
 */
public class TrianerActivity extends AppCompatActivity {
	
	/**
	 * This single Timer runs both the repeating operand task and the one-shot delay tasks, so
	 * their callbacks execute in order on one background thread.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout bointslinear;
	private LinearLayout linear25;
	private LinearLayout challenge_badge;
	/**
	 * Holds the session score as plain digits, because `_istrue` parses this text back into a
	 * number to increment it.
	 */
	private TextView points;
	private TextView text;
	private TextView tv_arena_title;
	private LinearLayout linear3;
	/**
	 * Shows the operand currently being flashed, and later the prompt string, during a round.
	 */
	private TextView numbers;
	private LinearLayout answer_box;
	private ImageView imageview3;
	/**
	 * Accumulates the player's answer one digit at a time; its text is parsed as a number on every
	 * keypress.
	 */
	private TextView edit;
	private LinearLayout linear;
	private LinearLayout linear13;
	private LinearLayout linear18;
	private LinearLayout linear23;
	private LinearLayout btn1;
	private LinearLayout btn2;
	private LinearLayout btn3;
	private LinearLayout delete;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private ImageView imageview2;
	private LinearLayout btn4;
	private LinearLayout btn5;
	private LinearLayout btn6;
	private LinearLayout del;
	private TextView textview6;
	private TextView textview7;
	private TextView textview8;
	private TextView textview14;
	private LinearLayout btn7;
	private LinearLayout btn8;
	private LinearLayout btn9;
	private LinearLayout btn0;
	private TextView textview10;
	private TextView textview11;
	private TextView textview12;
	private TextView textview15;
	private LinearLayout start;
	private TextView textview19;
	
	private Vibrator vibrator;
	/**
	 * Supplies the difficulty `type`, which selects the tick interval, and the `level` whose rows
	 * are loaded.
	 */
	private SharedPreferences jumper;
	private SharedPreferences settings;
	/**
	 * Holds the persistent `points`, `coins` and `mainpoints` totals, which are stored as numeric
	 * strings.
	 */
	private SharedPreferences user;
	
	/**
	 * Row of `fullData` currently in play. It is stored as a double and cast to int at every
	 * lookup.
	 */
	private double index = 0;
	/**
	 * Interval in milliseconds between operands, and also the pause before the prompt appears.
	 */
	private double interval = 0;
	private HashMap<String, Object> add = new HashMap<>();
	/**
	 * Expected answer of the current row, read from its `result` entry. It stays 0 until the first
	 * `_gen` call.
	 */
	private double sum = 0;
	/**
	 * Number of ticks already shown in this round. The map key of the next operand is
	 * `currentNumber + 2`, because key `1` is shown directly by `_gen`.
	 */
	private double currentNumber = 0;
	private String jsons = "";
	/**
	 * SoundPool ids are kept as doubles here and cast back to int for each `play` or `stop` call.
	 */
	private double soundID = 0;
	private double soundID2 = 0;
	/**
	 * Stream of the last success sound. It is kept so that either button of the win dialog can cut
	 * the sound short.
	 */
	private double streamID = 0;
	/**
	 * Rows loaded from `DBHelper`. Each row is a map with consecutive numeric string keys `1`,
	 * `2`, … holding operands, plus a `result` key holding the answer.
	 */
	private ArrayList<HashMap<String, Object>> fullData = new ArrayList<>();
	private SoundPool sound;
	private MediaPlayer media;
	private MediaPlayer suc;
	
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// Views and preferences must be bound by `initialize` before `initializeLogic` runs,
		// because the latter reads `jumper` and schedules work that uses the views.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.trianer);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		linear4 = findViewById(R.id.linear4);
		linear5 = findViewById(R.id.linear5);
		bointslinear = findViewById(R.id.bointslinear);
		linear25 = findViewById(R.id.linear25);
		challenge_badge = findViewById(R.id.challenge_badge);
		points = findViewById(R.id.points);
		text = findViewById(R.id.text);
		tv_arena_title = findViewById(R.id.tv_arena_title);
		linear3 = findViewById(R.id.linear3);
		numbers = findViewById(R.id.numbers);
		answer_box = findViewById(R.id.answer_box);
		imageview3 = findViewById(R.id.imageview3);
		edit = findViewById(R.id.edit);
		linear = findViewById(R.id.linear);
		linear13 = findViewById(R.id.linear13);
		linear18 = findViewById(R.id.linear18);
		linear23 = findViewById(R.id.linear23);
		btn1 = findViewById(R.id.btn1);
		btn2 = findViewById(R.id.btn2);
		btn3 = findViewById(R.id.btn3);
		delete = findViewById(R.id.delete);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		textview4 = findViewById(R.id.textview4);
		imageview2 = findViewById(R.id.imageview2);
		btn4 = findViewById(R.id.btn4);
		btn5 = findViewById(R.id.btn5);
		btn6 = findViewById(R.id.btn6);
		del = findViewById(R.id.del);
		textview6 = findViewById(R.id.textview6);
		textview7 = findViewById(R.id.textview7);
		textview8 = findViewById(R.id.textview8);
		textview14 = findViewById(R.id.textview14);
		btn7 = findViewById(R.id.btn7);
		btn8 = findViewById(R.id.btn8);
		btn9 = findViewById(R.id.btn9);
		btn0 = findViewById(R.id.btn0);
		textview10 = findViewById(R.id.textview10);
		textview11 = findViewById(R.id.textview11);
		textview12 = findViewById(R.id.textview12);
		textview15 = findViewById(R.id.textview15);
		start = findViewById(R.id.start);
		textview19 = findViewById(R.id.textview19);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		
		// Every digit button follows the same pattern: it appends its digit, then calls `_istrue`
		// at once. The answer is therefore judged on each keystroke, not on a submit action.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn1);
				edit.setText(edit.getText().toString().concat("1"));
				_istrue();
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn2);
				edit.setText(edit.getText().toString().concat("2"));
				_istrue();
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn3);
				edit.setText(edit.getText().toString().concat("3"));
				_istrue();
			}
		});
		
		// Erasing does not call `_istrue`, so removing a digit can never trigger a win or a loss.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				edit.setText(_eraser(edit.getText().toString()));
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn4);
				edit.setText(edit.getText().toString().concat("4"));
				_istrue();
			}
		});
		
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn5);
				edit.setText(edit.getText().toString().concat("5"));
				_istrue();
			}
		});
		
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn6);
				edit.setText(edit.getText().toString().concat("6"));
				_istrue();
			}
		});
		
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn7);
				edit.setText(edit.getText().toString().concat("7"));
				_istrue();
			}
		});
		
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn8);
				edit.setText(edit.getText().toString().concat("8"));
				_istrue();
			}
		});
		
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn9);
				edit.setText(edit.getText().toString().concat("9"));
				_istrue();
			}
		});
		
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(btn0);
				edit.setText(edit.getText().toString().concat("0"));
				_istrue();
			}
		});
		
		// Start is disabled for the whole round so that a second `_gen` cannot overwrite
		// `tickTask` while the first task is still running. The prompt callback in `_gen`
		// re-enables it.
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				start.setEnabled(false);
				_clickAnimation(start);
				_gen(0);
			}
		});
	}
	
	private void initializeLogic() {
		// Allows at most two simultaneous streams, one for the counter tick and one for success.
		// The `load` calls return ids immediately, while the audio decodes in the background.
		sound = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundID = sound.load(getApplicationContext(), R.raw.counter, 1);
		soundID2 = sound.load(getApplicationContext(), R.raw.success, 2);
		// Picks the flash interval from the stored difficulty: `hard` gives 870 ms, `easy` gives
		// 1700 ms, and any other value, including a missing one, gives 1000 ms.
		if (jumper.getString("type", "").equals("hard")) {
			interval = 870;
		}
		else {
			if (jumper.getString("type", "").equals("easy")) {
				interval = 1700;
			}
			else {
				interval = 1000;
			}
		}
		// The database read is deferred 300 ms on the main looper. `_gen` indexes `fullData`
		// directly, so a round can only work after this runnable has filled it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				DBHelper db = new DBHelper(TrianerActivity.this);
				// `level` must hold a numeric string, because an absent key yields "" and
				// `parseDouble` then throws a NumberFormatException.
				fullData = db.getLevelData((int)Double.parseDouble(jumper.getString("level", "")), 200);
				// The first row is chosen as soon as the data arrives, so the Start button always
				// plays a preselected row.
				index = _getNextrandom();
			}
		}, 300);
	}
	
	@Override
	public void onStart() {
		// Runs each time the screen becomes visible, so the backgrounds and fonts below are
		// rebuilt on every return to this activity.
		super.onStart();
		
		// INVISIBLE hides the second erase key but still reserves its space, so the keypad grid
		// keeps its shape.
		del.setVisibility(View.INVISIBLE);
		
		// Sizes are given in dp and multiplied by the screen density. For example, at density 2.0
		// a 16 dp corner radius becomes 32 px.
		final float dp = getResources().getDisplayMetrics().density;
		final int cWhite = 0xFFFFFFFF;

		// Top points bar: amber to orange gradient
		GradientDrawable topBarBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFF59E0B, 0xFFEA580C});
		topBarBg.setCornerRadius(16 * dp);
		bointslinear.setBackground(topBarBg);
		bointslinear.setElevation(4 * dp);

		// Challenge Badge
		GradientDrawable badgeBg = new GradientDrawable();
		badgeBg.setColor(cWhite);
		badgeBg.setCornerRadius(16 * dp);
		challenge_badge.setBackground(badgeBg);
		challenge_badge.setElevation(3 * dp);

		// Main Card (linear4) - white with a thin grey stroke
		GradientDrawable cardBg = new GradientDrawable();
		cardBg.setColor(cWhite);
		cardBg.setCornerRadius(26 * dp);
		cardBg.setStroke((int)(1.5f*dp), 0xFFE2E8F0);
		linear4.setBackground(cardBg);
		linear4.setElevation(8 * dp);

		// Answer Box
		GradientDrawable abBg = new GradientDrawable();
		abBg.setColor(0xFFEFF6FF);
		abBg.setCornerRadius(16 * dp);
		abBg.setStroke((int)(1.5f*dp), 0xFF93C5FD);
		answer_box.setBackground(abBg);

		// Keypad container (linear5)
		GradientDrawable eqBg = new GradientDrawable();
		eqBg.setColor(0xFFE2E8F0);
		eqBg.setCornerRadius(24 * dp);
		linear5.setBackground(eqBg);

		// Number buttons
		LinearLayout[] numBtns = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
		for (LinearLayout btn : numBtns) {
			GradientDrawable btnBg = new GradientDrawable();
			btnBg.setColor(cWhite);
			btnBg.setCornerRadius(14 * dp);
			btn.setBackground(btnBg);
			btn.setElevation(3 * dp);
		}

		// Delete buttons
		GradientDrawable deleteBtnBg = new GradientDrawable();
		deleteBtnBg.setColor(0xFFFFE4E6);
		deleteBtnBg.setCornerRadius(14 * dp);
		delete.setBackground(deleteBtnBg);
		delete.setElevation(3 * dp);

		GradientDrawable delBtnBg = new GradientDrawable();
		delBtnBg.setColor(0xFFDBEAFE);
		delBtnBg.setCornerRadius(14 * dp);
		del.setBackground(delBtnBg);
		del.setElevation(3 * dp);

		// Start Button (green gradient)
		GradientDrawable startBtnBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF10B981, 0xFF059669});
		startBtnBg.setCornerRadius(16 * dp);
		start.setBackground(startBtnBg);
		start.setElevation(5 * dp);
		
		getWindow().setStatusBarColor(0xFFF4F7FE);
		// The light-status-bar flag switches the status bar icons to dark, so they stay visible
		// against the pale bar color set above.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		// The digit font is chosen from the stored `language`: `ar` selects `fonts/num.ttf`, and
		// every other value, including empty, selects `fonts/en_num.ttf`. The choice is applied to
		// the keypad labels, score, answer and operand views.
		if (settings.getString("language", "").equals("ar")) {
			textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			textview15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			points.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			edit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
			numbers.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/num.ttf"), Typeface.NORMAL);
		}
		else {
			textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			textview15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			points.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			edit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
			numbers.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/en_num.ttf"), Typeface.NORMAL);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Both pending tasks are cancelled before `finish`, so no queued tick or prompt runs
		// against a finishing screen.
		if (tickTask != null) {
			tickTask.cancel(); tickTask = null;
		}
		if (delayTask != null) {
			delayTask.cancel(); delayTask = null;
		}
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
		sound.release();
		// Drops the loaded rows, after which `fullData` is null.
		if (fullData != null) { fullData.clear(); fullData = null; }
	}
	
	/**
	 * These hold the latest repeating operand task and the latest one-shot delay task, so that
	 * `onBackPressed` can cancel them.
	 */
	private TimerTask tickTask;
	private TimerTask delayTask;
	/**
	 * Starts one round on row `index`. It resets `sum` and `currentNumber`, shows operand `1`
	 * immediately with a tick sound, then lets `tickTask` show one further operand every `interval`
	 * ms. For example, a row {1:5, 2:3, 3:-2} on hard shows 5 at 0 ms, 3 at 870 ms and -2 at 1740
	 * ms. The prompt appears at 2610 ms.
	 */
	public void _gen(final double __a) {
		sum = 0;
		currentNumber = 0;
		sound.play((int)soundID, 1, 1, 1, 0, 1);
		numbers.setText(fullData.get((int)index).get("1").toString());
		// The answer is fixed here, before any operand ticks, so a keypress during the flashing is
		// already checked against the correct total.
		sum = Double.parseDouble(fullData.get((int)index).get("result").toString());
		tickTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						numbers.setText("");
						sound.play((int)soundID, 1, 1, 1, 0, 1);
						// On the first tick `currentNumber` is 0, so the key shown is `2`; each
						// later tick moves one key further.
						numbers.setText(fullData.get((int)index).get(String.valueOf((long)(currentNumber + 2))).toString());
						// The round ends when the next key is missing or its value is 0. Both
						// cases stop the repeating task and schedule the prompt. With the example
						// row, the tick that shows key `3` finds no key `4` and ends the round.
						if (!fullData.get((int)index).containsKey(String.valueOf((long)(currentNumber + 3)))) {
							tickTask.cancel();
							delayTask = new TimerTask() { 
							@Override 
							public void run() { 
							runOnUiThread(new Runnable() { 
							@Override 
							public void run() { 
							numbers.setText("يساوي؟"); 
							start.setEnabled(true); 
							} 
							}); 
							} 
							}; 
							// The prompt is delayed by one more interval, so the last operand
							// stays on screen as long as the others did.
							_timer.schedule(delayTask, (int)(interval)); 
						} 
						else {
							if (Double.parseDouble(fullData.get((int)index).get(String.valueOf((long)(currentNumber + 3))).toString()) == 0) {
								tickTask.cancel();
								delayTask = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												numbers.setText("يساوي؟");
												start.setEnabled(true);
											}
										});
									}
								};
								_timer.schedule(delayTask, (int)(interval));
							}
						}
						// The counter is incremented even on the final tick, after the end check
						// has already used the old value.
						currentNumber += 1;
					}
				});
			}
		};
		// The first repetition waits one interval, because operand `1` was already shown
		// synchronously above.
		_timer.scheduleAtFixedRate(tickTask, (int)(interval), (int)(interval));
	}
	
	
	/**
	 * Called after every digit. An exact match with `sum` wins: it preselects the next row, plays
	 * the success sound, opens the win dialog and adds 1 to the on-screen score. Otherwise, once
	 * the typed text is at least as long as the answer's digits, it counts as a loss. For example,
	 * with `sum` 57, typing "5" does nothing, while "58" vibrates and opens the lose dialog.
	 * Digits typed before the first Start are dropped, as no row has been dealt yet. A win or a
	 * loss stops the round's flashing and its pending prompt.
	 */
	public void _istrue() {
		if (tickTask == null) {
			edit.setText("");
			return;
		}
		if (Double.parseDouble(edit.getText().toString()) == sum) {
			tickTask.cancel();
			if (delayTask != null) {
				delayTask.cancel();
			}
			// The next row is chosen before the dialog appears, so the dialog's `aga` button
			// replays a new problem rather than the one just solved.
			index = _getNextrandom();
			streamID = sound.play((int)soundID2, 1, 1, 1, 0, 1);
			_winerdialog();
			start.setEnabled(false);
			_clickAnimation(bointslinear);
			// The on-screen score rises by 1, while `_savepoints` adds 2 to each stored total.
			points.setText(String.valueOf((long)(Double.parseDouble(points.getText().toString()) + 1)));
		}
		else {
			// The non-short-circuit `|` of the equal-length and longer-length tests amounts to
			// "length at least the length of the answer's digits".
			if ((edit.getText().toString().length() == String.valueOf((long)(sum)).length())|(edit.getText().toString().length() > String.valueOf((long)(sum)).length())) {
				tickTask.cancel();
				if (delayTask != null) {
					delayTask.cancel();
				}
				vibrator.vibrate(300);
				start.setEnabled(false);
				_losedialog();
			}
		}
	}
	
	
	/**
	 * Pops a view from 90% to full size over 300 ms, pivoting at its horizontal center and at 70%
	 * of its height. `setFillAfter` keeps the view at full size once the animation ends.
	 */
	public void _clickAnimation(final View _view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(
		0.9f, 1f,
		0.9f, 1f,
		Animation.RELATIVE_TO_SELF, 0.5f,
		Animation.RELATIVE_TO_SELF, 0.7f
		);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		_view.startAnimation(scaleAnimation);
	}
	
	/**
	 * Removes the last character. Null or empty input is returned unchanged, and "123" becomes
	 * "12".
	 */
	public String _eraser(final String _str) {
		String n = _str;
		if ((n != null) && (n.length() > 0)) {
			n = n.substring(0, n.length() - 1);
		}
		return n;
	}
	
	
	public void _winerdialog() {
		// The stored totals are saved before the dialog is built, so the reward is kept whichever
		// button the player presses.
		_savepoints();
		AlertDialog d = new AlertDialog.Builder(this).create();
		final View dv = getLayoutInflater().inflate(R.layout.qudialog, null);
		d.setView(dv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog is not cancelable, so it closes only through one of its two buttons.
		d.setCancelable(false);
		
		LinearLayout linear1 = dv.findViewById(R.id.linear1);
		LinearLayout back = dv.findViewById(R.id.back);
		LinearLayout aga = dv.findViewById(R.id.aga);
		TextView textview1 = dv.findViewById(R.id.textview1);
		TextView text = dv.findViewById(R.id.text);
		TextView textview2 = dv.findViewById(R.id.textview2);
		TextView coins = dv.findViewById(R.id.coins);
		// The displayed reward matches the 2 added to each total in `_savepoints`.
		coins.setText("2");
		
		// Continues playing. It clears both displays, stops the success sound, and schedules
		// `_gen` 700 ms later on the main thread with the row already chosen in `_istrue`.
		aga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				numbers.setText("");
				edit.setText("");
				sound.stop((int)streamID);
				delayTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_gen(0);
							}
						});
					}
				};
				_timer.schedule(delayTask, 700);
				d.dismiss();
			}
		});
		
		// Leaves the drill. The clear-task plus new-task flags make `StartActivity` the only
		// activity in a fresh task, and `finish` ends this screen.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sound.stop((int)streamID);
				intent.setClass(getApplicationContext(), StartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		
		final float dp = getResources().getDisplayMetrics().density;
		
		// Dialog background (linear1) - white with a thin grey stroke
		GradientDrawable dialogBg = new GradientDrawable();
		dialogBg.setColor(0xFFFFFFFF);
		dialogBg.setCornerRadius(26*dp);
		dialogBg.setStroke((int)(1.5f*dp), 0xFFE2E8F0);
		linear1.setBackground(dialogBg);
		linear1.setElevation(12 * dp);

		// Header area (linear4)
		GradientDrawable headerBg = new GradientDrawable();
		headerBg.setColor(0xFFFFFBEB);
		headerBg.setCornerRadius(32 * dp);
		dv.findViewById(R.id.linear4).setBackground(headerBg);

		// linear8
		View linear8 = dv.findViewById(R.id.linear8);
		if (linear8 != null) {
			GradientDrawable cardBg = new GradientDrawable();
			cardBg.setColor(0xFFFEF3C7);
			cardBg.setCornerRadius(16 * dp);
			cardBg.setStroke((int)(1*dp), 0xFFFDE68A);
			linear8.setBackground(cardBg);
		}

		// back button (main action) - blue gradient
		GradientDrawable backBtn = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF3B82F6, 0xFF4F46E5});
		backBtn.setCornerRadius(16 * dp);
		back.setBackground(backBtn);
		back.setElevation(4 * dp);
		((TextView)dv.findViewById(R.id.text)).setTextColor(0xFFFFFFFF);

		// aga button (secondary action) - light green
		LinearLayout agaBtn = dv.findViewById(R.id.aga);
		if (agaBtn != null) {
			agaBtn.setVisibility(View.VISIBLE);
			GradientDrawable agaBg = new GradientDrawable();
			agaBg.setColor(0xFFECFDF5);
			agaBg.setCornerRadius(16 * dp);
			agaBg.setStroke((int)(1.5f*dp), 0xFFA7F3D0);
			agaBtn.setBackground(agaBg);
			TextView agaTxt = dv.findViewById(R.id.textview2);
			if (agaTxt != null) agaTxt.setTextColor(0xFF059669);
		}

		// Title
		textview1.setTextColor(0xFF0F172A);

		// Plays the `1st.json` Lottie asset from the app assets in the dialog header.
		LottieAnimationView anima = dv.findViewById(R.id.lottie1);
		anima.setAnimation("1st.json");
		anima.playAnimation();
		d.show();
	}
	
	
	/**
	 * Builds the same dialog layout as the win case, but with a failure message and animation. It
	 * adds no reward. Because `index` is unchanged after a loss, the `aga` button replays the same
	 * row after 700 ms.
	 */
	public void _losedialog() {
		AlertDialog d = new AlertDialog.Builder(this).create();
		final View dv = getLayoutInflater().inflate(R.layout.qudialog, null);
		d.setView(dv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(false);
		
		LinearLayout linear1 = dv.findViewById(R.id.linear1);
		LinearLayout back = dv.findViewById(R.id.back);
		LinearLayout aga = dv.findViewById(R.id.aga);
		TextView textview1 = dv.findViewById(R.id.textview1);
		TextView text = dv.findViewById(R.id.text);
		TextView textview2 = dv.findViewById(R.id.textview2);
		
		aga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				numbers.setText("");
				edit.setText("");
				delayTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_gen(0);
							}
						});
					}
				};
				_timer.schedule(delayTask, 700);
				d.dismiss();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// This button clears the displays, enables Start again (`_istrue` disabled it) and
				// closes the dialog; it schedules no new round.
				start.setEnabled(true);
				numbers.setText("");
				edit.setText("");
				d.dismiss();
			}
		});
		
		// ===== Lottie animation =====
		LottieAnimationView anima = dv.findViewById(R.id.lottie1);
		
		final float dp = getResources().getDisplayMetrics().density;
		
		// Dialog background (linear1) - white with a thin grey stroke
		GradientDrawable dialogBg = new GradientDrawable();
		dialogBg.setColor(0xFFFFFFFF);
		dialogBg.setCornerRadius(26*dp);
		dialogBg.setStroke((int)(1.5f*dp), 0xFFE2E8F0);
		linear1.setBackground(dialogBg);
		linear1.setElevation(12 * dp);

		// Header area (linear4)
		GradientDrawable headerBg = new GradientDrawable();
		headerBg.setColor(0xFFFFFBEB);
		headerBg.setCornerRadius(32 * dp);
		dv.findViewById(R.id.linear4).setBackground(headerBg);

		// linear8
		View linear8 = dv.findViewById(R.id.linear8);
		if (linear8 != null) {
			GradientDrawable cardBg = new GradientDrawable();
			cardBg.setColor(0xFFFEF3C7);
			cardBg.setCornerRadius(16 * dp);
			cardBg.setStroke((int)(1*dp), 0xFFFDE68A);
			linear8.setBackground(cardBg);
		}

		// back button (main action) - blue gradient
		GradientDrawable backBtn = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF3B82F6, 0xFF4F46E5});
		backBtn.setCornerRadius(16 * dp);
		back.setBackground(backBtn);
		back.setElevation(4 * dp);
		((TextView)dv.findViewById(R.id.text)).setTextColor(0xFFFFFFFF);

		// aga button (secondary action) - light green
		LinearLayout agaBtn = dv.findViewById(R.id.aga);
		if (agaBtn != null) {
			agaBtn.setVisibility(View.VISIBLE);
			GradientDrawable agaBg = new GradientDrawable();
			agaBg.setColor(0xFFECFDF5);
			agaBg.setCornerRadius(16 * dp);
			agaBg.setStroke((int)(1.5f*dp), 0xFFA7F3D0);
			agaBtn.setBackground(agaBg);
			TextView agaTxt = dv.findViewById(R.id.textview2);
			if (agaTxt != null) agaTxt.setTextColor(0xFF059669);
		}

		// Title
		textview1.setTextColor(0xFF0F172A);

		// This failure text replaces the layout's default title, which the win dialog keeps.
		textview1.setText("لا حاول تحسب مرة ثانية ☺️");
		anima.setAnimation("false.json");
		anima.playAnimation();
		d.show();
	}
	
	
	/**
	 * The list is local and new on each call, so it is always empty at the check and is always
	 * rebuilt. It holds indices 0 through size-1, shuffled, and the first is returned. With 200
	 * rows the result is a random index from 0 to 199. Calls are independent, so a row can repeat.
	 */
	public double _getNextrandom() {
		ArrayList<Double> rowIndices = new ArrayList<>();
		if (rowIndices.isEmpty()) {
			rowIndices.clear();
			for(int i = 0; i < fullData.size(); i++) {
				rowIndices.add((double)(i));
			}
			Collections.shuffle(rowIndices);
		}
		return rowIndices.remove(0);
	}
	
	
	public void _savepoints() {
		// Each total is read, incremented by 2 and committed synchronously in its own edit. The
		// home screen seeds all three keys with "0", so they always hold numeric strings.
		user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "")) + 2))).commit();
		user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "")) + 2))).commit();
		user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", "")) + 2))).commit();
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Returns the view's left edge in window coordinates, taken from the first slot of
		// `getLocationInWindow`.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		// Returns the view's top edge in window coordinates, taken from the second slot of
		// `getLocationInWindow`.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Width of the display in pixels, as reported by the current resources.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		// Height of the display in pixels, as reported by the current resources.
		return getResources().getDisplayMetrics().heightPixels;
	}
}
