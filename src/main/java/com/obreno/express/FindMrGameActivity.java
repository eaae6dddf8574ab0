/*
 * A timed tap game. It shows one of four puzzle images at random, and the player taps one quadrant
 * of that image. The image number decides which corner is correct. The score is kept as a string
 * in SharedPreferences. A correct tap adds one point and resets a three-second countdown. A wrong
 * tap subtracts one point and vibrates the device. If the countdown runs out, four points are
 * subtracted and a dialog appears; pressing its button starts a fresh countdown. No countdown runs
 * until the player presses the button in the start dialog from _ready.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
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

public class FindMrGameActivity extends AppCompatActivity {
	
	/**
	 * One shared Timer that runs every countdown task created by _ready and _lose; each task is
	 * stopped on its own through mrtim.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout lineart;
	private LinearLayout linear5;
	private TextView textview1;
	private ImageView imageview2;
	private TextView levl;
	private LinearLayout linear3;
	private ImageView imageview1;
	private LinearLayout linear6;
	private ImageView imageview3;
	private TextView sec;
	private TextView textview4;
	
	private SharedPreferences data;
	/**
	 * The countdown task that is currently scheduled; it is replaced each time a dialog button is
	 * pressed.
	 */
	private TimerTask mrtim;
	private Vibrator vibrator;
	
	private SoundPool soundPool;
	
	/**
	 * The number of the shown image; _next checks it against 1 to 4 to decide which corner is
	 * correct.
	 */
	private double random1 = 0;
	/**
	 * The sound ID returned by SoundPool.load, stored as a double and cast back to int when it is
	 * played.
	 */
	private double pointsound = 0;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.find_mr_game);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		lineart = findViewById(R.id.lineart);
		linear5 = findViewById(R.id.linear5);
		textview1 = findViewById(R.id.textview1);
		imageview2 = findViewById(R.id.imageview2);
		levl = findViewById(R.id.levl);
		linear3 = findViewById(R.id.linear3);
		imageview1 = findViewById(R.id.imageview1);
		linear6 = findViewById(R.id.linear6);
		imageview3 = findViewById(R.id.imageview3);
		sec = findViewById(R.id.sec);
		textview4 = findViewById(R.id.textview4);
		data = getSharedPreferences("focusGame", Activity.MODE_PRIVATE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}
	
	private void initializeLogic() {
		Window w = FindMrGameActivity.this.getWindow();
		w.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
		w.addFlags((WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
		w.setStatusBarColor(0xFF5CCAF2);
		// Seeds the score with "0" on first run, so the later Double.parseDouble calls get a
		// number instead of an empty string.
		if (data.getString("puzzlemr", "").equals("")) {
			data.edit().putString("puzzlemr", "0").commit();
		}
		random1 = SketchwareUtil.getRandom(1, 4);
		// The (long) cast drops the fraction, so 2.0 gives the drawable name puzz_2 rather than
		// puzz_2.0.
		imageview1.setImageResource(getResources().getIdentifier("puzz_".concat(String.valueOf((long)(random1))), "drawable", getPackageName()));
		// This SoundPool allows only one stream at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
		pointsound = soundPool.load(getApplicationContext(), R.raw.clime, 1);
		// Shows the stored score, then opens the non-cancelable start dialog; the countdown begins
		// only from that dialog's button.
		_refresh();
		_ready();
		// Acts only on ACTION_DOWN and returns true, so the whole gesture is consumed and each
		// touch counts once.
		imageview1.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				int width = view.getWidth();
				int height = view.getHeight();
				int quadrant = 0;

				// Each quadrant of the image counts as one answer
				if (x < width / 2 && y < height / 2) {
					quadrant = 0;
					_next("top_left");
				} else if (x >= width / 2 && y < height / 2) {
					quadrant = 1;
					_next("top_right");
				} else if (x < width / 2 && y >= height / 2) {
					quadrant = 2;
					_next("down_left");
				} else {
					quadrant = 3;
					_next("down_right");
				}

				// The tilt gets the view centre as its pivot and the quadrant index 0 to 3.
				SubtleTiltAnimation tilt =
						new SubtleTiltAnimation(width / 2f, height / 2f, quadrant);

				tilt.setDuration(120);

				// One reverse repeat makes the tilt go out and come back, about 240 ms in total.
				tilt.setRepeatCount(1);
				tilt.setRepeatMode(Animation.REVERSE);

				view.startAnimation(tilt);
			}
			return true;
		});
	}
	
	
	@Override
	public void onBackPressed() {
		// Stops the countdown so its task no longer updates sec or calls _lose after the activity
		// finishes.
		mrtim.cancel();
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
		soundPool.release();
	}
	
	/**
	 * A tap is correct when image 1 gets top_right, 2 gets top_left, 3 gets down_right or 4 gets
	 * down_left. Any other pair goes to _wrong.
	 */
	public void _next(final String _id) {
		// The correct corner depends on which puzzle image is shown
		if (_id.equals("top_right") && random1 == 1 ||
		    _id.equals("top_left") && random1 == 2 ||
		    _id.equals("down_right") && random1 == 3 ||
		    _id.equals("down_left") && random1 == 4) {
			// Resetting sec to "3" gives the player a fresh three seconds after each correct
			// answer.
			sec.setText("3");
			soundPool.play((int)pointsound, 1, 1, 1, 0, 1.0f);
			// Parses the stored score, adds one and casts to long, so "5" is saved as "6" rather
			// than "6.0".
			data.edit().putString("puzzlemr", String.valueOf((long)(Double.parseDouble(data.getString("puzzlemr", "")) + 1))).commit();
			_refresh();
		} else {
			_wrong();
		}
		// A new image is drawn after every tap, right or wrong, and it may be the same image
		// again.
		random1 = SketchwareUtil.getRandom(1, 4);
		imageview1.setImageResource(getResources().getIdentifier("puzz_".concat(String.valueOf((long)(random1))), "drawable", getPackageName()));
	}
	
	
	public void _ready() {
		final AlertDialog d = new AlertDialog.Builder(FindMrGameActivity.this).create();
		View inflate = getLayoutInflater().inflate(R.layout.readydialog,null);
		d.setView(inflate);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so the only way to close the dialog and start play is its button.
		d.setCancelable(false);
		LinearLayout linear1 = inflate.findViewById(R.id.linear1);
		LinearLayout back = inflate.findViewById(R.id.back);
		TextView textview1 = inflate.findViewById(R.id.textview1);
		TextView text = inflate.findViewById(R.id.text);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// TimerTask runs on the Timer's background thread, so each tick moves the view
				// update onto the UI thread with runOnUiThread.
				mrtim = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sec.setText(String.valueOf((long)(Double.parseDouble(sec.getText().toString()) - 1)));
								// At zero the label is reset to "3", _lose opens its dialog, and
								// this task cancels itself; the next task is created only by that
								// dialog's button.
								if (sec.getText().toString().equals("0")) {
									sec.setText("3");
									_lose();
									mrtim.cancel();
								}
							}
						});
					}
				};
				// The first tick comes after 1000 ms, then one every 1000 ms, so from "3" the
				// timeout fires after three ticks with no correct tap.
				_timer.scheduleAtFixedRate(mrtim, 1000, 1000);
				_refresh();
				d.dismiss();
			}
		});
		textview1.setText("دور على كلمة مستر ماس");
		text.setText("بداء");
		{
			// A filled, rounded background whose stroke matches the fill colour.
			android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
			GG.setColor(Color.parseColor("#F4A261"));
			GG.setCornerRadius(20);
			GG.setStroke(1, Color.parseColor("#F4A261"));
			linear1.setBackground(GG);
		}
		{
			android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
			GG.setColor(Color.parseColor("#0077b6"));
			GG.setCornerRadius(20);
			GG.setStroke(1, Color.parseColor("#0077b6"));
			back.setBackground(GG);
		}
		// The Arabic font is loaded from assets for both dialog texts.
		textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arab.ttf"), Typeface.NORMAL);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arab.ttf"), Typeface.NORMAL);
		d.show();
	}
	
	
	public void _lose() {
		// A timeout costs four points, and the score may go below zero; for example, 2 becomes -2.
		data.edit().putString("puzzlemr", String.valueOf((long)(Double.parseDouble(data.getString("puzzlemr", "")) - 4))).commit();
		_refresh();
		final AlertDialog d = new AlertDialog.Builder(FindMrGameActivity.this).create();
		View inflate = getLayoutInflater().inflate(R.layout.readydialog,null);
		d.setView(inflate);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(false);
		LinearLayout linear1 = inflate.findViewById(R.id.linear1);
		LinearLayout back = inflate.findViewById(R.id.back);
		TextView textview1 = inflate.findViewById(R.id.textview1);
		TextView text = inflate.findViewById(R.id.text);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Same countdown as in _ready; it restarts when the player presses the retry
				// button.
				mrtim = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sec.setText(String.valueOf((long)(Double.parseDouble(sec.getText().toString()) - 1)));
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
				d.dismiss();
			}
		});
		textview1.setText("انتهى الوقت 🥲");
		text.setText("مرة اخرى");
		{
			android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
			GG.setColor(Color.parseColor("#F4A261"));
			GG.setCornerRadius(20);
			GG.setStroke(1, Color.parseColor("#F4A261"));
			linear1.setBackground(GG);
		}
		{
			android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
			GG.setColor(Color.parseColor("#0077b6"));
			GG.setCornerRadius(20);
			GG.setStroke(1, Color.parseColor("#0077b6"));
			back.setBackground(GG);
		}
		textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arab.ttf"), Typeface.NORMAL);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arab.ttf"), Typeface.NORMAL);
		d.show();
	}
	
	
	public void _refresh() {
		// Shows the stored score string exactly as saved.
		levl.setText(data.getString("puzzlemr", ""));
	}
	
	
	public void _wrong() {
		// A wrong tap vibrates for 400 ms and costs one point.
		vibrator.vibrate(400);
		data.edit().putString("puzzlemr", String.valueOf((long)(Double.parseDouble(data.getString("puzzlemr", "")) - 1))).commit();
		_refresh();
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
		// The result lies between _min and _max inclusive; for example, min 1 and max 4 gives
		// nextInt(4) + 1, which is 1 to 4.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Goes through the sparse array and keeps only the positions marked as checked, returned
		// as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels; for example, 16 dp at density 2.0 gives 32 px.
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
