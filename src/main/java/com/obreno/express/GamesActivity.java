/*
 * Shows a menu of six game cards and sends each tap to a game screen. onCreate inflates the
 * layout, initialize binds every view and attaches the tap handlers, and initializeLogic then
 * paints the card backgrounds and status bar, so the three must run in that order. Four cards open
 * the same bottom-sheet layout with three gradient buttons; each button dismisses the sheet and
 * starts a game activity, with a difficulty extra on three of the sheets (the focus sheet starts
 * its two games without one, and its third button only shows a toast), while the other two cards
 * start their activity at once. Every launch goes through the one shared Intent field, and every delayed card animation
 * goes through the one shared Timer, hopping back to the UI thread before it touches a view.
 */
package com.obreno.express;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GamesActivity extends AppCompatActivity {
	
	/**
	 * Single background Timer behind every delayed animation step; its tasks run off the UI
	 * thread, which is why each one posts its view work through runOnUiThread.
	 */
	private Timer _timer = new Timer();
	/**
	 * Holds only the most recently scheduled task; each new schedule overwrites it, so earlier
	 * tasks stay queued on the timer but are no longer referenced here.
	 */
	private TimerTask pendingTask;
	
	private HashMap<String, Object> map = new HashMap<>();
	
	private double click = 0;
	/**
	 * Asset path built by _changeActivityFont and read by overrideFonts, in the form
	 * fonts/<name>.ttf; it stays empty until that method runs.
	 */
	private String fontName = "";
	private String typeface = "";
	private ArrayList<HashMap<String, Object>> mapa = new ArrayList<>();
	/**
	 * One Intent reused by every launch below; setClass swaps only the target class, and each
	 * launch adds or overwrites its own extra on this same object.
	 */
	private Intent intent = new Intent();
	
	private ScrollView vscroll_games;
	private LinearLayout linear1;
	private LinearLayout games_header;
	private LinearLayout linear13;
	private LinearLayout games_badge;
	private LinearLayout games_header_texts;
	private TextView tv_games_emoji;
	private TextView tv_games_title;
	private TextView tv_games_sub;
	private LinearLayout linear15;
	private LinearLayout linear14;
	private LinearLayout linear16;
	private LinearLayout lin1;
	private LinearLayout lin2;
	private LinearLayout icon_lin1;
	private TextView textview3;
	private TextView sub_lin1;
	private TextView emoji_lin1;
	private LinearLayout icon_lin2;
	private TextView textview2;
	private TextView sub_lin2;
	private TextView emoji_lin2;
	private LinearLayout lin5;
	private LinearLayout lin3;
	private LinearLayout icon_lin5;
	private TextView textview5;
	private TextView sub_lin5;
	private TextView emoji_lin5;
	private LinearLayout icon_lin3;
	private TextView textview4;
	private TextView sub_lin3;
	private TextView emoji_lin3;
	private LinearLayout lin4;
	private LinearLayout lin6;
	private LinearLayout icon_lin4;
	private TextView textview6;
	private TextView sub_lin4;
	private TextView emoji_lin4;
	private LinearLayout icon_lin6;
	private TextView textview7;
	private TextView sub_lin6;
	private TextView emoji_lin6;
	
	private SoundPool sound;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be inflated first, since every findViewById in initialize reads from it.
		setContentView(R.layout.games);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// Runs after initialize because it styles the view fields that initialize assigned.
		initializeLogic();
	}
	
	/**
	 * Binds each layout view to its field, then wires the six cards: lin1, lin2, lin3 and lin6
	 * open a choice bottom sheet, while lin5 and lin4 start their game directly.
	 */
	private void initialize(Bundle _savedInstanceState) {
		vscroll_games = findViewById(R.id.vscroll_games);
		linear1 = findViewById(R.id.linear1);
		games_header = findViewById(R.id.games_header);
		linear13 = findViewById(R.id.linear13);
		games_badge = findViewById(R.id.games_badge);
		games_header_texts = findViewById(R.id.games_header_texts);
		tv_games_emoji = findViewById(R.id.tv_games_emoji);
		tv_games_title = findViewById(R.id.tv_games_title);
		tv_games_sub = findViewById(R.id.tv_games_sub);
		linear15 = findViewById(R.id.linear15);
		linear14 = findViewById(R.id.linear14);
		linear16 = findViewById(R.id.linear16);
		lin1 = findViewById(R.id.lin1);
		lin2 = findViewById(R.id.lin2);
		icon_lin1 = findViewById(R.id.icon_lin1);
		textview3 = findViewById(R.id.textview3);
		sub_lin1 = findViewById(R.id.sub_lin1);
		emoji_lin1 = findViewById(R.id.emoji_lin1);
		icon_lin2 = findViewById(R.id.icon_lin2);
		textview2 = findViewById(R.id.textview2);
		sub_lin2 = findViewById(R.id.sub_lin2);
		emoji_lin2 = findViewById(R.id.emoji_lin2);
		lin5 = findViewById(R.id.lin5);
		lin3 = findViewById(R.id.lin3);
		icon_lin5 = findViewById(R.id.icon_lin5);
		textview5 = findViewById(R.id.textview5);
		sub_lin5 = findViewById(R.id.sub_lin5);
		emoji_lin5 = findViewById(R.id.emoji_lin5);
		icon_lin3 = findViewById(R.id.icon_lin3);
		textview4 = findViewById(R.id.textview4);
		sub_lin3 = findViewById(R.id.sub_lin3);
		emoji_lin3 = findViewById(R.id.emoji_lin3);
		lin4 = findViewById(R.id.lin4);
		lin6 = findViewById(R.id.lin6);
		icon_lin4 = findViewById(R.id.icon_lin4);
		textview6 = findViewById(R.id.textview6);
		sub_lin4 = findViewById(R.id.sub_lin4);
		emoji_lin4 = findViewById(R.id.emoji_lin4);
		icon_lin6 = findViewById(R.id.icon_lin6);
		textview7 = findViewById(R.id.textview7);
		sub_lin6 = findViewById(R.id.sub_lin6);
		emoji_lin6 = findViewById(R.id.emoji_lin6);
		
		// Code-lock card: its sheet buttons start CrackcodeActivity with lvl set to 1, 2 or 3.
		lin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Plays the press pulse on the card; it runs alongside the sheet opening rather
				// than before it.
				_clickAnimation(lin1);
				
				// A new dialog and a newly inflated view are built on every tap, so no sheet state
				// carries over from one tap to the next.
				final com.google.android.material.bottomsheet.BottomSheetDialog bs = new com.google.android.material.bottomsheet.BottomSheetDialog(GamesActivity.this);
				// Inflated with a null parent; the dialog attaches it in setContentView, and only
				// after that does v.getParent() below return a container.
				View v = getLayoutInflater().inflate(R.layout.bottom, null); 
				bs.setContentView(v);
				
				// Clears the Material sheet container's own background so that the rounded
				// drawable set on bg is what shows at the top corners.
				bs.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
				TextView ma= v.findViewById(R.id.maint);
				TextView t1 = v.findViewById(R.id.t1);
				TextView t2 = v.findViewById(R.id.t2);
				TextView t3 = v.findViewById(R.id.t3);
				LinearLayout bg = v.findViewById(R.id.bg);
				LinearLayout b1 = v.findViewById(R.id.b1);
				LinearLayout b2 = v.findViewById(R.id.b2);
				LinearLayout b3 = v.findViewById(R.id.b3);
				
				// Pixels per dp; every size below is multiplied by it, e.g. 28 dp at density 2.0
				// gives 56 px.
				float dp = GamesActivity.this.getResources().getDisplayMetrics().density;
				
				LinearLayout handle = v.findViewById(R.id.sheet_handle);
				TextView badge1 = v.findViewById(R.id.badge_t1);
				TextView badge2 = v.findViewById(R.id.badge_t2);
				TextView badge3 = v.findViewById(R.id.badge_t3);
				
				
				GradientDrawable bgSheet = new GradientDrawable();
				bgSheet.setColor(0xFFFFFFFF); 
				
				// Radii come in x,y pairs ordered top-left, top-right, bottom-right, bottom-left,
				// so only the two top corners are rounded.
				bgSheet.setCornerRadii(new float[]{
					28 * dp, 28 * dp, 
						28 * dp, 28 * dp, 
						0, 0, 
						0, 0
				});
				bg.setBackground(bgSheet);
				
				
				
				
				
				// Solid pill drawn behind the drag handle at the top of the sheet, rounded 10 dp.
				GradientDrawable handleBg = new GradientDrawable();
				handleBg.setColor(0xFFCBD5E1); 
				handleBg.setCornerRadius(10 * dp); 
				handle.setBackground(handleBg);
				
				
				
				
				
				// Each button gets its own left-to-right two-color gradient with 18 dp corners and
				// 4 dp elevation; separate instances are needed because the colors differ.
				GradientDrawable b1bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFF10B981, 0xFF059669}
				);
				b1bg.setCornerRadius(18 * dp);
				b1.setBackground(b1bg);
				b1.setElevation(4 * dp);
				
				GradientDrawable b2bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF59E0B, 0xFFEA580C}
				);
				b2bg.setCornerRadius(18 * dp);
				b2.setBackground(b2bg);
				b2.setElevation(4 * dp);
				
				GradientDrawable b3bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF43F5E, 0xFFE11D48}
				);
				b3bg.setCornerRadius(18 * dp);
				b3.setBackground(b3bg);
				b3.setElevation(4 * dp);
				
				
				
				// One translucent drawable is shared by all three badges; the 0x33 alpha byte is
				// 51 of 255, about 20% opacity.
				GradientDrawable bubbleBg = new GradientDrawable();
				bubbleBg.setColor(0x33FFFFFF);
				bubbleBg.setCornerRadius(12 * dp);
				badge1.setBackground(bubbleBg);
				badge2.setBackground(bubbleBg);
				badge3.setBackground(bubbleBg);
				
				// The parent exists only because setContentView already ran; it is made
				// transparent so no colored frame shows around bg.
				View parentView = (View) v.getParent();
				parentView.setBackgroundColor(android.graphics.Color.TRANSPARENT); 
				
				// Prompt and labels are Arabic text; t1 to t3 read easy, medium and hard.
				ma.setText("تحب لغز فك القفل يكون ");
				t1.setText("سهل");
				t2.setText("متوسط");
				t3.setText("صعب");
				
				// Each button closes the sheet first and then reuses the shared intent; the lvl
				// string is the only thing that differs between the three.
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						// setClass points the shared intent at CrackcodeActivity, and putExtra
						// overwrites any lvl left from an earlier tap.
						intent.setClass(getApplicationContext(), CrackcodeActivity.class);
						intent.putExtra("lvl", "1");
						startActivity(intent);
					}
				});
				b2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), CrackcodeActivity.class);
						intent.putExtra("lvl", "2");
						startActivity(intent);
					}
				});
				b3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), CrackcodeActivity.class);
						intent.putExtra("lvl", "3");
						startActivity(intent);
					}
				});
				// Cancelable, so a back press or an outside tap closes the sheet without launching
				// anything.
				bs.setCancelable(true);
				bs.show();
				
			}
		});
		
		// Sudoku card: the same sheet as lin1, but launching SropanActivity with a level extra.
		lin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(lin2);
				
				final com.google.android.material.bottomsheet.BottomSheetDialog bs = new com.google.android.material.bottomsheet.BottomSheetDialog(GamesActivity.this);
				View v = getLayoutInflater().inflate(R.layout.bottom, null); 
				bs.setContentView(v);
				
				bs.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
				TextView ma= v.findViewById(R.id.maint);
				TextView t1 = v.findViewById(R.id.t1);
				TextView t2 = v.findViewById(R.id.t2);
				TextView t3 = v.findViewById(R.id.t3);
				LinearLayout bg = v.findViewById(R.id.bg);
				LinearLayout b1 = v.findViewById(R.id.b1);
				LinearLayout b2 = v.findViewById(R.id.b2);
				LinearLayout b3 = v.findViewById(R.id.b3);
				
				float dp = GamesActivity.this.getResources().getDisplayMetrics().density;
				
				LinearLayout handle = v.findViewById(R.id.sheet_handle);
				TextView badge1 = v.findViewById(R.id.badge_t1);
				TextView badge2 = v.findViewById(R.id.badge_t2);
				TextView badge3 = v.findViewById(R.id.badge_t3);
				
				
				GradientDrawable bgSheet = new GradientDrawable();
				bgSheet.setColor(0xFFFFFFFF); 
				
				bgSheet.setCornerRadii(new float[]{
					28 * dp, 28 * dp, 
						28 * dp, 28 * dp, 
						0, 0, 
						0, 0
				});
				bg.setBackground(bgSheet);
				
				
				
				
				
				GradientDrawable handleBg = new GradientDrawable();
				handleBg.setColor(0xFFCBD5E1); 
				handleBg.setCornerRadius(10 * dp); 
				handle.setBackground(handleBg);
				
				
				
				
				
				GradientDrawable b1bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFF10B981, 0xFF059669}
				);
				b1bg.setCornerRadius(18 * dp);
				b1.setBackground(b1bg);
				b1.setElevation(4 * dp);
				
				GradientDrawable b2bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF59E0B, 0xFFEA580C}
				);
				b2bg.setCornerRadius(18 * dp);
				b2.setBackground(b2bg);
				b2.setElevation(4 * dp);
				
				GradientDrawable b3bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF43F5E, 0xFFE11D48}
				);
				b3bg.setCornerRadius(18 * dp);
				b3.setBackground(b3bg);
				b3.setElevation(4 * dp);
				
				
				
				GradientDrawable bubbleBg = new GradientDrawable();
				bubbleBg.setColor(0x33FFFFFF);
				bubbleBg.setCornerRadius(12 * dp);
				badge1.setBackground(bubbleBg);
				badge2.setBackground(bubbleBg);
				badge3.setBackground(bubbleBg);
				
				View parentView = (View) v.getParent();
				parentView.setBackgroundColor(android.graphics.Color.TRANSPARENT); 
				
				ma.setText("تحب السودوكو تكون ");
				t1.setText("سهل");
				t2.setText("متوسط");
				t3.setText("صعب");
				// The level value counts down as difficulty rises: easy sends 2, medium 1 and hard
				// 0.
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), SropanActivity.class);
						intent.putExtra("level", "2");
						startActivity(intent);
					}
				});
				b2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), SropanActivity.class);
						intent.putExtra("level", "1");
						startActivity(intent);
					}
				});
				b3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), SropanActivity.class);
						intent.putExtra("level", "0");
						startActivity(intent);
					}
				});
				bs.setCancelable(true);
				bs.show();
				
			}
		});
		
		// Starts JapanesrobanActivity at once with game set to sroban; no sheet is shown for this
		// card.
		lin5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(lin5);
				intent.setClass(getApplicationContext(), JapanesrobanActivity.class);
				intent.putExtra("game", "sroban");
				startActivity(intent);
			}
		});
		
		// Kenken card: the sheet buttons start KenkenActivity with a num extra, 3 from the first
		// button and 4 from the second.
		lin3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(lin3);
				final com.google.android.material.bottomsheet.BottomSheetDialog bs = new com.google.android.material.bottomsheet.BottomSheetDialog(GamesActivity.this);
				
				View v = getLayoutInflater().inflate(R.layout.bottom, null); 
				bs.setContentView(v);
				
				bs.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
				
				TextView t1 = v.findViewById(R.id.t1);
				TextView t2 = v.findViewById(R.id.t2);
				TextView t3 = v.findViewById(R.id.t3);
				
				LinearLayout bg = v.findViewById(R.id.bg);
				LinearLayout b1 = v.findViewById(R.id.b1);
				LinearLayout b2 = v.findViewById(R.id.b2);
				LinearLayout b3 = v.findViewById(R.id.b3);
				
				float dp = GamesActivity.this.getResources().getDisplayMetrics().density;
				
				LinearLayout handle = v.findViewById(R.id.sheet_handle);
				TextView badge1 = v.findViewById(R.id.badge_t1);
				TextView badge2 = v.findViewById(R.id.badge_t2);
				TextView badge3 = v.findViewById(R.id.badge_t3);
				
				
				GradientDrawable bgSheet = new GradientDrawable();
				bgSheet.setColor(0xFFFFFFFF); 
				
				bgSheet.setCornerRadii(new float[]{
					28 * dp, 28 * dp, 
						28 * dp, 28 * dp, 
						0, 0, 
						0, 0
				});
				bg.setBackground(bgSheet);
				
				
				
				
				
				GradientDrawable handleBg = new GradientDrawable();
				handleBg.setColor(0xFFCBD5E1); 
				handleBg.setCornerRadius(10 * dp); 
				handle.setBackground(handleBg);
				
				
				
				
				
				GradientDrawable b1bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFF10B981, 0xFF059669}
				);
				b1bg.setCornerRadius(18 * dp);
				b1.setBackground(b1bg);
				b1.setElevation(4 * dp);
				
				GradientDrawable b2bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF59E0B, 0xFFEA580C}
				);
				b2bg.setCornerRadius(18 * dp);
				b2.setBackground(b2bg);
				b2.setElevation(4 * dp);
				
				GradientDrawable b3bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF43F5E, 0xFFE11D48}
				);
				b3bg.setCornerRadius(18 * dp);
				b3.setBackground(b3bg);
				b3.setElevation(4 * dp);
				
				
				
				GradientDrawable bubbleBg = new GradientDrawable();
				bubbleBg.setColor(0x33FFFFFF);
				bubbleBg.setCornerRadius(12 * dp);
				badge1.setBackground(bubbleBg);
				badge2.setBackground(bubbleBg);
				badge3.setBackground(bubbleBg);
				
				
				View parentView = (View) v.getParent();
				parentView.setBackgroundColor(android.graphics.Color.TRANSPARENT); 
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), KenkenActivity.class);
						intent.putExtra("num", "3");
						startActivity(intent);
					}
				});
				b2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), KenkenActivity.class);
						intent.putExtra("num", "4");
						startActivity(intent);
					}
				});
				b3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), KenkenActivity.class);
						intent.putExtra("num", "4");
						startActivity(intent);
					}
				});
				bs.setCancelable(true);
				bs.show();
				
			}
		});
		
		// Memory card: starts MemorygameActivity directly and puts no extra of its own.
		lin4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(lin4);
				intent.setClass(getApplicationContext(), MemorygameActivity.class);
				startActivity(intent);
			}
		});
		
		// Search card: the first sheet button opens FocusFruitActivity and the second opens
		// FocusActivity.
		lin6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(lin6);
				final com.google.android.material.bottomsheet.BottomSheetDialog bs = new com.google.android.material.bottomsheet.BottomSheetDialog(GamesActivity.this);
				
				View v = getLayoutInflater().inflate(R.layout.bottom, null); 
				bs.setContentView(v);
				
				bs.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
				
				TextView ma= v.findViewById(R.id.maint);
				TextView t1 = v.findViewById(R.id.t1);
				TextView t2 = v.findViewById(R.id.t2);
				TextView t3 = v.findViewById(R.id.t3);
				LinearLayout bg = v.findViewById(R.id.bg);
				LinearLayout b1 = v.findViewById(R.id.b1);
				LinearLayout b2 = v.findViewById(R.id.b2);
				LinearLayout b3 = v.findViewById(R.id.b3);
				float dp = GamesActivity.this.getResources().getDisplayMetrics().density;
				LinearLayout handle = v.findViewById(R.id.sheet_handle);
				TextView badge1 = v.findViewById(R.id.badge_t1);
				TextView badge2 = v.findViewById(R.id.badge_t2);
				TextView badge3 = v.findViewById(R.id.badge_t3);
				GradientDrawable bgSheet = new GradientDrawable();
				bgSheet.setColor(0xFFFFFFFF); 
				bgSheet.setCornerRadii(new float[]{
					28 * dp, 28 * dp, 
						28 * dp, 28 * dp, 
						0, 0, 
						0, 0
				});
				bg.setBackground(bgSheet);
				GradientDrawable handleBg = new GradientDrawable();
				handleBg.setColor(0xFFCBD5E1); 
				handleBg.setCornerRadius(10 * dp); 
				handle.setBackground(handleBg);
				GradientDrawable b1bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFF10B981, 0xFF059669}
				);
				b1bg.setCornerRadius(18 * dp);
				b1.setBackground(b1bg);
				b1.setElevation(4 * dp);
				GradientDrawable b2bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF59E0B, 0xFFEA580C}
				);
				b2bg.setCornerRadius(18 * dp);
				b2.setBackground(b2bg);
				b2.setElevation(4 * dp);
				GradientDrawable b3bg = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0xFFF43F5E, 0xFFE11D48}
				);
				b3bg.setCornerRadius(18 * dp);
				b3.setBackground(b3bg);
				b3.setElevation(4 * dp);
				GradientDrawable bubbleBg = new GradientDrawable();
				bubbleBg.setColor(0x33FFFFFF);
				bubbleBg.setCornerRadius(12 * dp);
				badge1.setBackground(bubbleBg);
				badge2.setBackground(bubbleBg);
				badge3.setBackground(bubbleBg);
				View parentView = (View) v.getParent();
				parentView.setBackgroundColor(android.graphics.Color.TRANSPARENT); 
				
				// The prompt asks what to search for; the labels name fruit as easy, a number as
				// medium and a third target as hard.
				ma.setText("تحب تدور على على ايه ؟");
				t1.setText("تدور على الفواكه (سهل)");
				t2.setText("تدور على الرقم (متوسط)");
				t3.setText("تدور علي نجم الشرق (صعب)");
				
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), FocusFruitActivity.class);
						startActivity(intent);
					}
				});
				b2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						intent.setClass(getApplicationContext(), FocusActivity.class);
						startActivity(intent);
					}
				});
				// The third option only closes the sheet and shows a short message through
				// SketchwareUtil; no activity starts.
				b3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bs.dismiss();
						SketchwareUtil.showMessage(getApplicationContext(), "قريباً");
					}
				});
				bs.setCancelable(true);
				bs.show();
			}
		});
	}
	
	/**
	 * Paints the header, badge, six cards and their icon tiles with drawables built in code, then
	 * sets the status bar; it relies on initialize having bound every field.
	 */
	private void initializeLogic() {
		float dp = getResources().getDisplayMetrics().density;
		
		
		GradientDrawable headerBg = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFFF59E0B, 0xFFEA580C}
		);
		// Only the bottom-right and bottom-left pairs are non-zero, so the header is square at the
		// top and rounded 32 dp at the bottom.
		headerBg.setCornerRadii(new float[]{
			0, 0,           
				0, 0,           
				32 * dp, 32 * dp, 
				32 * dp, 32 * dp  
		});
		games_header.setBackground(headerBg);
		
		
		GradientDrawable badgeBg = new GradientDrawable();
		badgeBg.setColor(0xFFFFFFFF);
		badgeBg.setCornerRadius(20 * dp);
		games_badge.setBackground(badgeBg);
		// 6 dp of elevation lifts the badge above the header gradient.
		games_badge.setElevation(6 * dp);
		
		
		
		
		// Each card gets its own top-left to bottom-right gradient with 22 dp corners and 6 dp
		// elevation; every card needs a separate instance because each uses different colors.
		GradientDrawable bg1 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFFF43F5E, 0xFFE11D48}
		);
		bg1.setCornerRadius(22 * dp);
		lin1.setBackground(bg1);
		lin1.setElevation(6 * dp);
		
		GradientDrawable bg2 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFF3B82F6, 0xFF2563EB}
		);
		bg2.setCornerRadius(22 * dp);
		lin2.setBackground(bg2);
		lin2.setElevation(6 * dp);
		
		GradientDrawable bg3 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFF8B5CF6, 0xFF6D28D9}
		);
		bg3.setCornerRadius(22 * dp);
		lin3.setBackground(bg3);
		lin3.setElevation(6 * dp);
		
		GradientDrawable bg4 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFFEC4899, 0xFFDB2777}
		);
		bg4.setCornerRadius(22 * dp);
		lin4.setBackground(bg4);
		lin4.setElevation(6 * dp);
		
		GradientDrawable bg5 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFF10B981, 0xFF059669}
		);
		bg5.setCornerRadius(22 * dp);
		lin5.setBackground(bg5);
		lin5.setElevation(6 * dp);
		
		GradientDrawable bg6 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[] {0xFF06B6D4, 0xFF0284C7}
		);
		bg6.setCornerRadius(22 * dp);
		lin6.setBackground(bg6);
		lin6.setElevation(6 * dp);
		
		
		// One tile drawable is shared by all six icon holders, so changing it after this point
		// changes all six at once.
		GradientDrawable iconBg = new GradientDrawable();
		iconBg.setColor(0x33FFFFFF); 
		iconBg.setCornerRadius(18 * dp);
		
		icon_lin1.setBackground(iconBg);
		icon_lin2.setBackground(iconBg);
		icon_lin3.setBackground(iconBg);
		icon_lin4.setBackground(iconBg);
		icon_lin5.setBackground(iconBg);
		icon_lin6.setBackground(iconBg);
		// The color is set here and again below; the later setStatusBarColor call is the one that
		// stays in effect.
		getWindow().setStatusBarColor(0xFFF59E0B);
		Window window = getWindow();
		// Translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added so that the
		// window draws the status bar color it is given.
		window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		
		window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		
		
		
		window.setStatusBarColor(0xFF5CCAF2);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	/**
	 * Press pulse: scales the view from 90% back to full size over 300 ms around a pivot at half
	 * its width and 70% of its height, e.g. a 200 px tall card pivots 140 px from its top;
	 * fillAfter keeps the final full-size state after it ends.
	 */
	public void _clickAnimation(final View _view) {
		ScaleAnimation ma = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		ma.setDuration(300);
		ma.setFillAfter(true); 
		_view.startAnimation(ma);
	}
	
	
	/**
	 * Sets the light-status-bar flag so status icons draw dark; it replaces the whole system UI
	 * visibility value, so other flags set earlier are dropped.
	 */
	public void _DARK_ICONS() {
		getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
	
	
	/**
	 * Builds the asset path, e.g. name x gives fonts/x.ttf, then walks the whole window from the
	 * decor view applying that font.
	 */
	public void _changeActivityFont(final String _fontname) {
		fontName = "fonts/".concat(_fontname.concat(".ttf"));
		overrideFonts(this,this.getWindow().getDecorView());
	}
	
	/**
	 * Recurses through view groups and sets the custom font on each text view it reaches. The
	 * typeface is loaded again on every call, and a failure at any level shows an error toast from
	 * that level and ends only that subtree, so the parent loop goes on with the next sibling.
	 */
	private void overrideFonts(final android.content.Context _context, final View _v) {
		try {
			Typeface customFont= Typeface.createFromAsset(getAssets(), fontName);
			if (_v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) _v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(_context, child);
				}
			} else if (_v instanceof TextView ) {
				// The view keeps its current style under the new font; a style matching none of
				// them falls back to Typeface.NORMAL.
				int tf = Typeface.NORMAL;
				if (((TextView)_v).getTypeface().getStyle() == Typeface.NORMAL) {
					tf = Typeface.NORMAL;
				}else if (((TextView)_v).getTypeface().getStyle() == Typeface.BOLD) {
					tf = Typeface.BOLD;
				}else if (((TextView)_v).getTypeface().getStyle() == Typeface.ITALIC) {
					tf = Typeface.ITALIC;
				}else if (((TextView)_v).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
					tf = Typeface.BOLD_ITALIC;
				}
				((TextView) _v).setTypeface(customFont,tf);
			} else if (_v instanceof EditText ) {
				int ef = Typeface.NORMAL;
				if (((EditText)_v).getTypeface().getStyle() == Typeface.NORMAL) {
					ef = Typeface.NORMAL;
				}else if (((EditText)_v).getTypeface().getStyle() == Typeface.BOLD) {
					ef = Typeface.BOLD;
				}else if (((EditText)_v).getTypeface().getStyle() == Typeface.ITALIC) {
					ef = Typeface.ITALIC;
				}else if (((EditText)_v).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
					ef = Typeface.BOLD_ITALIC;
				}
				((EditText) _v).setTypeface(customFont,ef);
			} else if (_v instanceof Button ) {
				int bf = Typeface.NORMAL;
				if (((Button)_v).getTypeface().getStyle() == Typeface.NORMAL) {
					bf = Typeface.NORMAL;
				}else if (((Button)_v).getTypeface().getStyle() == Typeface.BOLD) {
					bf = Typeface.BOLD;
				}else if (((Button)_v).getTypeface().getStyle() == Typeface.ITALIC) {
					bf = Typeface.ITALIC;
				}else if (((Button)_v).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
					bf = Typeface.BOLD_ITALIC;
				}
				((Button) _v).setTypeface(customFont,bf);
			}
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Error Loading Font");
		}
	}
	
	
	/**
	 * Staggers a pulse across the six cards: tasks fire at 200, 350, 500, 600, 750 and 800 ms on
	 * the timer thread, and each hands its _FadeOut call to the UI thread, since views may only be
	 * animated there.
	 */
	public void _anim1() {
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_FadeOut(lin1, 150);
					}
				});
			}
		};
		// All six tasks share _timer's single thread, so they fire one after another in delay
		// order.
		_timer.schedule(pendingTask, 200);
		
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_FadeOut(lin2, 150);
					}
				});
			}
		};
		_timer.schedule(pendingTask, 350);
		
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_FadeOut(lin3, 150);
					}
				});
			}
		};
		_timer.schedule(pendingTask, 500);
		
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_FadeOut(lin4, 150);
					}
				});
			}
		};
		_timer.schedule(pendingTask, 600);
		
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_FadeOut(lin5, 150);
					}
				});
			}
		};
		_timer.schedule(pendingTask, 750);
		
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_FadeOut(lin6, 150);
					}
				});
			}
		};
		_timer.schedule(pendingTask, 800);
	}
	
	
	/**
	 * Shrinks the view to zero on both axes over 200 ms, then after _val milliseconds starts
	 * growing it back to full size over 200 ms; with the 150 used by _anim1, the grow-back starts
	 * 50 ms before the shrink's duration ends.
	 */
	public void _FadeOut(final View _view, final double _val) {
		_Animator(_view, "scaleX", 0, 200
		);
		_Animator(_view, "scaleY", 0, 200
		);
		// Reassigns the shared pendingTask, so after _anim1 runs it holds whichever restore task
		// was scheduled last.
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_Animator(_view, "scaleX", 1, 200
						);
						_Animator(_view, "scaleY", 1, 200
						);
					}
				});
			}
		};
		// _val is a double truncated to whole milliseconds, e.g. 150.9 becomes 150.
		_timer.schedule(pendingTask, (int)(_val));
	}
	
	
	/**
	 * Animates one float property by name; with a single value the animator starts from the
	 * property's current value and ends at _val, easing in and out. _prop must name a float
	 * property the view has, such as scaleX or scaleY as used here.
	 */
	public void _Animator(final View _target, final String _prop, final double _val, final double _duration) {
		android.animation.ObjectAnimator oa = new android.animation.ObjectAnimator();
		
		oa.setTarget(_target);
		oa.setPropertyName(_prop);
		oa.setFloatValues((float) _val);
		// The duration is truncated to whole milliseconds, e.g. 200.7 becomes 200.
		oa.setDuration((long) _duration);
		oa.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
		oa.start();
	}
	
	
	/**
	 * Collapses all six cards horizontally by setting scaleX to 0 at once, with no animation;
	 * scaleY is left as it is, so the cards stay hidden until scaleX is brought back to 1, e.g. by
	 * _Animator.
	 */
	public void _anim2() {
		lin2.setScaleX(0);
		
		
		
		lin1.setScaleX(0);
		
		
		
		lin3.setScaleX(0);
		
		
		
		lin4.setScaleX(0);
		
		
		
		lin5.setScaleX(0);
		
		
		
		lin6.setScaleX(0);
		
		
		
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		// Shows a short toast using the application context.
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
		// Same as getLocationX but returns the top edge from the second slot.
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
		// Converts dp to pixels with the current display density, e.g. 16 at density 2.0 gives
		// 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		// Full display width in pixels, taken from the current resources' metrics.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		// Full display height in pixels, taken from the same metrics as the width.
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
