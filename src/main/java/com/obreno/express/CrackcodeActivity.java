/*
 * Runs a three-digit code-lock puzzle for the level named by the "lvl" intent extra.
 * initializeLogic styles the views and picks the reward for the level. It also seeds the per-level
 * progress counters in the "games" preferences, parses the level's puzzles from a JSON asset into
 * mapa, and calls _getdata to show the puzzle at the saved index. The button compares the three
 * entered digits with the current puzzle's "soul" value. On a match it advances the saved index
 * and opens the win dialog, which adds the reward to the "user" preferences; closing that dialog
 * loads the next puzzle and clears the inputs.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class CrackcodeActivity extends AppCompatActivity {
	
	/**
	 * SoundPool sample ids returned by load in initializeLogic, kept as doubles and cast back to
	 * int each time they are played.
	 */
	private double clicksound = 0;
	/**
	 * Whole text of the level's JSON asset, lines joined without separators, kept only long enough
	 * to be parsed into mapa.
	 */
	private String jsons = "";
	private double pointsound = 0;
	private boolean send = false;
	/**
	 * Position in mapa of the puzzle on screen; _getdata reloads it from the "crack<lvl>"
	 * preference, so it always follows the saved progress.
	 */
	private double index = 0;
	/**
	 * Reward added by _savepoints for each solved puzzle: 38 for level 1, 50 for level 2, 120 for
	 * any other level.
	 */
	private double poin = 0;
	
	/**
	 * One map per puzzle: "soul" holds the answer, "h1".."h4" hold comma-separated hint cells and
	 * "th1".."th4" the hint captions.
	 */
	private ArrayList<HashMap<String, Object>> mapa = new ArrayList<>();
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout lineart;
	private LinearLayout vault_card;
	private LinearLayout linear3;
	private LinearLayout lock_header_badge;
	private TextView textview1, tv_lock_emoji;
	private ImageView imageview1;
	private TextView tv_enter_pin;
	private LinearLayout linear2;
	private LinearLayout button;
	private LinearLayout linearLock1;
	private LinearLayout linearLock2;
	private LinearLayout linearLock3;
	private EditText edittext1;
	private EditText edittext2;
	private EditText edittext3;
	private TextView textview9;
	private TextView textview2;
	private LinearLayout linear4;
	private LinearLayout linear9;
	private LinearLayout linear14;
	private LinearLayout linear19;
	private LinearLayout linear5;
	private TextView texthint1;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private TextView hint1;
	private TextView hint2;
	private TextView hint3;
	private LinearLayout linear10;
	private TextView texthint2;
	private LinearLayout linear11;
	private LinearLayout linear12;
	private LinearLayout linear13;
	private TextView hint4;
	private TextView hint5;
	private TextView hint6;
	private LinearLayout linear15;
	private TextView texthint3;
	private LinearLayout linear16;
	private LinearLayout linear17;
	private LinearLayout linear18;
	private TextView hint7;
	private TextView hint8;
	private TextView hint9;
	private LinearLayout linear20;
	private TextView texthint4;
	private LinearLayout linear21;
	private LinearLayout linear22;
	private LinearLayout linear23;
	private TextView hint10;
	private TextView hint11;
	private TextView hint12;
	
	private SoundPool sound;
	private Vibrator v;
	/**
	 * "games" holds the "crackgame" seed flag and the "crack1".."crack3" progress indices; "user"
	 * holds the points, coins and mainpoints totals, all stored as number strings.
	 */
	private SharedPreferences data;
	private SharedPreferences user;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.crackcode);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds every layout view and fetches the vibrator and the two preference files, which
	 * initializeLogic reads right afterwards.
	 */
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		lineart = findViewById(R.id.lineart);
		vault_card = findViewById(R.id.vault_card);
		linear3 = findViewById(R.id.linear3);
		lock_header_badge = findViewById(R.id.lock_header_badge);
		textview1 = findViewById(R.id.textview1);
		tv_lock_emoji = findViewById(R.id.tv_lock_emoji);
		imageview1 = findViewById(R.id.imageview1);
		tv_enter_pin = findViewById(R.id.tv_enter_pin);
		linear2 = findViewById(R.id.linear2);
		button = findViewById(R.id.button);
		linearLock1 = findViewById(R.id.linearLock1);
		linearLock2 = findViewById(R.id.linearLock2);
		linearLock3 = findViewById(R.id.linearLock3);
		edittext1 = findViewById(R.id.edittext1);
		edittext2 = findViewById(R.id.edittext2);
		edittext3 = findViewById(R.id.edittext3);
		textview9 = findViewById(R.id.textview9);
		textview2 = findViewById(R.id.textview2);
		linear4 = findViewById(R.id.linear4);
		linear9 = findViewById(R.id.linear9);
		linear14 = findViewById(R.id.linear14);
		linear19 = findViewById(R.id.linear19);
		linear5 = findViewById(R.id.linear5);
		texthint1 = findViewById(R.id.texthint1);
		linear6 = findViewById(R.id.linear6);
		linear7 = findViewById(R.id.linear7);
		linear8 = findViewById(R.id.linear8);
		hint1 = findViewById(R.id.hint1);
		hint2 = findViewById(R.id.hint2);
		hint3 = findViewById(R.id.hint3);
		linear10 = findViewById(R.id.linear10);
		texthint2 = findViewById(R.id.texthint2);
		linear11 = findViewById(R.id.linear11);
		linear12 = findViewById(R.id.linear12);
		linear13 = findViewById(R.id.linear13);
		hint4 = findViewById(R.id.hint4);
		hint5 = findViewById(R.id.hint5);
		hint6 = findViewById(R.id.hint6);
		linear15 = findViewById(R.id.linear15);
		texthint3 = findViewById(R.id.texthint3);
		linear16 = findViewById(R.id.linear16);
		linear17 = findViewById(R.id.linear17);
		linear18 = findViewById(R.id.linear18);
		hint7 = findViewById(R.id.hint7);
		hint8 = findViewById(R.id.hint8);
		hint9 = findViewById(R.id.hint9);
		linear20 = findViewById(R.id.linear20);
		texthint4 = findViewById(R.id.texthint4);
		linear21 = findViewById(R.id.linear21);
		linear22 = findViewById(R.id.linear22);
		linear23 = findViewById(R.id.linear23);
		hint10 = findViewById(R.id.hint10);
		hint11 = findViewById(R.id.hint11);
		hint12 = findViewById(R.id.hint12);
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		data = getSharedPreferences("games", Activity.MODE_PRIVATE);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(button);
				sound.play((int)clicksound, 1, 1, 1, 0, 1);
				// The answer is stored as the three digits joined with commas
				if (mapa.get((int)index).get("soul").toString().equals(edittext1.getText().toString().concat(",".concat(edittext2.getText().toString().concat(",".concat(edittext3.getText().toString())))))) {
					imageview1.setImageResource(R.drawable.lock_2);
					sound.play((int)pointsound, 1, 1, 1, 0, 1);
					// Progress is a decimal string that is parsed, incremented and written back as
					// a whole number, e.g. "crack2" = "4" becomes "5". commit writes
					// synchronously, so the read on the next line sees the new value.
					data.edit().putString("crack".concat(getIntent().getStringExtra("lvl")), String.valueOf((long)(Double.parseDouble(data.getString("crack".concat(getIntent().getStringExtra("lvl")), "")) + 1))).commit();
					// Once the index reaches the puzzle count it goes back to "0", so the level
					// loops. With 10 puzzles, solving index 9 stores "10" and then "0", and
					// _getdata never indexes past the end of mapa.
					if (Double.parseDouble(data.getString("crack".concat(getIntent().getStringExtra("lvl")), "")) == mapa.size()) {
						data.edit().putString("crack".concat(getIntent().getStringExtra("lvl")), "0").commit();
					}
					// The saved index has already moved on at this point, so when the dialog's
					// back action calls _getdata it shows the next puzzle, not the solved one.
					_winerdialog();
				}
				else {
					// A wrong guess vibrates for 400 ms and leaves the digits in place so the
					// player can edit them.
					v.vibrate(400);
					TastyToast.makeText(getApplicationContext(), "حاول مرة اخرى", TastyToast.LENGTH_LONG, TastyToast.ERROR);
				}
			}
		});
	}
	
	private void initializeLogic() {
		// All sizes below are in dp times the screen density, e.g. on a density-2 screen a 28 dp
		// radius becomes 56 px.
		float density = getResources().getDisplayMetrics().density;

		GradientDrawable headerBg = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR, new int[]{0xFFF43F5E, 0xFFE11D48});
		// setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners, so the header keeps square top corners and gets 28 dp rounding at the bottom.
		headerBg.setCornerRadii(new float[]{
			0, 0, 0, 0,
			density * 28, density * 28,
			density * 28, density * 28
		});
		lineart.setBackground(headerBg);

		GradientDrawable badgeBg = new GradientDrawable();
		badgeBg.setColor(0x33FFFFFF);
		badgeBg.setCornerRadius(density * 16);
		lock_header_badge.setBackground(badgeBg);

		GradientDrawable cardBg = new GradientDrawable();
		cardBg.setColor(0xFFFFFFFF);
		cardBg.setCornerRadius(density * 26);
		vault_card.setBackground(cardBg);
		vault_card.setElevation(density * 10);

		// Each digit box gets its own GradientDrawable instance, so the three backgrounds never
		// share one drawable object.
		LinearLayout[] locks = {linearLock1, linearLock2, linearLock3};
		for (LinearLayout lock : locks) {
			GradientDrawable lockBg = new GradientDrawable();
			lockBg.setColor(0xFFF8FAFC);
			lockBg.setCornerRadius(density * 18);
			lockBg.setStroke((int)(density * 2), 0xFFCBD5E1);
			lock.setBackground(lockBg);
			lock.setElevation(density * 3);
		}

		GradientDrawable btnBg = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFF43F5E, 0xFFE11D48});
		btnBg.setCornerRadius(density * 16);
		button.setBackground(btnBg);
		button.setElevation(density * 6);

		// Styles the four hint cards; linear19, the fourth, is hidden later for levels other than
		// 1 but is styled here anyway.
		LinearLayout[] hintCards = {linear4, linear9, linear14, linear19};
		for (LinearLayout hintCard : hintCards) {
			GradientDrawable hintCardBg = new GradientDrawable();
			hintCardBg.setColor(0xFFFFFFFF);
			hintCardBg.setCornerRadius(density * 20);
			hintCardBg.setStroke((int)(density * 1), 0xFFE2E8F0);
			hintCard.setBackground(hintCardBg);
			hintCard.setElevation(density * 4);
		}

		// Each row of three hint cells gets its own tint, one colour per hint group.
		LinearLayout[] rowCard1 = {linear6, linear7, linear8};
		for (LinearLayout c : rowCard1) {
			GradientDrawable b = new GradientDrawable();
			b.setColor(0xFFEFF6FF);
			b.setCornerRadius(density * 14);
			c.setBackground(b);
		}
		LinearLayout[] rowCard2 = {linear11, linear12, linear13};
		for (LinearLayout c : rowCard2) {
			GradientDrawable b = new GradientDrawable();
			b.setColor(0xFFFEF3C7);
			b.setCornerRadius(density * 14);
			c.setBackground(b);
		}
		LinearLayout[] rowCard3 = {linear16, linear17, linear18};
		for (LinearLayout c : rowCard3) {
			GradientDrawable b = new GradientDrawable();
			b.setColor(0xFFF3E8FF);
			b.setCornerRadius(density * 14);
			c.setBackground(b);
		}
		LinearLayout[] rowCard4 = {linear21, linear22, linear23};
		for (LinearLayout c : rowCard4) {
			GradientDrawable b = new GradientDrawable();
			b.setColor(0xFFDCFCE7);
			b.setCornerRadius(density * 14);
			c.setBackground(b);
		}

		getWindow().setStatusBarColor(0xFFF43F5E);

		// The reward depends on "lvl" parsed as a number: "1" gives 38, "2" gives 50, and any
		// other value, e.g. "3", gives 120.
		if (Double.parseDouble(getIntent().getStringExtra("lvl")) == 1) {
			poin = 38;
		}
		else {
			if (Double.parseDouble(getIntent().getStringExtra("lvl")) == 2) {
				poin = 50;
			}
			else {
				poin = 120;
			}
		}
		// Seeds every counter with "0" only the first time, when "crackgame" is still empty, so
		// later launches keep their progress. _getdata and the button parse these values as
		// numbers, so they must exist before _getdata runs.
		if (data.getString("crackgame", "").equals("")) {
			data.edit().putString("crackgame", "0").commit();
			data.edit().putString("crack1", "0").commit();
			data.edit().putString("crack2", "0").commit();
			data.edit().putString("crack3", "0").commit();
		}
		// Allows at most two overlapping sounds; load returns the sample ids that the button and
		// the win path pass to play.
		sound = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.success, 1);
		clicksound = sound.load(getApplicationContext(), R.raw.click, 2);
		
		final StringBuilder stringBuilder = new StringBuilder();
		try {
			// The asset name is built from the level, e.g. lvl "2" opens
			// games/crackcode/crackCode2.json.
			InputStream inputStream = getAssets().open("games/crackcode/crackCode".concat(getIntent().getStringExtra("lvl")).concat(".json"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			bufferedReader.close();
			inputStream.close();
		} catch (IOException e) {
			stringBuilder.append("خطأ في قراءة الملف: " + e.getMessage());
		}
		jsons = stringBuilder.toString();
		// Gson parses the JSON into a list of string-keyed maps; values are later read only
		// through toString.
		mapa = new Gson().fromJson(jsons, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		
		// Must run after mapa is filled, since it indexes into it.
		_getdata();
		// Only level 1 uses a fourth hint group; for every other level the fourth card is hidden,
		// matching _getdata, which fills h4 only for level 1.
		if (getIntent().getStringExtra("lvl").equals("1")) {
		}
		else {
			linear19.setVisibility(View.GONE);
		}
		
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				if (_charSequence.length() == 1) {
					edittext2.requestFocus();
				}
			}
			
			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});
		
		edittext2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				if (_charSequence.length() == 1) {
					edittext3.requestFocus();
				}
			}
			
			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});
		
		edittext2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View _v, int _keyCode, KeyEvent _event) {
				if (_keyCode == KeyEvent.KEYCODE_DEL && _event.getAction() == KeyEvent.ACTION_DOWN) {
					if (edittext2.getText().toString().isEmpty()) {
						edittext1.requestFocus();
						return true;
					}
				}
				return false;
			}
		});
		
		edittext3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View _v, int _keyCode, KeyEvent _event) {
				if (_keyCode == KeyEvent.KEYCODE_DEL && _event.getAction() == KeyEvent.ACTION_DOWN) {
					if (edittext3.getText().toString().isEmpty()) {
						edittext2.requestFocus();
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	/**
	 * Plays a short press effect: the view scales from 90% to full size over 300 ms, pivoting at
	 * its horizontal centre and 70% of its height. fillAfter keeps the final size.
	 */
	public void _clickAnimation(final View _view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f); 
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		_view.startAnimation(scaleAnimation);
	}
	
	
	/**
	 * Credits the reward first, then shows a winner dialog built from the winer layout. The
	 * dialog's back view is the only way to close it and go on to the next puzzle.
	 */
	public void _winerdialog() {
		_savepoints();
		SketchwareUtil.hideKeyboard(getApplicationContext());
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View vv = getLayoutInflater().inflate(R.layout.winer, null);
		d.setView(vv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Without a cancel by the back key or an outside tap, the back view's reset always runs
		// before the dialog closes.
		d.setCancelable(false);

		LinearLayout card = vv.findViewById(R.id.linear1);
		LinearLayout back = vv.findViewById(R.id.back);
		TextView textview1 = vv.findViewById(R.id.textview1);
		TextView textview2 = vv.findViewById(R.id.text);
		TextView coins = vv.findViewById(R.id.coins);

		// Shows the reward as a whole number, e.g. 38.0 is shown as "38".
		coins.setText(String.valueOf((long)(poin)));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Reloads the puzzle from the index already advanced by the button, puts the
				// closed lock image back and empties the digit fields before dismissing.
				_getdata();
				imageview1.setImageResource(R.drawable.lock_1);
				edittext1.setText("");
				edittext2.setText("");
				edittext3.setText("");
				d.dismiss();
			}
		});

		textview1.setText("رائع جداً لقد ساعدت ماس إكسبريس على فك القفل" + "🔥");
		textview2.setText("مرة اخرى");

		float density = getResources().getDisplayMetrics().density;

		GradientDrawable modalBg = new GradientDrawable();
		modalBg.setColor(0xFFFFFFFF);
		modalBg.setCornerRadius(density * 28);
		modalBg.setStroke((int)(density * 1.5f), 0xFFE2E8F0);
		card.setBackground(modalBg);
		card.setElevation(density * 12);

		GradientDrawable coinsBg = new GradientDrawable();
		coinsBg.setColor(0xFFFFFBEB);
		coinsBg.setCornerRadius(density * 36);
		vv.findViewById(R.id.linear4).setBackground(coinsBg);

		GradientDrawable trophyBg = new GradientDrawable();
		trophyBg.setColor(0xFFECFDF5);
		trophyBg.setCornerRadius(density * 12);
		vv.findViewById(R.id.tv_win_badge).setBackground(trophyBg);

		GradientDrawable nextPillBg = new GradientDrawable();
		nextPillBg.setColor(0xFFFEF3C7);
		nextPillBg.setCornerRadius(density * 16);
		nextPillBg.setStroke((int)(density * 1.5f), 0xFFFDE68A);
		vv.findViewById(R.id.linear8).setBackground(nextPillBg);

		GradientDrawable homeBtnBg = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF10B981, 0xFF059669});
		homeBtnBg.setCornerRadius(density * 16);
		back.setBackground(homeBtnBg);
		back.setElevation(density * 4);

		textview1.setTextColor(0xFF0F172A);
		textview2.setTextColor(0xFFFFFFFF);

		LottieAnimationView lottie = vv.findViewById(R.id.lottie1);
		// Loads the named animation from the app assets and starts it before the dialog is shown.
		lottie.setAnimation("1st.json");
		lottie.playAnimation();
		
		d.show();
	}
	
	
	/**
	 * Reads the saved index and fills each hint group from mapa. Every "hN" value is cut at its
	 * first and last comma into three cells, e.g. "a,b,c" gives "a", "b" and "c". With more commas
	 * the middle cell keeps the extra ones: "a,b,c,d" gives "a", "b,c" and "d". Each value needs
	 * at least two commas, otherwise the middle substring's start lies past its end.
	 */
	public void _getdata() {
		index = Double.parseDouble(data.getString("crack".concat(getIntent().getStringExtra("lvl")), ""));
		hint1.setText(mapa.get((int)index).get("h1").toString().substring(0, mapa.get((int)index).get("h1").toString().indexOf(",")));
		hint2.setText(mapa.get((int)index).get("h1").toString().substring(mapa.get((int)index).get("h1").toString().indexOf(",") + 1, mapa.get((int)index).get("h1").toString().lastIndexOf(",")));
		hint3.setText(mapa.get((int)index).get("h1").toString().substring(mapa.get((int)index).get("h1").toString().lastIndexOf(",") + 1, mapa.get((int)index).get("h1").toString().length()));
		texthint1.setText(mapa.get((int)index).get("th1").toString());
		
		hint4.setText(mapa.get((int)index).get("h2").toString().substring(0, mapa.get((int)index).get("h2").toString().indexOf(",")));
		hint5.setText(mapa.get((int)index).get("h2").toString().substring(mapa.get((int)index).get("h2").toString().indexOf(",") + 1, mapa.get((int)index).get("h2").toString().lastIndexOf(",")));
		hint6.setText(mapa.get((int)index).get("h2").toString().substring(mapa.get((int)index).get("h2").toString().lastIndexOf(",") + 1, mapa.get((int)index).get("h2").toString().length()));
		texthint2.setText(mapa.get((int)index).get("th2").toString());
		
		hint7.setText(mapa.get((int)index).get("h3").toString().substring(0, mapa.get((int)index).get("h3").toString().indexOf(",")));
		hint8.setText(mapa.get((int)index).get("h3").toString().substring(mapa.get((int)index).get("h3").toString().indexOf(",") + 1, mapa.get((int)index).get("h3").toString().lastIndexOf(",")));
		hint9.setText(mapa.get((int)index).get("h3").toString().substring(mapa.get((int)index).get("h3").toString().lastIndexOf(",") + 1, mapa.get((int)index).get("h3").toString().length()));
		texthint3.setText(mapa.get((int)index).get("th3").toString());
		
		// The fourth group is filled only for level 1; the other levels hide its card in
		// initializeLogic.
		if (getIntent().getStringExtra("lvl").equals("1")) {
			hint10.setText(mapa.get((int)index).get("h4").toString().substring(0, mapa.get((int)index).get("h4").toString().indexOf(",")));
			hint11.setText(mapa.get((int)index).get("h4").toString().substring(mapa.get((int)index).get("h4").toString().indexOf(",") + 1, mapa.get((int)index).get("h4").toString().lastIndexOf(",")));
			hint12.setText(mapa.get((int)index).get("h4").toString().substring(mapa.get((int)index).get("h4").toString().lastIndexOf(",") + 1, mapa.get((int)index).get("h4").toString().length()));
			texthint4.setText(mapa.get((int)index).get("th4").toString());
		}
	}
	
	
	/**
	 * Adds poin to all three totals. Each key must already hold a number string, e.g. points "100"
	 * plus 38 is stored as "138".
	 */
	public void _savepoints() {
		user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "")) + poin))).commit();
		user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "")) + poin))).commit();
		user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", "")) + poin))).commit();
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
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
