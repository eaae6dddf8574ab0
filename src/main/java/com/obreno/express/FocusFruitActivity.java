/*
 * Runs a timed find-the-fruit game. At startup it picks one target fruit name, seeds the stored
 * score, shows a start dialog and shuffles nine fruit images into a 3×3 grid, tagging each slot
 * with its drawable name. Each tap compares the slot's tag with the target. A hit resets the
 * countdown, plays a sound and adds a point; a miss vibrates and removes one; either way the grid
 * is reshuffled. A one-second countdown task on the shared timer calls `_lose` when it reaches
 * zero. The score lives in `SharedPreferences` as a decimal string that every handler parses,
 * changes and writes back.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class FocusFruitActivity extends AppCompatActivity {
	
	/**
	 * One timer for the whole activity. Every countdown task is scheduled on it, and cancelling a
	 * task leaves the timer usable for the next one.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private LinearLayout lineart;
	private LinearLayout linear2;
	private LinearLayout level_pill;
	private TextView textview1;
	private LinearLayout game_icon_box;
	private TextView levl;
	private TextView tv_lvl_label;
	private ImageView imageview2;
	private LinearLayout linear3;
	private TextView tv_hint_fruit;
	private LinearLayout board_center_wrap;
	private LinearLayout linear8;
	private ImageView imageview1;
	private TextView sec;
	private TextView textview4;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private ImageView img7;
	private ImageView img8;
	private ImageView img9;
	
	private Vibrator v;
	/**
	 * The countdown task that is running now. A new one is built each time a dialog button starts
	 * a round, because a cancelled `TimerTask` cannot be scheduled again.
	 */
	private TimerTask mrtim;
	private SharedPreferences data;
	private SoundPool sound;
	/**
	 * Holds the sound ID returned by `SoundPool.load`. It is kept as a double and cast back to int
	 * when passed to `play`.
	 */
	private double pointsound = 0;
	/**
	 * Drawable name of the target fruit, such as "fruit_5". It is chosen once per activity
	 * creation and compared against each slot's tag in `_click`.
	 */
	private String randomFruit = "";
	private String fruitname = "";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.focus_fruit);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		lineart = findViewById(R.id.lineart);
		linear2 = findViewById(R.id.linear2);
		level_pill = findViewById(R.id.level_pill);
		textview1 = findViewById(R.id.textview1);
		game_icon_box = findViewById(R.id.game_icon_box);
		levl = findViewById(R.id.levl);
		tv_lvl_label = findViewById(R.id.tv_lvl_label);
		imageview2 = findViewById(R.id.imageview2);
		linear3 = findViewById(R.id.linear3);
		tv_hint_fruit = findViewById(R.id.tv_hint_fruit);
		board_center_wrap = findViewById(R.id.board_center_wrap);
		linear8 = findViewById(R.id.linear8);
		imageview1 = findViewById(R.id.imageview1);
		sec = findViewById(R.id.sec);
		textview4 = findViewById(R.id.textview4);
		linear4 = findViewById(R.id.linear4);
		linear5 = findViewById(R.id.linear5);
		linear6 = findViewById(R.id.linear6);
		linear7 = findViewById(R.id.linear7);
		img1 = findViewById(R.id.img1);
		img2 = findViewById(R.id.img2);
		img3 = findViewById(R.id.img3);
		img4 = findViewById(R.id.img4);
		img5 = findViewById(R.id.img5);
		img6 = findViewById(R.id.img6);
		img7 = findViewById(R.id.img7);
		img8 = findViewById(R.id.img8);
		img9 = findViewById(R.id.img9);
		// Score storage. The key "puzzlefruit" holds the score as a whole-number string that
		// `_click`, `_wrong` and `_lose` parse with `Double.parseDouble`.
		data = getSharedPreferences("focusGame", Activity.MODE_PRIVATE);
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img1);
			}
		});
		
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img2);
			}
		});
		
		img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img3);
			}
		});
		
		img4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img4);
			}
		});
		
		img5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img5);
			}
		});
		
		img6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img6);
			}
		});
		
		img7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img7);
			}
		});
		
		img8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img8);
			}
		});
		
		img9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_click(img9);
			}
		});
	}
	
	private void initializeLogic() {
		// scale factor
		float d = getResources().getDisplayMetrics().density;

		// ===== 1) HEADER =====
		android.graphics.drawable.GradientDrawable headerGrad =
				new android.graphics.drawable.GradientDrawable(
						android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
						new int[]{0xFF06B6D4, 0xFF0284C7});
		float hcr = 28 * d;
		// The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners. The first four zeros keep the top corners square and round only the
		// bottom ones by `hcr`.
		headerGrad.setCornerRadii(new float[]{0, 0, 0, 0, hcr, hcr, hcr, hcr});
		lineart.setBackground(headerGrad);

		// ===== 2) LEVEL PILL — شبه شفاف أبيض =====
		android.graphics.drawable.GradientDrawable levelPillBg = new android.graphics.drawable.GradientDrawable();
		levelPillBg.setColor(0x33FFFFFF);
		levelPillBg.setCornerRadius(14 * d);
		level_pill.setBackground(levelPillBg);

		// ===== 3) GAME ICON BOX — نفس صندوق المستوى شبه شفاف =====
		game_icon_box.setBackground(levelPillBg);

		// ===== 4) HINT BAR (linear3) — تدرج أخضر =====
		android.graphics.drawable.GradientDrawable hintBg =
				new android.graphics.drawable.GradientDrawable(
						android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
						new int[]{0xFF10B981, 0xFF059669});
		hintBg.setCornerRadius(hcr);
		linear3.setBackground(hintBg);
		linear3.setElevation(8 * d);

		// ===== 5) BOARD (linear4) — أبيض بإطار خفيف =====
		android.graphics.drawable.GradientDrawable boardBg =
				new android.graphics.drawable.GradientDrawable();
		boardBg.setColor(0xFFFFFFFF);
		boardBg.setCornerRadius(hcr);
		boardBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		linear4.setBackground(boardBg);
		linear4.setElevation(10 * d);

		// ===== 6) FRUIT IMAGE BUTTONS — بطاقات ناعمة + border ملون =====
		ImageView[] fruitBtns = {img1, img2, img3, img4, img5, img6, img7, img8, img9};
		// Each button gets its own `GradientDrawable` built in the loop, so the nine cards never
		// share one background object.
		for (ImageView btn : fruitBtns) {
			android.graphics.drawable.GradientDrawable btnBg =
					new android.graphics.drawable.GradientDrawable();
			btnBg.setColor(0xFFF8FAFC);
			btnBg.setCornerRadius(18 * d);
			btnBg.setStroke((int)(1.5f * d), 0xFFCBD5E1);
			btn.setBackground(btnBg);
			btn.setElevation(3 * d);
		}

		getWindow().setStatusBarColor(
				android.graphics.Color.parseColor("#06B6D4"));
		
		// Replaces the `boardBg` set on `linear4` in step 5, so the board finally shows this flat
		// fill with a 40 px radius. The anonymous subclass only exists to configure and return
		// itself in one expression.
		linear4.setBackground(new android.graphics.drawable.GradientDrawable() {
			public android.graphics.drawable.GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int color) {
				setCornerRadius(radius);
				setStroke(strokeWidth, strokeColor);
				setColor(color);
				return this;
			}
		}.getIns(40, 1, 0xFFF5F4EF, 0xFFF5F4EF));
		// With one stream, the point sound is the only sound this pool plays at a time.
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.clime, 1);
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// This later colour overrides the status bar colour set a few lines above.
		w.setStatusBarColor(0xFF5CCAF2);
		// Seeds the score with "0" on first run. Every score update parses the stored string, and
		// parsing the empty default would throw `NumberFormatException`.
		if (data.getString("puzzlefruit", "").equals("")) {
			data.edit().putString("puzzlefruit", "0").commit();
		}
		// All candidates fall inside `fruit_1`..`fruit_9`, and `_random` always places all nine,
		// so the target appears exactly once on every shuffle.
		String[] fruits = {"fruit_3","fruit_4","fruit_5","fruit_6","fruit_8","fruit_9"};
		randomFruit = fruits[new Random().nextInt(fruits.length)];
		// `_name` must run before the prompt text and `_ready`, because both read `fruitname`.
		_name();
		textview1.setText("دور على ".concat(fruitname));
		// Shows the stored score, opens the start dialog and fills the grid. The countdown is not
		// started here; it begins only when the dialog button is pressed.
		_refresh();
		_ready();
		_random();
	}
	
	@Override
	public void onBackPressed() {
		// Stops the countdown task so its ticks cannot reach `_lose` after the activity finishes.
		mrtim.cancel();
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
		sound.release();
	}
	
	/**
	 * Shuffles the numbers 1..9 into the nine slots, so each fruit appears exactly once. The slots
	 * are looked up again by ID rather than through the `img` fields.
	 */
	public void _random() {
		ArrayList<Integer> remaining = new ArrayList<>();
		for (int i = 1; i <= 9; i++) {
			remaining.add(Integer.valueOf(i));
		}
		ImageView[] slots = new ImageView[] {
			findViewById(R.id.img1),
			findViewById(R.id.img2),
			findViewById(R.id.img3),
			findViewById(R.id.img4),
			findViewById(R.id.img5),
			findViewById(R.id.img6),
			findViewById(R.id.img7),
			findViewById(R.id.img8),
			findViewById(R.id.img9)
		};
		java.util.Random random = new java.util.Random();
		for (int slot = 0; slot < 9; slot++) {
			// Draws without replacement. The first slot picks from 9 remaining numbers and the
			// last from 1. For example, with [1..9] and r=4, n=5 is used and removed, leaving 8
			// numbers.
			int r = random.nextInt(remaining.size());
			int n = remaining.get(r);
			remaining.remove(r);
			int imgResId = getResources().getIdentifier("fruit_" + n, "drawable", getPackageName());
			slots[slot].setImageResource(imgResId);
			// The tag carries the same string form as `randomFruit`, which is what `_click`
			// compares against.
			slots[slot].setTag("fruit_" + n);
		}
	}
	
	
	/**
	 * The tag was set by `_random`, which runs during `initializeLogic`, so every slot is tagged
	 * before it can be tapped.
	 */
	public void _click(ImageView _img) {
		if (_img.getTag().toString().equals(randomFruit)) {
			// Resetting the text to "3" gives the player the full three ticks again after each
			// correct tap.
			sec.setText("3");
			sound.play((int)pointsound, 1, 1, 1, 0, 1);
			// Adds one point. For example, a stored "7" is parsed to 7.0, becomes 8 as a long and
			// is written back as "8".
			data.edit().putString("puzzlefruit", String.valueOf((long)(Double.parseDouble(data.getString("puzzlefruit", "")) + 1))).commit();
			_refresh();
		}
		else {
			_wrong();
		}
		// Runs after both hit and miss, so every tap sees a new arrangement.
		_random();
	}
	
	
	/**
	 * Builds a dialog that cannot be cancelled, so the round begins only through its button. The
	 * button shuffles the grid, starts a fresh countdown task and dismisses the dialog.
	 */
	public void _ready() {
		final android.app.AlertDialog readydialog = new android.app.AlertDialog.Builder(this).create();
		View dialogLayout = getLayoutInflater().inflate(R.layout.readydialog, null);
		readydialog.setView(dialogLayout);
		readydialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		readydialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		readydialog.setCancelable(false);
		LinearLayout dLayout = dialogLayout.findViewById(R.id.linear1);
		LinearLayout dButton = dialogLayout.findViewById(R.id.back);
		TextView dTitle = dialogLayout.findViewById(R.id.textview1);
		TextView dMsg = dialogLayout.findViewById(R.id.text);
		dButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_random();
				mrtim = new TimerTask() {
					@Override
					public void run() {
						// `TimerTask.run` executes on the timer's background thread. Posting to
						// the UI thread is needed because the `sec` view is read and changed here.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Counts down from the text itself. From "3" the ticks give 2, 1,
								// then 0, so three seconds pass without a correct tap before
								// `_lose` runs.
								sec.setText(String.valueOf((long)(Double.parseDouble(sec.getText().toString()) - 1)));
								if (sec.getText().toString().equals("0")) {
									sec.setText("3");
									_lose();
									// At this point `mrtim` still refers to this task; a new task
									// is assigned only when the lose dialog's button is pressed.
									mrtim.cancel();
								}
							}
						});
					}
				};
				// Waits 1000 ms, then repeats every 1000 ms. Fixed-rate scheduling catches up on
				// late ticks instead of drifting.
				_timer.scheduleAtFixedRate(mrtim, 1000, 1000);
				_refresh();
				readydialog.dismiss();
			}
		});
		float d = getResources().getDisplayMetrics().density;
		android.graphics.drawable.GradientDrawable dLayoutBg =
				new android.graphics.drawable.GradientDrawable();
		dLayoutBg.setColor(0xFFFFFFFF);
		dLayoutBg.setCornerRadius(26 * d);
		dLayoutBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		dLayout.setBackground(dLayoutBg);
		dLayout.setElevation(12 * d);
		android.graphics.drawable.GradientDrawable imgViewBg =
				new android.graphics.drawable.GradientDrawable();
		imgViewBg.setColor(0xFFEFF6FF);
		imgViewBg.setCornerRadius(28 * d);
		dialogLayout.findViewById(R.id.linear4).setBackground(imgViewBg);
		android.graphics.drawable.GradientDrawable dBtnBg =
				new android.graphics.drawable.GradientDrawable(
						android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
						new int[]{0xFF3B82F6, 0xFF4F46E5});
		dBtnBg.setCornerRadius(16 * d);
		dButton.setBackground(dBtnBg);
		dButton.setElevation(4 * d);
		dTitle.setTextColor(0xFF0F172A);
		dMsg.setTextColor(0xFFFFFFFF);
		dTitle.setText("مستعد تدور على ".concat(fruitname));
		dMsg.setText("مستعد");
		readydialog.show();
	}
	
	
	/**
	 * Timeout penalty. It removes four points, updates the label and shows the same dialog layout
	 * as `_ready` with a retry button that starts a new countdown task the same way.
	 */
	public void _lose() {
		// There is no lower bound, so the score can go negative. For example, "2" becomes "-2".
		data.edit().putString("puzzlefruit", String.valueOf((long)(Double.parseDouble(data.getString("puzzlefruit", "")) - 4))).commit();
		_refresh();
		final android.app.AlertDialog losedialog = new android.app.AlertDialog.Builder(this).create();
		View dialogLayout = getLayoutInflater().inflate(R.layout.readydialog, null);
		losedialog.setView(dialogLayout);
		losedialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		losedialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		losedialog.setCancelable(false);
		LinearLayout dLayout = dialogLayout.findViewById(R.id.linear1);
		LinearLayout dButton = dialogLayout.findViewById(R.id.back);
		TextView dTitle = dialogLayout.findViewById(R.id.textview1);
		TextView dMsg = dialogLayout.findViewById(R.id.text);
		dButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_random();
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
				_refresh();
				losedialog.dismiss();
			}
		});
		float d = getResources().getDisplayMetrics().density;
		android.graphics.drawable.GradientDrawable dLayoutBg =
				new android.graphics.drawable.GradientDrawable();
		dLayoutBg.setColor(0xFFFFFFFF);
		dLayoutBg.setCornerRadius(26 * d);
		dLayoutBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		dLayout.setBackground(dLayoutBg);
		dLayout.setElevation(12 * d);
		android.graphics.drawable.GradientDrawable imgViewBg =
				new android.graphics.drawable.GradientDrawable();
		imgViewBg.setColor(0xFFEFF6FF);
		imgViewBg.setCornerRadius(28 * d);
		dialogLayout.findViewById(R.id.linear4).setBackground(imgViewBg);
		android.graphics.drawable.GradientDrawable dBtnBg =
				new android.graphics.drawable.GradientDrawable(
						android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
						new int[]{0xFF3B82F6, 0xFF4F46E5});
		dBtnBg.setCornerRadius(16 * d);
		dButton.setBackground(dBtnBg);
		dButton.setElevation(4 * d);
		dTitle.setTextColor(0xFF0F172A);
		dMsg.setTextColor(0xFFFFFFFF);
		dTitle.setText("انتهى الوقت 🥲");
		dMsg.setText("مرة اخرى");
		losedialog.show();
	}
	
	
	/**
	 * Copies the stored score string to the level label unchanged.
	 */
	public void _refresh() {
		levl.setText(data.getString("puzzlefruit", ""));
	}
	
	
	/**
	 * Maps the target drawable name to the display name used in the prompt and the start dialog.
	 */
	public void _name() {
		if (randomFruit.equals("fruit_3")) {
			fruitname = "العنب";
		}
		else {
			if (randomFruit.equals("fruit_4")) {
				fruitname = "البطيخ";
			}
			else {
				if (randomFruit.equals("fruit_5")) {
					fruitname = "الموز";
				}
				else {
					if (randomFruit.equals("fruit_6")) {
						fruitname = "الأناناس";
					}
					else {
						if (randomFruit.equals("fruit_8")) {
							fruitname = "الفراولة";
						}
						else {
							// Reached for "fruit_9", the only candidate not matched above, and for
							// any other value.
							fruitname = "البرتقال";
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Miss penalty. It vibrates for 400 ms and removes one point, for example from "3" to "2".
	 */
	public void _wrong() {
		v.vibrate(400);
		data.edit().putString("puzzlefruit", String.valueOf((long)(Double.parseDouble(data.getString("puzzlefruit", "")) - 1))).commit();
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
	
	/**
	 * Both bounds are inclusive. For example, (1, 6) gives `nextInt(6) + 1`, which is a value from
	 * 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Keeps only positions whose checked flag is true and returns them as doubles, in the array's
	 * key order.
	 */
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
	public float getDip(int _input){
		// Converts dp to pixels using the screen density. At density 2.0, an input of 16 returns
		// 32.0.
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
