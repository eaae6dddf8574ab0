/*
 * Home screen that styles five menu cards with gradient backgrounds and sends each tap to another
 * screen. On first launch it also copies the bundled level question files into a local database on
 * a background thread, while a modal loading dialog blocks input. Preference files carry state
 * between screens: "user" holds the signed-in id and the cached expiry flag, and "jumper" records
 * which mode the levels screen opens in. After setup, a GET request with the user id asks the
 * server whether the subscription has expired. The answer is cached, a failed request falls back
 * to the cached flag, and either path shows a non-cancelable expiry dialog when the flag is set.
 * Leaving the screen takes two back presses unless the launching intent carries a "level" extra.
 */
package com.obreno.express;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {
	
	private Timer _timer = new Timer();
	private TimerTask timerTask;
	
	/**
	 * Sound id returned by SoundPool.load in initializeLogic. It is stored as a double and cast
	 * back to int in every play call.
	 */
	private double click = 0;
	/**
	 * Back-press counter. initializeLogic sets it to 1, each back press adds one, and the cancel
	 * button of _winerdialog puts it back to 1. A value of 2 at the moment of a press closes the
	 * screen.
	 */
	private double exit = 0;
	private boolean send = false;
	private String fontName = "";
	private String typeface = "";
	
	private HashMap<String, Object> update_data = new HashMap<>();
	private HashMap<String, Object> remap = new HashMap<>();
	/**
	 * Parsed body of the latest expiry response, replaced on every response.
	 */
	private HashMap<String, Object> mapstate = new HashMap<>();
	/**
	 * Created lazily by _Custom_Loading and then reused, so every show and dismiss acts on the
	 * same dialog instance.
	 */
	private ProgressDialog coreprog;
	
	private ObjectAnimator op = new ObjectAnimator();
	private ObjectAnimator op1 = new ObjectAnimator();
	private ObjectAnimator op3 = new ObjectAnimator();
	private ObjectAnimator op4 = new ObjectAnimator();
	/**
	 * One Intent is shared by every navigation in this screen. Handlers only reset its target
	 * class, so extras, action and data set by one handler stay on it for the next.
	 */
	private Intent intent = new Intent();
	private ObjectAnimator op5 = new ObjectAnimator();
	private ObjectAnimator op6 = new ObjectAnimator();
	
	private ScrollView vscroll_home;
	private LinearLayout linear2;
	private LinearLayout home_header;
	private LinearLayout cards_container;
	private LinearLayout avatar_badge;
	private LinearLayout header_texts;
	private TextView tv_avatar_emoji;
	private TextView tv_welcome;
	private TextView tv_sub_welcome;
	private LinearLayout linear9;
	private LinearLayout linear3;
	private LinearLayout linear6;
	private LinearLayout icon_box_9;
	private LinearLayout text_box_9;
	private TextView emoji_9;
	private TextView badge_9;
	private TextView title_9;
	private TextView desc_9;
	private LinearLayout linear5;
	private LinearLayout linear4;
	private LinearLayout icon_box_5;
	private TextView title_5;
	private TextView desc_5;
	private TextView emoji_5;
	private LinearLayout icon_box_4;
	private TextView title_4;
	private TextView desc_4;
	private TextView emoji_4;
	private LinearLayout linear8;
	private LinearLayout linear7;
	private LinearLayout icon_box_8;
	private TextView title_8;
	private TextView desc_8;
	private TextView emoji_8;
	private LinearLayout icon_box_7;
	private TextView title_7;
	private TextView desc_7;
	private TextView emoji_7;
	
	/**
	 * "user" holds "id", "expi" and "isAllDataGet". "jumper" holds "type", which tells the levels
	 * screen which mode it was opened for.
	 */
	private SharedPreferences user, jumper;
	private Vibrator vb;
	private SharedPreferences settings;
	/**
	 * Single-stream pool built in initializeLogic. Every card handler plays the click sound
	 * through it.
	 */
	private SoundPool sound;
	/**
	 * Sends the subscription-expiry request whose answer _exam_request_listener handles.
	 */
	private RequestNetwork exam;
	private RequestNetwork.RequestListener _exam_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be set before initialize, because initialize looks up every view in it.
		// initializeLogic then styles those views and reads the preferences that initialize
		// opened.
		setContentView(R.layout.start);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds views, opens the three preference files, and wires the card handlers and the expiry
	 * listener. No network or database work starts here; initializeLogic starts it afterwards.
	 */
	private void initialize(Bundle _savedInstanceState) {
		vscroll_home = findViewById(R.id.vscroll_home);
		linear2 = findViewById(R.id.linear2);
		home_header = findViewById(R.id.home_header);
		cards_container = findViewById(R.id.cards_container);
		avatar_badge = findViewById(R.id.avatar_badge);
		header_texts = findViewById(R.id.header_texts);
		tv_avatar_emoji = findViewById(R.id.tv_avatar_emoji);
		tv_welcome = findViewById(R.id.tv_welcome);
		tv_sub_welcome = findViewById(R.id.tv_sub_welcome);
		linear9 = findViewById(R.id.linear9);
		linear3 = findViewById(R.id.linear3);
		linear6 = findViewById(R.id.linear6);
		icon_box_9 = findViewById(R.id.icon_box_9);
		text_box_9 = findViewById(R.id.text_box_9);
		emoji_9 = findViewById(R.id.emoji_9);
		badge_9 = findViewById(R.id.badge_9);
		title_9 = findViewById(R.id.title_9);
		desc_9 = findViewById(R.id.desc_9);
		linear5 = findViewById(R.id.linear5);
		linear4 = findViewById(R.id.linear4);
		icon_box_5 = findViewById(R.id.icon_box_5);
		title_5 = findViewById(R.id.title_5);
		desc_5 = findViewById(R.id.desc_5);
		emoji_5 = findViewById(R.id.emoji_5);
		icon_box_4 = findViewById(R.id.icon_box_4);
		title_4 = findViewById(R.id.title_4);
		desc_4 = findViewById(R.id.desc_4);
		emoji_4 = findViewById(R.id.emoji_4);
		linear8 = findViewById(R.id.linear8);
		linear7 = findViewById(R.id.linear7);
		icon_box_8 = findViewById(R.id.icon_box_8);
		title_8 = findViewById(R.id.title_8);
		desc_8 = findViewById(R.id.desc_8);
		emoji_8 = findViewById(R.id.emoji_8);
		icon_box_7 = findViewById(R.id.icon_box_7);
		title_7 = findViewById(R.id.title_7);
		desc_7 = findViewById(R.id.desc_7);
		emoji_7 = findViewById(R.id.emoji_7);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
		vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		exam = new RequestNetwork(this);
		
		linear9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// The card animates at the moment navigation starts, so the next screen
						// may cover it before the 300 ms animation ends.
						_clickAnimation(linear9);
						// Plays the click at full volume on both channels, with priority 1, no
						// loop and normal rate.
						sound.play((int)click, 1, 1, 1, 0, 1);
						// Writes the mode "trainer" before LevelsActivity opens. commit is
						// synchronous, so the value is on disk before the next screen reads it.
						// This card needs no signed-in user.
						jumper.edit().putString("type", "trainer").commit();
						intent.setClass(getApplicationContext(), LevelsActivity.class);
						startActivity(intent);
					}
				});
		
		// The games card needs no sign-in and writes no mode.
		linear5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_clickAnimation(linear5);
						sound.play((int)click, 1, 1, 1, 0, 1);
						intent.setClass(getApplicationContext(), GamesActivity.class);
						startActivity(intent);
					}
				});
		
		linear4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_clickAnimation(linear4);
						sound.play((int)click, 1, 1, 1, 0, 1);
						// An empty stored id means nobody is signed in, so the sign-in dialog
						// replaces navigation.
						if (user.getString("id", "").equals("")) {
							_dialog();
						}
						else {
							// The mode value is stored with exactly this spelling, and the levels
							// screen must compare against the same string.
							jumper.edit().putString("type", "chalange").commit();
							intent.setClass(getApplicationContext(), LevelsActivity.class);
							startActivity(intent);
						}
					}
				});
		
		linear8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						sound.play((int)click, 1, 1, 1, 0, 1);
						_clickAnimation(linear8);
						// Signed-out users get only a toast asking them to sign in, not the dialog
						// the other protected cards show.
						if (user.getString("id", "").equals("")) {
							SketchwareUtil.showMessage(getApplicationContext(), "برجاء تسجيل الدخول اولاً");
						}
						else {
							intent.setClass(getApplicationContext(), ProfileActivity.class);
							startActivity(intent);
						}
					}
				});
		
		linear7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_clickAnimation(linear7);
						sound.play((int)click, 1, 1, 1, 0, 1);
						if (user.getString("id", "").equals("")) {
							_dialog();
						}
						else {
							intent.setClass(getApplicationContext(), LoginActivity.class);
							// The "exame" extra stays on the shared intent after this call.
							intent.putExtra("exame", "true");
							startActivity(intent);
						}
					}
				});
		
		_exam_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				// Gson maps a JSON boolean to Boolean, so toString gives "true". A quoted "true"
				// string also compares equal.
				mapstate = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				if (mapstate.get("success").toString().equals("true")) {
					if (mapstate.get("expired").toString().equals("true")) {
						user.edit().putString("expi", "true").commit();
						_expired();
					}
					else {
						user.edit().putString("expi", "false").commit();
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				if (user.getString("expi", "").equals("true")) {
					_expired();
				}
			}
		};
	}
	
	/**
	 * Styles the screen, prepares the click sound, starts the one-time level import unless it is
	 * flagged done, and then sends the expiry check.
	 */
	private void initializeLogic() {
		Window window = getWindow();
		// Translucent status must be cleared and system-bar drawing enabled for setStatusBarColor
		// to take effect. The colour set here is replaced further down.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(0xFF43C8FD);
		// Converts dp to px. For example, with density 2.0 the 32 dp header corners become 64 px.
		float d = getResources().getDisplayMetrics().density;
		
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF3B82F6, 0xFF6366F1});
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left. Zeros in the first four leave the top square, so only the bottom corners
		// round.
		grad.setCornerRadii(new float[]{0, 0, 0, 0, 32*d, 32*d, 32*d, 32*d});
		home_header.setBackground(grad);
		
		GradientDrawable av = new GradientDrawable();
		av.setColor(0xFFFFFFFF);
		av.setCornerRadius(20*d);
		avatar_badge.setBackground(av);
		avatar_badge.setElevation(6*d);
		
		GradientDrawable g9 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFF43F5E, 0xFFFB7185});
		g9.setCornerRadius(24*d);
		linear9.setBackground(g9);
		linear9.setElevation(8*d);
		
		GradientDrawable grid = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFF59E0B, 0xFFEA580C});
		grid.setCornerRadius(22*d);
		linear5.setBackground(grid);
		linear5.setElevation(6*d);
		
		GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF06B6D4, 0xFF0284C7});
		gr.setCornerRadius(22*d);
		linear4.setBackground(gr);
		linear4.setElevation(6*d);
		
		GradientDrawable gpr = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF8B5CF6, 0xFF6D28D9});
		gpr.setCornerRadius(22*d);
		linear8.setBackground(gpr);
		linear8.setElevation(6*d);
		
		GradientDrawable gu = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF10B981, 0xFF059669});
		gu.setCornerRadius(22*d);
		linear7.setBackground(gu);
		linear7.setElevation(6*d);
		
		// One drawable instance backs all five icon boxes, so any later change to it shows on all
		// of them at once.
		GradientDrawable icb5 = new GradientDrawable();
		icb5.setColor(0x33FFFFFF);
		icb5.setCornerRadius(16*d);
		icon_box_9.setBackground(icb5);
		icon_box_5.setBackground(icb5);
		icon_box_4.setBackground(icb5);
		icon_box_8.setBackground(icb5);
		icon_box_7.setBackground(icb5);
		
		GradientDrawable badg = new GradientDrawable();
		badg.setColor(0x33FFFFFF);
		badg.setCornerRadius(12*d);
		badge_9.setBackground(badg);
		
		// This colour wins over the one set at the top of this method.
		getWindow().setStatusBarColor(0xFF3B82F6);
		// Starts the counter at 1 so the first back press shows the hint instead of leaving.
		exit = 1;
		// Seeds the totals that the trainer and the games add to, so signed-out players have them.
		if (user.getString("points", "").equals("")) {
			user.edit().putString("points", "0").commit();
		}
		if (user.getString("coins", "").equals("")) {
			user.edit().putString("coins", "0").commit();
		}
		if (user.getString("mainpoints", "").equals("")) {
			user.edit().putString("mainpoints", "0").commit();
		}
		// Arguments are max streams 1, the music stream and quality 0. With one stream, starting a
		// new play stops the sound already playing.
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// load returns the id at once but decodes asynchronously. A tap before decoding finishes
		// plays nothing.
		click = sound.load(getApplicationContext(), R.raw.click, 1);
		// Unless "isAllDataGet" is "true", the blocking dialog is shown and the import thread is
		// started. That thread hides the dialog only when all eleven levels exist.
		if (!user.getString("isAllDataGet", "").equals("true")) {
			_Custom_Loading(true);
			_getandSaveData();
		}
		// A fresh map ensures only custom_id is sent. It carries the stored id, which is empty
		// when nobody is signed in.
		remap = new HashMap<>();
		remap.put("custom_id", user.getString("id", ""));
		exam.setParams(remap, 0);
		// The expiry check runs every time this screen is created, not only on first launch.
		exam.startRequestNetwork("GET", "https://quizhub.example/get_date.php", "", _exam_request_listener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
		sound.release();
	}
	
	@Override
	public void onBackPressed() {
		if (getIntent().hasExtra("level")) {
			finish();
		}
		else {
			if (exit == 2) {
				finish();
			}
			if (exit == 1) {
				SketchwareUtil.showMessage(getApplicationContext(), "اضغط مرة اخرى للخروج");
			}
			exit++;
		}
	}
	
	/**
	 * Slides the view from _value px back to its resting horizontal offset over 700 ms. For
	 * example, 300 starts it 300 px to the right. The caller supplies the animator and this method
	 * retargets it.
	 */
	public void _animation(final ObjectAnimator _anim, final View _var, final double _value) {
		_anim.setTarget(_var);
		_anim.setPropertyName("translationX");
		_anim.setFloatValues((float)_value, 0);
		_anim.setDuration(700);
		_anim.start();
	}
	
	/**
	 * The pivot sits at the horizontal centre and 70% down the view, so the card appears to press
	 * toward its lower middle.
	 */
	public void _clickAnimation(final View _var1) {
		// صغر شوية (0.9) ثم رجوع للحجم الطبيعي
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				0.9f, 1.0f,
				0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.7f
		);
		scaleAnimation.setDuration(300);
		// Keeping the end state leaves the view at scale 1.0, which matches its normal size.
		scaleAnimation.setFillAfter(true);
		_var1.startAnimation(scaleAnimation);
	}
	
	/**
	 * Cancelable sign-in prompt. Its button opens LoginpageActivity through the shared intent and
	 * then dismisses itself.
	 */
	public void _dialog() {
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View inflate = getLayoutInflater().inflate(R.layout.readydialog,null);
		d.setView(inflate);
		// Window features must be requested before the dialog is shown. The transparent background
		// on the next line lets only the rounded layout corners show.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(true);
		LinearLayout linear1 = inflate.findViewById(R.id.linear1);
		LinearLayout back = inflate.findViewById(R.id.back);
		TextView textview1 = inflate.findViewById(R.id.textview1);
		TextView text = inflate.findViewById(R.id.text);
		
		back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						intent.setClass(getApplicationContext(), LoginpageActivity.class);
						startActivity(intent);
						d.dismiss();
					}
				});
		
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(26 * density);
		// The 1.5 dp stroke is truncated to whole pixels. For example, density 2.75 gives 4.125,
		// which becomes 4 px.
		gd.setStroke((int)(1.5f * density), 0xFFE2E8F0);
		linear1.setBackground(gd);
		linear1.setElevation(12 * density);
		// خلفية الدايلوج الداخلية
		GradientDrawable dlgBg = new GradientDrawable();
		dlgBg.setColor(0xFFEFF6FF);
		dlgBg.setCornerRadius(28 * density);
		// Looks up linear4 inside the inflated dialog layout, not the activity field of the same
		// name.
		inflate.findViewById(R.id.linear4).setBackground(dlgBg);
		
		// زرار الدخول gradient
		GradientDrawable loginBtn = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF3B82F6, 0xFF4F46E5});
		loginBtn.setCornerRadius(16 * density);
		back.setBackground(loginBtn);
		back.setElevation(4 * density);
		textview1.setTextColor(0xFF0F172A);
		text.setTextColor(0xFFFFFFFF);
		textview1.setText("لدخول اختبار اونلاين تحتاج الى تسجيل دخول");
		text.setText("تسجيل الدخول");
		d.show();
	}
	
	
	/**
	 * Non-cancelable exit confirmation. The red button closes every activity in the task and ends
	 * the process. The blue button puts the back counter at 1 and closes the dialog, so the next
	 * back press shows the hint again.
	 */
	public void _winerdialog() {
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View inflate = getLayoutInflater().inflate(R.layout.qudialog,null);
		d.setView(inflate);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(false);
		LinearLayout linear1 = inflate.findViewById(R.id.linear1);
		LinearLayout back = inflate.findViewById(R.id.back);
		LinearLayout aga = inflate.findViewById(R.id.aga);
		TextView textview1 = inflate.findViewById(R.id.textview1);
		TextView text = inflate.findViewById(R.id.text);
		TextView textview2 = inflate.findViewById(R.id.textview2);
		
		aga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				finishAffinity();
				// finishAffinity only schedules the activities to close, and System.exit then ends
				// the process immediately.
				System.exit(0);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						exit = 1;
						d.dismiss();
					}
				});
		textview2.setText("خروج");
		text.setText("إلغاء");
		textview1.setText("هل تريد الخروج من تطبيق كويز برو ");
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(26 * density);
		gd.setStroke((int)(1.5f * density), 0xFFE2E8F0);
		linear1.setBackground(gd); linear1.setElevation(12 * density);
		GradientDrawable dlgBg = new GradientDrawable();
		dlgBg.setColor(0xFFFFFBEB);
		dlgBg.setCornerRadius(32 * density);
		inflate.findViewById(R.id.linear4).setBackground(dlgBg);
		GradientDrawable regBtn = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF3B82F6, 0xFF4F46E5});
		regBtn.setCornerRadius(16 * density);
		back.setBackground(regBtn); back.setElevation(4 * density);
		text.setTextColor(0xFFFFFFFF);
		GradientDrawable regBtna = new GradientDrawable();
		regBtna.setColor(0xFFFFE4E6);
		regBtna.setCornerRadius(16 * density);
		regBtna.setStroke((int)(1.5f * density), 0xFFFECDD3);
		// findViewById on a view returns the view itself when its own id matches, so this styles
		// aga directly.
		aga.findViewById(R.id.aga).setBackground(regBtna);
		textview2.setTextColor(0xFFE11D48);
		LinearLayout linear8 = inflate.findViewById(R.id.linear8);
		// The null check lets this code run with layouts that lack linear8.
		if (linear8 != null) {
			GradientDrawable l8 = new GradientDrawable();
			l8.setColor(0xFFFEF3C7);
			l8.setCornerRadius(16 * density);
			l8.setStroke((int)(1 * density), 0xFFFDE68A);
			linear8.setBackground(l8);
			
		}
		
		// ===== النص =====
		textview1.setTextColor(0xFF0F172A);
		
		// ===== أيقونة =====
		LottieAnimationView lottie1 = inflate.findViewById(R.id.lottie1);
		// Loads the animation from the app's assets by file name and starts it.
		lottie1.setAnimation("1st.json");
		lottie1.playAnimation();
		
		d.show();
	}
	
	/**
	 * Imports levels 1 to 11 from the asset files on a worker thread and skips any level the
	 * database already reports, so a rerun only fills gaps. The result is then checked again on
	 * the UI thread.
	 */
	public void _getandSaveData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBHelper dbHelper = new DBHelper(StartActivity.this);
				for (int levelId = 1; levelId <= 11; levelId++) {
					if (!dbHelper.isLevelExists(levelId)) {
						try {
							
							// The path is built from the level number. For example, levelId 3
							// opens "levels/level3.json".
							InputStream is = getAssets().open("levels/level" + levelId + ".json");
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								// Each line is trimmed and appended with no separator, so the file
								// becomes one compact string. Spaces inside a line are kept.
								sb.append(line.trim());
							}
							br.close();
							is.close();
							
							String jsonString = sb.toString();
							// Expects a top-level array of flat objects. Dropping the first and
							// last characters removes the brackets, and splitting on "},{"
							// separates the objects but strips their inner braces. For example,
							// [{"1":"a","result":2},{"1":"b","result":1}] yields
							// {"1":"a","result":2 and "1":"b","result":1}.
							String[] entries = jsonString.substring(1, jsonString.length() - 1).split("\\},\\{");
							for (String entry : entries) {
								// The first entry still has its opening brace and the last its
								// closing one, so braces are added only where missing.
								if (!entry.startsWith("{")) entry = "{" + entry;
								if (!entry.endsWith("}")) entry = entry + "}";
								
								// Splits fields on commas, then each field on colons. A field that
								// does not split into exactly two parts on ':' is dropped, so
								// values must contain neither commas nor colons.
								String[] fields = entry.substring(1, entry.length() - 1).split(",");
								
								// Six answer slots. Slots with no matching key stay null and are
								// inserted as null. answer stays 0 when "result" is absent.
								String[] questions = new String[6];
								int answer = 0;
								
								for (String field : fields) {
									String[] pair = field.split(":");
									if (pair.length != 2) continue;
									String key = pair[0].replace("\"", "").trim();
									String value = pair[1].replace("\"", "").trim();
									
									if (key.equals("result")) {
										answer = Integer.parseInt(value);
									} else {
										// Keys other than "result" must be "1" to "6". For
										// example, key "4" fills index 3.
										int index = Integer.parseInt(key) - 1;
										questions[index] = value;
									}
								}
								
								// insert into DB
								dbHelper.insertLevel(levelId,
										questions[0], questions[1], questions[2],
										questions[3], questions[4], questions[5],
										answer);
							}
						} catch (IOException e) {
							// A read error ends this level's import, and the loop continues with
							// the next level. The final check then lists that level as missing.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									
								}
							});
						}
					}
				}
				
				// Runs on the UI thread because it dismisses the dialog or shows a toast. It uses
				// a separate DBHelper from the worker's.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DBHelper dbHelper = new DBHelper(StartActivity.this);
						
						// check for missing levels
						ArrayList<Integer> missingLevels = new ArrayList<>();
						for (int i = 1; i <= 11; i++) {
							if (!dbHelper.isLevelExists(i)) {
								missingLevels.add(i);
							}
						}
						
						// If every level is present, the loading dialog closes. Otherwise the
						// dialog stays up and a toast lists the missing level numbers.
						if (missingLevels.isEmpty()) {
							_Custom_Loading(false);
							
						} else {
							// Builds a comma-separated list. For example, missing levels 3 and 7
							// give "…: 3, 7".
							StringBuilder sb = new StringBuilder("يوجد خطاء في المستوى: ");
							for (int i = 0; i < missingLevels.size(); i++) {
								sb.append(missingLevels.get(i));
								if (i < missingLevels.size() - 1) sb.append(", ");
							}
							SketchwareUtil.showMessage(getApplicationContext(), sb.toString());
						}
					}
				});
				
			}
		}).start();
	}
	/**
	 * true shows the blocking loading dialog and false dismisses it. false before the dialog was
	 * ever created does nothing.
	 */
	public void _Custom_Loading(final boolean _switch) {
		if (_switch) {
			if (coreprog == null) {
				coreprog = new ProgressDialog(this);
				coreprog.setCancelable(false);
				coreprog.setCanceledOnTouchOutside(false);
				coreprog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				coreprog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			// The content view is replaced after show, so a freshly inflated layout takes the
			// place of the one the dialog installs on showing. This happens on every call.
			coreprog.setMessage(null);
			coreprog.show();
			View innerView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
			LinearLayout linear_base = innerView.findViewById(R.id.linear_base);
			
			android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
			shape.setColor(android.graphics.Color.parseColor("#FFFFFF"));
			// The 100 px radius is not scaled by density, so the rounding looks smaller on denser
			// screens.
			shape.setCornerRadius(100f);
			
			linear_base.setBackground(shape);
			coreprog.setContentView(innerView);
		} else {
			if (coreprog != null) {
				coreprog.dismiss();
			}
		}
	}
	
	
	/**
	 * Non-cancelable subscription-expired dialog built on the same layout as the exit dialog. Its
	 * icon, linear8 and linear4 are hidden, leaving the message and two buttons.
	 */
	public void _expired() {
		final AlertDialog d = new AlertDialog.Builder(this).create();
		
		View inflate = getLayoutInflater().inflate(R.layout.qudialog,null);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setView(inflate);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(false);
		
		LinearLayout l = inflate.findViewById(R.id.linear1);
		LinearLayout linear8 = inflate.findViewById(R.id.linear8);
		LinearLayout logout = inflate.findViewById(R.id.back);
		LinearLayout contact = inflate.findViewById(R.id.aga);
		
		TextView text=inflate.findViewById(R.id.textview1);
		TextView ondx=inflate.findViewById(R.id.text);
		TextView aga=inflate.findViewById(R.id.textview2);
		TextView endi=inflate.findViewById(R.id.coins);
		
		
		text.setText("نأسف تم آنتهاء إشتراكك");
		aga.setText("تواصل مع المشرف");
		ondx.setText("خروج");
		
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Sets the view action and link data on the shared intent, where they remain for
				// later navigations.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://wa.me/" + "200000000000"));
				startActivity(intent);
			}
		});
		
		logout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// Closes every activity in the task but, unlike the exit dialog, leaves
						// the process running.
						finishAffinity();
						
					}
				});
		
		
		
		float density = getResources().getDisplayMetrics().density;
		
		// ===== خلفية الداليج الرئيسية =====
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(android.graphics.Color.WHITE);
		gd.setCornerRadius(26 * density);
		gd.setStroke((int)(1.5f * density), 0xFFE2E8F0);
		l.setBackground(gd);
		l.setElevation(12 * density);
		
		// ===== خلفية الـ linear4 =====
		GradientDrawable dlgBg = new GradientDrawable();
		dlgBg.setColor(0xFFFFF1F2);
		dlgBg.setCornerRadius(32 * density);
		inflate.findViewById(R.id.linear4).setBackground(dlgBg);
		
		// ===== زرار الخروج =====
		GradientDrawable regBtn = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFF43F5E, 0xFFE11D48});
		regBtn.setCornerRadius(16 * density);
		logout.setBackground(regBtn);
		logout.setElevation(4 * density);
		ondx.setTextColor(0xFFFFFFFF);
		
		// ===== زرار التواصل مع المشرف =====
		if (contact != null) {
			contact.setVisibility(View.VISIBLE);
			GradientDrawable loginBtn = new GradientDrawable();
			loginBtn.setColor(0xFFECFDF5);
			loginBtn.setCornerRadius(16 * density);
			loginBtn.setStroke((int)(1.5f * density), 0xFFA7F3D0);
			contact.setBackground(loginBtn);
			if (aga != null) aga.setTextColor(0xFF059669);
		}
		
		// ===== النص الرئيسي =====
		text.setTextColor(0xFF0F172A);
		
		// ===== إخفاء الـ linear8 =====
		if (linear8 != null) linear8.setVisibility(View.GONE);
		
		// ===== أيقونة Lottie =====
		LottieAnimationView lu1 = inflate.findViewById(R.id.lottie1);
		if (lu1 != null) lu1.setVisibility(View.GONE);
		
		// ===== إخفاء الـ linear4 =====
		inflate.findViewById(R.id.linear4).setVisibility(View.GONE);
		
		d.show();
	}
	
	/**
	 * Short toast using the application context, so it can be shown without an activity window.
	 */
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
	public float getDip(int _input){
		// Converts dp to px with the current metrics. For example, 16 at density 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		// Reads the current metrics, so the value changes with screen rotation.
		// getDisplayHeightPixels below does the same for height.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
