/*
 * Shows a scrolling list of ten levels, styles each row as a gradient card, and routes a tap on
 * one of the first six rows either to the challenge screen or to a difficulty picker. onCreate
 * binds the views and the "jumper" preferences, then initializeLogic styles the header, fills mapa
 * through _lev, loads the click sound and attaches Listview1Adapter over mapa. A tap stores the
 * chosen "level" in jumper, and the picker also stores "type", before the next activity starts, so
 * those preference keys carry the choice onward. One shared Intent is retargeted for every
 * navigation.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LevelsActivity extends AppCompatActivity {
	
	/**
	 * Scratch entry for _lev; each level gets a fresh HashMap before it is added, so the rows in
	 * mapa never share one map.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Sound ID returned by SoundPool.load, kept as a double and cast back to int when played.
	 */
	private double click = 0;
	
	/**
	 * Level rows in display order; the adapter holds this same list, and getView reads mapa
	 * directly instead of its own _data copy of the reference.
	 */
	private ArrayList<HashMap<String, Object>> mapa = new ArrayList<>();
	
	/**
	 * Reused for every navigation; setClass retargets it just before each startActivity.
	 */
	private Intent intent = new Intent();
	/**
	 * Created with maxStreams 1, so a new click sound replaces one still playing.
	 */
	private SoundPool sound;
	/**
	 * Private preferences file "jumper"; this screen writes the "level" and "type" keys and reads
	 * "type".
	 */
	private SharedPreferences jumper;
	
	private LinearLayout linear9;
	private LinearLayout levels_header;
	private LinearLayout linear13;
	private LinearLayout levels_badge;
	private LinearLayout levels_header_texts;
	private TextView tv_levels_emoji;
	private TextView tv_levels_title;
	private TextView tv_levels_sub;
	private ListView listview1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.levels);
		// Must run before initializeLogic, which styles views that this call looks up.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear9 = findViewById(R.id.linear9);
		levels_header = findViewById(R.id.levels_header);
		linear13 = findViewById(R.id.linear13);
		levels_badge = findViewById(R.id.levels_badge);
		levels_header_texts = findViewById(R.id.levels_header_texts);
		tv_levels_emoji = findViewById(R.id.tv_levels_emoji);
		tv_levels_title = findViewById(R.id.tv_levels_title);
		tv_levels_sub = findViewById(R.id.tv_levels_sub);
		listview1 = findViewById(R.id.listview1);
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		// Scale from dp to pixels; for example, 32 dp at density 2.0 becomes 64 px.
		float density = getResources().getDisplayMetrics().density;
		
		// ── Header gradient ──
		GradientDrawable headerGd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
				new int[]{0xFF06B6D4, 0xFF0284C7});
		// Radii go in pairs as top-left, top-right, bottom-right, bottom-left, so only the two
		// bottom corners of the header are rounded.
		headerGd.setCornerRadii(new float[]{0,0, 0,0, 32*density,32*density, 32*density,32*density});
		levels_header.setBackground(headerGd);
		
		// ── Badge pill ──
		GradientDrawable badgeGd = new GradientDrawable();
		badgeGd.setColor(0xFFFFFFFF);
		badgeGd.setCornerRadius(20*density);
		levels_badge.setBackground(badgeGd);
		levels_badge.setElevation(6*density);
		
		// ── Status bar ──
		getWindow().setStatusBarColor(0xFF06B6D4);
		// Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
		// setStatusBarColor take effect; the later colour call replaces the one set just above.
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0xFF5CCAF2);
		
		// Fills mapa before the adapter is attached; _lev only appends, so calling it again would
		// add ten duplicate rows.
		_lev();
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous, so a tap that arrives before the sound has finished loading
		// plays nothing.
		click = sound.load(getApplicationContext(), R.raw.click, 1);
		listview1.setAdapter(new Listview1Adapter(mapa));
		((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
		listview1.setVerticalScrollBarEnabled(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	/**
	 * Appends the ten level entries, all with string values: "level" is the text later saved to
	 * preferences, "name" is the card title and "img" is a drawable resource name resolved at bind
	 * time.
	 */
	public void _lev() {
		
		// Level 1
		map = new HashMap<>();
		map.put("level",  "1");map.put("name", "المستوي الأول");
		map.put("color",  "#FFBE0B");map.put("img", "icon_11");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 2
		map = new HashMap<>();
		map.put("level",  "2");map.put("name", "المستوي الثاني");
		map.put("color",  "#ff006e");map.put("img", "icon_8");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 3
		map = new HashMap<>();
		map.put("level",  "3");map.put("name", "المستوي الثالث");
		map.put("color",  "#8338EC");map.put("img", "icon_1");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 4
		map = new HashMap<>();
		map.put("level",  "4");map.put("name", "المستوي الرابع");
		map.put("color",  "#3a86ff");map.put("img", "icon_5");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 5
		map = new HashMap<>();
		map.put("level",  "5");map.put("name", "المستوي الخامس");
		map.put("color",  "#fb5607");map.put("img", "icon_7");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 6
		map = new HashMap<>();
		map.put("level",  "6");map.put("name", "المستوي السادس");
		map.put("color",  "#FFBE0B");map.put("img", "icon_6");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 7
		map = new HashMap<>();
		map.put("level",  "7");map.put("name", "المستوي السابع");
		map.put("color",  "#ff006e");map.put("img", "icon_8");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 8
		map = new HashMap<>();
		map.put("level",  "8");map.put("name", "المستوي الثامن");
		map.put("color",  "#8338EC");map.put("img", "icon_4");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 9
		map = new HashMap<>();
		map.put("level",  "9");map.put("name", "المستوي التاسع");
		map.put("color",  "#3a86ff");map.put("img", "icon_5");map.put("txt", "#000000");
		mapa.add(map);
		
		// Level 10
		map = new HashMap<>();
		map.put("level",  "10");map.put("name", "المستوي العاشر");
		map.put("color",  "#fb5607");map.put("txt", "#000000");map.put("img", "icon_10");
		mapa.add(map);
	}
	
	
	/**
	 * Adapter over the level list; the row count comes from _data, while getView takes row content
	 * from mapa, and both point to the same list here.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() { return _data.size(); }
		
		@Override
		public HashMap<String, Object> getItem(int _index) { return _data.get(_index); }
		
		@Override
		public long getItemId(int _index) { return _index; }
		
		/**
		 * Restyles every field on each call because a recycled row may still hold another row's
		 * state, such as the 0.75 alpha of a locked card, which is why both branches below set the
		 * alpha and the status text.
		 */
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.livel, null);
			}
			
			// ── find views ──
			final LinearLayout linear1       = _view.findViewById(R.id.linear1);
			final LinearLayout m1            = _view.findViewById(R.id.m1);
			final LinearLayout img_container = _view.findViewById(R.id.img_container);
			final LinearLayout linear8       = _view.findViewById(R.id.linear8);
			final ImageView img              = _view.findViewById(R.id.img);
			final TextView level_status      = _view.findViewById(R.id.level_status_badge);
			final TextView textview2         = _view.findViewById(R.id.textview2);
			
			float density = getResources().getDisplayMetrics().density;
			
			// ── data ──
			textview2.setText(mapa.get(_position).get("name").toString());
			// Looks up the drawable whose name is stored under "img", for example "icon_11" for
			// level 1.
			img.setImageResource(getResources().getIdentifier(
					mapa.get(_position).get("img").toString(), "drawable", getPackageName()));
			
			Typeface spa = Typeface.createFromAsset(getAssets(), "fonts/spa.ttf");
			textview2.setTypeface(spa, Typeface.BOLD);
			textview2.setTextColor(0xFFFFFFFF);
			
			// ── gradient card ──
			int c1, c2;
			// each available level gets its own colour pair
			int[][] paletteColors = {
					{0xFF3B82F6, 0xFF2563EB}, // blue
					{0xFF10B981, 0xFF059669}, // green
					{0xFFF59E0B, 0xFFEA580C}, // orange
					{0xFF8B5CF6, 0xFF6D28D9}, // purple
					{0xFFF43F5E, 0xFFE11D48}, // rose/red
					{0xFF06B6D4, 0xFF0284C7}  // cyan
			};
			// Positions 0 to 5 (levels 1 to 6) are open; with six palette pairs, position % 6
			// equals the position, so position 2 gets the orange pair, while positions 6 to 9 all
			// get the slate pair.
			boolean isAvailable = _position < 6;
			if (isAvailable) {
				int[] pair = paletteColors[_position % paletteColors.length];
				c1 = pair[0]; c2 = pair[1];
				level_status.setText("متاح الآن ▶");
				img.setAlpha(1.0f);
			} else {
				c1 = 0xFF94A3B8;
				c2 = 0xFF64748B;
				level_status.setText("🔒 قريباً");
				img.setAlpha(0.75f);
			}
			
			// Horizontal gradient from c1 on the left to c2 on the right, with rounded corners.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{c1, c2});
			gd.setCornerRadius(22*density);
			m1.setBackground(gd);
			m1.setElevation(6*density);
			
			// ── image container bg ──
			GradientDrawable imgBg = new GradientDrawable();
			imgBg.setColor(0x33FFFFFF);
			imgBg.setCornerRadius(18*density);
			img_container.setBackground(imgBg);
			
			// ── status badge bg ──
			GradientDrawable badgeBg = new GradientDrawable();
			badgeBg.setColor(0x33FFFFFF);
			badgeBg.setCornerRadius(10*density);
			level_status.setBackground(badgeBg);
			
			// ── slide in animation ──
			android.view.animation.Animation anim =
					android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),
							android.R.anim.slide_in_left);
			// Runs on every bind, including when scrolling recycles a row, so cards slide in again
			// as they come into view.
			anim.setDuration(500);
			linear1.startAnimation(anim);
			
			// ── click ──
			m1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_clickAnimation(m1);
					_clickAnimation(img_container);
					// Plays the loaded ID at full volume on both channels, priority 1, no loop,
					// normal rate.
					sound.play((int)click, 1, 1, 1, 0, 1);
					
					// Same bound as isAvailable above; both checks must change together to unlock
					// more levels.
					if (_position < 6) {
						// commit writes synchronously, so the activity started next already reads
						// the new level.
						jumper.edit().putString("level", mapa.get(_position).get("level").toString()).commit();
						// The default "" means an unset "type" leads to the difficulty sheet.
						if (jumper.getString("type", "").equals("chalange")) {
							intent.setClass(getApplicationContext(), ChalangeActivity.class);
							startActivity(intent);
						} else {
							final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(LevelsActivity.this);
							View bottomsheet = getLayoutInflater().inflate(R.layout.bottom, null);
							bottomSheetDialog.setContentView(bottomsheet);
							// Clears the Material sheet container's default background so the
							// rounded corners drawn on bg stay visible.
							bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet)
									.setBackgroundResource(android.R.color.transparent);
							
							final TextView maint       = bottomsheet.findViewById(R.id.maint);
							final TextView t1          = bottomsheet.findViewById(R.id.t1);
							final TextView t2          = bottomsheet.findViewById(R.id.t2);
							final TextView t3          = bottomsheet.findViewById(R.id.t3);
							final LinearLayout bg      = bottomsheet.findViewById(R.id.bg);
							final LinearLayout b1      = bottomsheet.findViewById(R.id.b1);
							final LinearLayout b2      = bottomsheet.findViewById(R.id.b2);
							final LinearLayout b3      = bottomsheet.findViewById(R.id.b3);
							final LinearLayout sheetHandle = bottomsheet.findViewById(R.id.sheet_handle);
							final TextView badge1      = bottomsheet.findViewById(R.id.badge_t1);
							final TextView badge2      = bottomsheet.findViewById(R.id.badge_t2);
							final TextView badge3      = bottomsheet.findViewById(R.id.badge_t3);
							
							float sd = getResources().getDisplayMetrics().density;
							
							// sheet bg
							GradientDrawable sheetBg = new GradientDrawable();
							sheetBg.setColor(0xFFFFFFFF);
							// Rounds only the top two corners, since the sheet rises from the
							// bottom edge.
							sheetBg.setCornerRadii(new float[]{28*sd,28*sd, 28*sd,28*sd, 0,0, 0,0});
							bg.setBackground(sheetBg);
							
							// handle
							GradientDrawable handleBg = new GradientDrawable();
							handleBg.setColor(0xFFCBD5E1);
							handleBg.setCornerRadius(10*sd);
							sheetHandle.setBackground(handleBg);
							
							// b1 easy → green
							GradientDrawable gb1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
									new int[]{0xFF10B981, 0xFF059669});
							gb1.setCornerRadius(18*sd); b1.setBackground(gb1); b1.setElevation(4*sd);
							
							// b2 medium → amber
							GradientDrawable gb2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
									new int[]{0xFFF59E0B, 0xFFEA580C});
							gb2.setCornerRadius(18*sd); b2.setBackground(gb2); b2.setElevation(4*sd);
							
							// b3 hard → rose/red
							GradientDrawable gb3 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
									new int[]{0xFFF43F5E, 0xFFE11D48});
							gb3.setCornerRadius(18*sd); b3.setBackground(gb3); b3.setElevation(4*sd);
							
							// badge pills
							GradientDrawable badgeBg1 = new GradientDrawable();
							// One drawable instance is set on all three badges, so any change to
							// it shows on every badge.
							badgeBg1.setColor(0x33FFFFFF); badgeBg1.setCornerRadius(12*sd);
							badge1.setBackground(badgeBg1);
							badge2.setBackground(badgeBg1);
							badge3.setBackground(badgeBg1);
							
							// text
							maint.setText("تحب التحدي يكون 🎯");
							t1.setText("سهل");
							t2.setText("متوسط");
							t3.setText("صعب");
							
							// clicks
							b1.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									// Dismissing first keeps the sheet from staying over this
									// screen when the user comes back.
									bottomSheetDialog.dismiss();
									// Overwrites "type", so the challenge branch is not taken on
									// later taps until something else stores "chalange" again.
									jumper.edit().putString("type", "easy").commit();
									intent.setClass(getApplicationContext(), TrianerActivity.class);
									startActivity(intent);
								}
							});
							// Same as the easy button, but stores "medum".
							b2.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									bottomSheetDialog.dismiss();
									jumper.edit().putString("type", "medum").commit();
									intent.setClass(getApplicationContext(), TrianerActivity.class);
									startActivity(intent);
								}
							});
							// Same as the easy button, but stores "hard".
							b3.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									bottomSheetDialog.dismiss();
									jumper.edit().putString("type", "hard").commit();
									intent.setClass(getApplicationContext(), TrianerActivity.class);
									startActivity(intent);
								}
							});
							
							// Back or a tap outside closes the sheet without writing "type"; the
							// "level" written above stays stored.
							bottomSheetDialog.setCancelable(true);
							bottomSheetDialog.show();
						}
					} else {
						// Locked rows only show a message, and nothing is written to preferences.
						SketchwareUtil.showMessage(getApplicationContext(), "سيتوفر هذا المستوى قريباً 🔒");
					}
				}
			});
			
			return _view;
		}
	}
	
	
	/**
	 * Press effect: scales from 90% to full size over 300 ms around a pivot at 50% of the width
	 * and 70% of the height; fillAfter keeps the final full-size state.
	 */
	public void _clickAnimation(final View _view) {
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(
				0.9f, 1.0f, 0.9f, 1.0f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	@Deprecated public void showMessage(String _s) { Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show(); }
	/**
	 * Position in window coordinates, not screen coordinates.
	 */
	@Deprecated public int getLocationX(View _v) { int[] l = new int[2]; _v.getLocationInWindow(l); return l[0]; }
	@Deprecated public int getLocationY(View _v) { int[] l = new int[2]; _v.getLocationInWindow(l); return l[1]; }
	/**
	 * Inclusive range: min 3 and max 5 give nextInt(3) + 3, so 3 to 5; a max below min makes the
	 * bound zero or negative, and nextInt then throws IllegalArgumentException.
	 */
	@Deprecated public int getRandom(int _min, int _max) { Random r = new Random(); return r.nextInt(_max - _min + 1) + _min; }
	/**
	 * Returns only the positions whose checked value is true, as doubles, in the array's key
	 * order.
	 */
	@Deprecated public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++)
			if (_arr.valueAt(_iIdx))
				_result.add((double)_arr.keyAt(_iIdx));
		return _result;
	}
	/**
	 * Converts dp to pixels; for example, 16 dp at density 2.0 returns 32.0.
	 */
	@Deprecated public float getDip(int _input) { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics()); }
	@Deprecated public int getDisplayWidthPixels() { return getResources().getDisplayMetrics().widthPixels; }
	@Deprecated public int getDisplayHeightPixels() { return getResources().getDisplayMetrics().heightPixels; }
}
