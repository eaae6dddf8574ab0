/*
 * Shows a list of challenges read from the chalange.json asset and starts MainActivity with the
 * one the user taps. onCreate binds the views and the jumper and settings preferences.
 * initializeLogic then styles the header, parses the asset into mapa through _chalanges and hands
 * mapa to Listview1Adapter. The parse must therefore finish before the adapter is created. Each
 * row is coloured by its level. A tap plays the click sound loaded into sound, stores the
 * challenge's count and time in the jumper preferences, and launches MainActivity through the
 * shared launchIntent.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class ChalangeActivity extends AppCompatActivity {
	private HashMap<String, Object> map = new HashMap<>();
	private String jsons = "";
	/**
	 * Holds the sound id returned by SoundPool.load, stored as a double and cast back to int when
	 * the click sound is played.
	 */
	private double click = 0;
	
	/**
	 * Parsed challenge entries, one map per row. _chalanges replaces the whole list, and getView
	 * and the click handler read it by list position.
	 */
	private ArrayList<HashMap<String, Object>> mapa = new ArrayList<>();
	/**
	 * One Intent reused for every tap, so extras put on it stay there for later launches unless
	 * they are removed explicitly.
	 */
	private Intent launchIntent = new Intent();
	
	private LinearLayout linear1;
	private LinearLayout chal_header;
	private LinearLayout linear13;
	private LinearLayout chal_badge;
	private LinearLayout chal_header_texts;
	private TextView tv_chal_emoji;
	private TextView tv_chal_title;
	private TextView tv_chal_sub;
	private ListView listview1;
	
	private SharedPreferences jumper;
	private SharedPreferences settings;
	private SoundPool sound;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.chalange);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		chal_header = findViewById(R.id.chal_header);
		linear13 = findViewById(R.id.linear13);
		chal_badge = findViewById(R.id.chal_badge);
		
		chal_header_texts = findViewById(R.id.chal_header_texts);
		tv_chal_emoji = findViewById(R.id.tv_chal_emoji);
		tv_chal_title = findViewById(R.id.tv_chal_title);
		tv_chal_sub = findViewById(R.id.tv_chal_sub);
		listview1 = findViewById(R.id.listview1);
		
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0xFF5CCAF2);
		
		float density = getResources().getDisplayMetrics().density;
		
		// ===== HEADER =====
		GradientDrawable headerBg = new GradientDrawable(
		GradientDrawable.Orientation.TL_BR,
		new int[]{0xFFF43F5E, 0xFFFB7185}
		);
		// The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
		// the top corners stay square and the bottom ones round by 32dp; at density 2 that is
		// 64px.
		headerBg.setCornerRadii(new float[]{0, 0, 0, 0, 32*density, 32*density, 32*density, 32*density});
		chal_header.setBackground(headerBg);
		
		// ===== BADGE =====
		GradientDrawable badgeBg = new GradientDrawable();
		badgeBg.setColor(0xFFFFFFFF);
		badgeBg.setCornerRadius(20 * density);
		chal_badge.setBackground(badgeBg);
		chal_badge.setElevation(6 * density);
		
		// This runs after the earlier setStatusBarColor call, so this colour is the one that stays
		// on the status bar.
		getWindow().setStatusBarColor(0xFFF43F5E);
		
		// Must run before the adapter is built, because the adapter keeps the list reference it is
		// given and mapa is replaced inside _chalanges.
		_chalanges();
		listview1.setAdapter(new Listview1Adapter(mapa));
		((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
		listview1.setVerticalScrollBarEnabled(false);
		// A maximum of one stream means a new click sound replaces one that is still playing
		// rather than overlapping it.
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		click = sound.load(getApplicationContext(), R.raw.click, 1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	/**
	 * Plays a quick grow-back effect from 90% to full size, pivoting at the horizontal centre and
	 * 70% down the view.
	 */
	public void _clickAnimation(final View _view) {
		// ===== Scale =====
		ScaleAnimation scale = new ScaleAnimation(
		0.9f, 1.0f,   // start/end X
		0.9f, 1.0f,   // start/end Y
		Animation.RELATIVE_TO_SELF, 0.5f,
		Animation.RELATIVE_TO_SELF, 0.7f
		);
		scale.setDuration(300);
		// Fill-after keeps the view at its final full scale once the 300ms animation ends.
		scale.setFillAfter(true);
		
		_view.startAnimation(scale);
	}
	
	
	/**
	 * Reads the whole asset line by line into one string without separators, which is harmless for
	 * JSON because line breaks are only whitespace. Gson then turns that string into a list of
	 * string-keyed maps, so the file must hold a top-level array of objects.
	 */
	public void _chalanges() {
		StringBuilder jsonString = new StringBuilder();
		try {
			InputStream is = getAssets().open("chalange.json");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				jsonString.append(line);
			}
			br.close();
			is.close();
		} catch (IOException e) {
			jsonString.append("خطأ في قراءة الملف: " + e.getMessage());
		}
		
		jsons = jsonString.toString();
		
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
		// With an Object value type, Gson yields JSON numbers as Double, so a numeric count such
		// as 10 would later read back through toString as "10.0".
		mapa = gson.fromJson(jsons, type);
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// The bounds are inclusive: for min 2 and max 5, nextInt(4) gives 0 to 3, and adding 2
		// gives 2 to 5.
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
		// Converts dp to pixels with the current display metrics; for example, 8 becomes 16.0 at
		// density 2.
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
	/**
	 * Adapter over the challenge list. Its count comes from _data, but getView and the click
	 * handler read rows from mapa, which is the same list here because the adapter is built with
	 * mapa.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// A recycled row view is reused as is, so every property below is set again on each
			// bind so that values from the previous position do not remain.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.chalanges, null);
			}
			
			final LinearLayout linear7 = _view.findViewById(R.id.linear7);
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final LinearLayout linear3 = _view.findViewById(R.id.linear3);
			final LinearLayout info_col = _view.findViewById(R.id.info_col);
			final LinearLayout linear8 = _view.findViewById(R.id.linear8);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			final TextView time = _view.findViewById(R.id.time);
			final TextView name = _view.findViewById(R.id.name);
			final LinearLayout linear2 = _view.findViewById(R.id.linear2);
			final TextView level = _view.findViewById(R.id.level);
			float density = getResources().getDisplayMetrics().density;
			
			// Each entry must have name, time and level keys, because toString is called on the
			// value directly.
			name.setText(mapa.get(_position).get("name").toString());
			time.setText(mapa.get(_position).get("time").toString());
			
			
			level.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(),"fonts/levelss.ttf"),Typeface.BOLD);
			name.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(),"fonts/ggh.ttf"),Typeface.BOLD);
			// An absent language setting defaults to an empty string and therefore takes the else
			// branch and its numeral font.
			if(settings.getString("language", "").equals("ar")){
				time.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(),"fonts/num.ttf"),Typeface.BOLD);
			}else{
				time.setTypeface(android.graphics.Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"),Typeface.BOLD);
			}
			
			GradientDrawable g = new GradientDrawable();
			g.setColor(0xFFFFFFFF);
			g.setCornerRadius(20 * density);
			g.setStroke((int)(1 * density), 0xFFE2E8F0);
			
			linear1.setBackground(g);
			linear1.setElevation(5 * density);
			
			int tagBg, tagText, badgeBg, cardBg, accentColor;
			
			String levelName = mapa.get(_position).get("level").toString();
			
			// Only "easy" and "medium" are matched by name; any other value, including "hard",
			// gets the third label and palette.
			if(levelName.equals("easy")){
				level.setText("سهل ⭐");
				// سهل - أخضر
				tagBg      = 0xFFDCFCE7;
				tagText    = 0xFF15803D;
				badgeBg    = 0xFF10B981;
				cardBg     = 0xFFECFDF5;
				accentColor= 0xFF059669;
			} else if(levelName.equals("medium")){
				level.setText("متوسط ⭐⭐");
				// متوسط - برتقالي
				tagBg      = 0xFFFEF3C7;
				tagText    = 0xFFB45309;
				badgeBg    = 0xFFF59E0B;
				cardBg     = 0xFFFFFBEB;
				accentColor= 0xFFD97706;
			} else {
				level.setText("صعب 🔥");
				// صعب - أحمر
				tagBg      = 0xFFFFE4E6;
				tagText    = 0xFFBE123C;
				badgeBg    = 0xFFF43F5E;
				cardBg     = 0xFFFFF1F2;
				accentColor= 0xFFE11D48;
			}
			
			
			GradientDrawable levelBg = new GradientDrawable();
			levelBg.setColor(tagBg);
			levelBg.setCornerRadius(12 * density);
			
			linear2.setBackground(levelBg);
			
			level.setTextColor(tagText);
			
			
			GradientDrawable badge = new GradientDrawable();
			badge.setColor(badgeBg);
			badge.setCornerRadius(6 * density);
			
			linear8.setBackground(badge);
			
			
			GradientDrawable infoBg = new GradientDrawable();
			infoBg.setColor(cardBg);
			infoBg.setCornerRadius(14 * density);
			
			linear3.setBackground(infoBg);
			
			
			time.setTextColor(accentColor);
			
			
			imageview1.setColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN);
			// في getView
			Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
			slideIn.setDuration(500);
			// The slide-in runs on every bind, so rows animate again when they scroll back into
			// view.
			linear1.startAnimation(slideIn);
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_clickAnimation(linear1);
					sound.play((int)click, 1, 1, 1, 0, 1);
					// Launches only when count, level and time are all non-empty; otherwise the
					// tap just animates and plays the sound.
					if (!mapa.get(_position).get("count").toString().equals("") && (!mapa.get(_position).get("level").toString().equals("") && !mapa.get(_position).get("time").toString().equals(""))) {
						// Each value is committed synchronously in its own edit before
						// startActivity, so the stored count and time are written by the time
						// MainActivity starts.
						jumper.edit().putString("count", mapa.get(_position).get("count").toString()).commit();
						jumper.edit().putString("time", mapa.get(_position).get("time").toString()).commit();
						launchIntent.setClass(getApplicationContext(), MainActivity.class);
						// launchIntent is shared across taps, so the hard extra is removed
						// explicitly for other levels; otherwise one earlier hard tap would mark
						// every later launch as hard.
						if (mapa.get(_position).get("level").toString().equals("hard")) {
							launchIntent.putExtra("hard", "true");
						} else {
							launchIntent.removeExtra("hard");
						}
						
						startActivity(launchIntent);
					}
				}
			
			
			});
			
			
			return _view;
		}
	
	
	}





}
