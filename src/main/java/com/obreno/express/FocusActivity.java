/*
 * Runs a reaction game on a 3x3 grid of TextViews. Each round fills the nine cells with random
 * digits and puts an "O" in one random cell, and the player must tap it before a three-second
 * countdown ends. onCreate styles the views and shows a start dialog, whose button deals a board
 * through _newGame and schedules a one-second TimerTask that counts the sec view down. Taps go
 * through _click: hitting the O raises the stored level by one and deals a new board, any other
 * cell lowers it by one, and a countdown reaching zero calls _lose, which lowers it by four and
 * offers a restart. The level is kept as a string under "puzzle" in the "focusGame" preferences,
 * and every change reads, parses and rewrites it before _refresh copies it into levl.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FocusActivity extends AppCompatActivity {
	
	/**
	 * One Timer serves every countdown; each start or restart schedules a new TimerTask on it, so
	 * the per-second ticks run on this Timer's background thread.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout lineart;
	private LinearLayout linear1;
	private LinearLayout level_pill;
	private TextView textview1;
	private LinearLayout game_icon_box;
	private TextView levl;
	private TextView tv_lvl_label;
	private ImageView imageview2;
	private LinearLayout linear3;
	private TextView tv_hint_zero;
	private LinearLayout board_center_wrap;
	private ImageView imageview1;
	private TextView sec;
	private TextView textview4;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private TextView text9;
	
	private SharedPreferences data;
	private Vibrator v;
	/**
	 * The countdown task that is currently running; it is replaced each time a dialog button
	 * starts a round, and onBackPressed cancels it.
	 */
	private TimerTask mrtim;
	
	/**
	 * Cell number from 1 to 9 that received the "O" in the latest _newGame, kept as a double.
	 */
	private double random = 0;
	/**
	 * SoundPool sound ID returned by load, stored as a double and cast back to int when played.
	 */
	private double pointsound = 0;
	
	private SoundPool sound;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.focus);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		lineart = findViewById(R.id.lineart);
		linear1 = findViewById(R.id.linear1);
		level_pill = findViewById(R.id.level_pill);
		textview1 = findViewById(R.id.textview1);
		game_icon_box = findViewById(R.id.game_icon_box);
		levl = findViewById(R.id.levl);
		tv_lvl_label = findViewById(R.id.tv_lvl_label);
		imageview2 = findViewById(R.id.imageview2);
		linear3 = findViewById(R.id.linear3);
		tv_hint_zero = findViewById(R.id.tv_hint_zero);
		board_center_wrap = findViewById(R.id.board_center_wrap);
		imageview1 = findViewById(R.id.imageview1);
		sec = findViewById(R.id.sec);
		textview4 = findViewById(R.id.textview4);
		linear4 = findViewById(R.id.linear4);
		linear5 = findViewById(R.id.linear5);
		linear6 = findViewById(R.id.linear6);
		linear7 = findViewById(R.id.linear7);
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		text3 = findViewById(R.id.text3);
		text4 = findViewById(R.id.text4);
		text5 = findViewById(R.id.text5);
		text6 = findViewById(R.id.text6);
		text7 = findViewById(R.id.text7);
		text8 = findViewById(R.id.text8);
		text9 = findViewById(R.id.text9);
		// Preference file holding the string keys "puzzle" (current level) and "coin"; onResume
		// seeds both when they are empty.
		data = getSharedPreferences("focusGame", Activity.MODE_PRIVATE);
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// All nine cells share one handler pattern: _click scores the tap from the cell's text,
		// then _clickAnimation gives visual feedback whichever way the tap was scored.
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text1);
				_clickAnimation(text1);
			}
		});
		
		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text2);
				_clickAnimation(text2);
			}
		});
		
		text3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text3);
				_clickAnimation(text3);
			}
		});
		
		text4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text4);
				_clickAnimation(text4);
			}
		});
		
		text5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text5);
				_clickAnimation(text5);
			}
		});
		
		text6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text6);
				_clickAnimation(text6);
			}
		});
		
		text7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text7);
				_clickAnimation(text7);
			}
		});
		
		text8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text8);
				_clickAnimation(text8);
			}
		});
		
		text9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(text9);
				_clickAnimation(text9);
			}
		});
	}
	
	private void initializeLogic() {

		// Sizes below are written in dp and multiplied by density to get pixels, so 28 dp becomes
		// 84 px at density 3.0.
		float d = getResources().getDisplayMetrics().density;

		// header gradient
		GradientDrawable headerGrad = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR,
				new int[]{0xFF06B6D4, 0xFF0284C7});
		// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the two bottom corners of the header are rounded.
		headerGrad.setCornerRadii(new float[]{0,0,0,0, 28*d,28*d, 28*d,28*d});
		lineart.setBackground(headerGrad);

		// level pill
		GradientDrawable lvlPill = new GradientDrawable();
		lvlPill.setColor(0x33FFFFFF);
		lvlPill.setCornerRadius(14*d);
		// The same drawable object goes to level_pill and game_icon_box, so a later change to its
		// color or radius shows on both views.
		level_pill.setBackground(lvlPill);

		// game icon box
		game_icon_box.setBackground(lvlPill);

		float r28 = 28 * d;

		// green gradient bar
		GradientDrawable greenBar = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{0xFF10B981, 0xFF059669});
		greenBar.setCornerRadius(r28);
		linear3.setBackground(greenBar);
		linear3.setElevation(8 * d);

		// white bordered section
		GradientDrawable section = new GradientDrawable();
		section.setColor(0xFFFFFFFF);
		section.setCornerRadius(r28);
		// The stroke width is truncated to whole pixels: 1.5 dp gives 3 px at density 2.0 but only
		// 1 px at density 1.0.
		section.setStroke((int) (1.5f * d), 0xFFE2E8F0);
		linear4.setBackground(section);
		linear4.setElevation(10 * d);

		// number buttons
		float rBtn = 18 * d;
		// Each cell needs its own GradientDrawable so the nine backgrounds can be changed
		// independently.
		TextView[] numBtns = {text1,text2,text3,text4,text5,text6,text7,text8,text9};
		for (int i = 0; i < numBtns.length; i++) {
			GradientDrawable btnBg = new GradientDrawable();
			btnBg.setColor(0xFFF8FAFC);
			btnBg.setCornerRadius(rBtn);
			btnBg.setStroke((int)(1.5f * d), 0xFFCBD5E1);
			numBtns[i].setBackground(btnBg);
			numBtns[i].setElevation(3 * d);
		}

		// status bar color
		getWindow().setStatusBarColor(0xFF06B6D4);

		// A single stream is enough because only the point sound is played, once per correct tap.
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.clime, 1);
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// This later setStatusBarColor call replaces the color set a few lines above, so this
		// value is the one shown.
		w.setStatusBarColor(0xFF5CCAF2);
		
		// The board stays unfilled and no countdown runs until the player presses the dialog's
		// button.
		_ready();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Seeding happens in onResume, which runs before the player can press the start button, so
		// the parse in _click, _defeat and _lose finds "1" rather than an empty string on a first
		// launch.
		if (data.getString("coin", "").equals("")) {
			data.edit().putString("coin", "0").commit();
		}
		if (data.getString("puzzle", "").equals("")) {
			data.edit().putString("puzzle", "1").commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Stopping the countdown before finishing keeps a pending tick from calling _lose and
		// opening a dialog once the screen is gone.
		mrtim.cancel();
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
		sound.release();
	}
	
	
	public void _clickAnimation(final View _view) {
		// The view grows from 90% to full size around a point at its horizontal middle and 70% of
		// its height.
		ScaleAnimation zoomAnimation = new ScaleAnimation(
            0.9f,  	// Start scaling factor X
            1.0f, 	// End scaling factor X
            0.9f,  	// Start scaling factor Y
            1.0f, 	// End scaling factor Y
            Animation.RELATIVE_TO_SELF, 0.5f,   // "Pivot X" (0.5f = Middle)
            Animation.RELATIVE_TO_SELF, 0.7f    // "Pivot Y"
        );
		zoomAnimation.setDuration(300);
		// With fill-after the view keeps the animation's final 1.0 scale, which matches its normal
		// size.
		zoomAnimation.setFillAfter(true);
		_view.startAnimation(zoomAnimation);
	}
	
	
	public void _newGame() {
		// Every cell first receives a random digit, which can never equal "O", so exactly the one
		// cell overwritten below is the target.
		text1.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text2.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text3.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text4.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text5.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text6.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text7.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text8.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		text9.setText(String.valueOf(SketchwareUtil.getRandom(1, 9)));
		// Resetting sec to "3" gives each new board a full three-second window, since the running
		// task keeps ticking from this value.
		sec.setText("3");
		// Each value from 1 to 9 selects exactly one cell to show "O"; for example a draw of 5
		// overwrites text5.
		random = SketchwareUtil.getRandom(1, 9);
		if (random == 1) {
			text1.setText("O");
		}
		if (random == 2) {
			text2.setText("O");
		}
		if (random == 3) {
			text3.setText("O");
		}
		if (random == 4) {
			text4.setText("O");
		}
		if (random == 5) {
			text5.setText("O");
		}
		if (random == 6) {
			text6.setText("O");
		}
		if (random == 7) {
			text7.setText("O");
		}
		if (random == 8) {
			text8.setText("O");
		}
		if (random == 9) {
			text9.setText("O");
		}
	}
	
	
	public void _click(final TextView _text) {
		// A tap is judged only by the cell's text, so the target is whatever cell currently reads
		// "O".
		if (_text.getText().toString().equals("O")) {
			sec.setText("3");
			_newGame();
			sound.play((int)pointsound, 1, 1, 1, 0, 1);
			// The level is stored as text, so it is parsed to double, incremented and cast to long
			// before saving; "5" becomes 6.0, then "6".
			data.edit().putString("puzzle", String.valueOf((long)(1 + Double.parseDouble(data.getString("puzzle", ""))))).commit();
			_refresh();
		}
		else {
			_defeat();
		}
	}
	
	
	public void _refresh() {
		levl.setText(data.getString("puzzle", ""));
	}
	
	
	public void _defeat() {
		// A wrong tap vibrates for 400 ms and costs one level, but leaves the board and the
		// countdown as they are.
		v.vibrate(400);
		// Same parse-and-rewrite pattern as a correct tap, subtracting one: "6" becomes "5".
		data.edit().putString("puzzle", String.valueOf((long)(Double.parseDouble(data.getString("puzzle", "")) - 1))).commit();
		_refresh();
	}
	
	
	public void _ready() {
		// Builds the start dialog from the readydialog layout; _lose inflates the same layout with
		// different texts.
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View rv = getLayoutInflater().inflate(R.layout.readydialog, null);
		d.setView(rv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so the only way out is the button, which is also the only place a round
		// is started.
		d.setCancelable(false);
		
		final LinearLayout linear1 = rv.findViewById(R.id.linear1);
		final LinearLayout back = rv.findViewById(R.id.back);
		final TextView textview1 = rv.findViewById(R.id.textview1);
		final TextView text = rv.findViewById(R.id.text);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_newGame();
				// Each press creates a new task, because a TimerTask that has been scheduled once
				// cannot be scheduled again.
				mrtim = new TimerTask() {
					@Override
					public void run() {
						// Ticks arrive on the Timer thread, so the view reads and writes are moved
						// to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The text in sec is the countdown state itself: "3" becomes "2",
								// then "1", then "0" over three ticks.
								sec.setText(String.valueOf((long)(Double.parseDouble(sec.getText().toString())-1)));
								// On reaching zero the display is reset, _lose lowers the level
								// and opens the retry dialog, and this task is cancelled so the
								// count stops until the player restarts.
								if (sec.getText().toString().equals("0")) {
									sec.setText("3");
									_lose();
									mrtim.cancel();
								}
							}
						});
					}
				};
				// First tick after one second, then one every second, so an untouched board runs
				// out three seconds after being dealt.
				_timer.scheduleAtFixedRate(mrtim, 1000, 1000);
				_refresh();
				d.dismiss();
			}
		});
		
		textview1.setText("اهلا بك فى لعبة التركيز");
		text.setText("بداء");

		float density = getResources().getDisplayMetrics().density;

		// linear1 — white bordered card
		GradientDrawable pillBg = new GradientDrawable();
		pillBg.setColor(0xFFFFFFFF);
		pillBg.setCornerRadius(26 * density);
		pillBg.setStroke((int)(1.5f * density), 0xFFE2E8F0);
		linear1.setBackground(pillBg);
		linear1.setElevation(12 * density);

		// linear4 — soft blue ring bg
		GradientDrawable ringBg = new GradientDrawable();
		ringBg.setColor(0xFFEFF6FF);
		ringBg.setCornerRadius(28 * density);
		rv.findViewById(R.id.linear4).setBackground(ringBg);

		// back — blue gradient button
		GradientDrawable btnBg = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0xFF3B82F6, 0xFF4F46E5});
		btnBg.setCornerRadius(16 * density);
		back.setBackground(btnBg);
		back.setElevation(4 * density);

		textview1.setTextColor(0xFF0F172A);
		text.setTextColor(0xFFFFFFFF);

		d.show();
	}
	
	
	public void _lose() {
		// A timeout costs four levels, parsed and rewritten the same way as in _click; "9" becomes
		// "5".
		data.edit().putString("puzzle", String.valueOf((long)(Double.parseDouble(data.getString("puzzle", "")) - 4))).commit();
		_refresh();
		// The retry dialog has the same structure, styling and button behaviour as the start
		// dialog in _ready; only the texts differ.
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View rv = getLayoutInflater().inflate(R.layout.readydialog, null);
		d.setView(rv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(false);
		
		final LinearLayout linear1 = rv.findViewById(R.id.linear1);
		final LinearLayout back = rv.findViewById(R.id.back);
		final TextView textview1 = rv.findViewById(R.id.textview1);
		final TextView text = rv.findViewById(R.id.text);
		
		// Pressing the button deals a new board and schedules a fresh countdown task exactly as
		// the start button does.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_newGame();
				mrtim = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sec.setText(String.valueOf((long)(Double.parseDouble(sec.getText().toString())-1)));
								if (sec.getText().toString().equals("0")) {
									sec.setText("3");
									_lose();
									mrtim.cancel();
								}
							}
						});
					}
				};
				_timer.scheduleAtFixedRate(mrtim, 1000, 1000);
				_refresh();
				d.dismiss();
			}
		});
		
		float density = getResources().getDisplayMetrics().density;

		
		GradientDrawable pillBg = new GradientDrawable();
		pillBg.setColor(0xFFFFFFFF);
		pillBg.setCornerRadius(26 * density);
		pillBg.setStroke((int)(1.5f * density), 0xFFE2E8F0);
		linear1.setBackground(pillBg);
		linear1.setElevation(12 * density);

		
		GradientDrawable ringBg = new GradientDrawable();
		ringBg.setColor(0xFFEFF6FF);
		ringBg.setCornerRadius(28 * density);
		rv.findViewById(R.id.linear4).setBackground(ringBg);

		GradientDrawable btnBg = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0xFF3B82F6, 0xFF4F46E5});
		btnBg.setCornerRadius(16 * density);
		back.setBackground(btnBg);
		back.setElevation(4 * density);

		textview1.setTextColor(0xFF0F172A);
		text.setTextColor(0xFFFFFFFF);
		// Texts are set after styling and just before the dialog is shown.
		textview1.setText("انتهى الوقت 🥲");
		text.setText("مرة اخرى");

		d.show();
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// nextInt(max - min + 1) gives 0 to max - min, and adding min makes both bounds inclusive:
		// for 1 and 9 it gives 0..8, then 1..9.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can hold unchecked positions set to false, so only entries whose value
		// is true are copied, as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts a dp value to pixels with the current display metrics, for example 10 dp at
		// density 2.0 gives 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
