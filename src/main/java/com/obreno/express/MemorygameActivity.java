/*
 * Memory game: 12 face-down cards holding 6 pairs of fruit faces, dealt in 4 rows of 3. A tap turns
 * a card up; the second card of a turn either matches the first, and both stay open, or both turn
 * back after 800 ms on the Timer (view work hops to the UI thread). When all 12 are open,
 * _checkWin is true and the winer dialog shows.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class MemorygameActivity extends AppCompatActivity {
	
	/**
	 * Single timer thread that runs the delayed turn-back task. onDestroy cancels it.
	 */
	private Timer _timer = new Timer();
	/**
	 * The latest scheduled turn-back task. Each mismatch replaces it with a new one.
	 */
	private TimerTask hideTask;
	
	/** Face of each of the 12 cards, in board order. */
	private ArrayList<String> faces = new ArrayList<>();
	/** true for cards whose pair was found. */
	private boolean[] open = new boolean[12];
	/**
	 * Board index of the card turned up first in the current turn, or -1 while no card waits for a
	 * partner. It is held as a double, so it is cast to int before any indexing.
	 */
	private double first = -1;
	/**
	 * Board index of the second card of a mismatched turn. The turn-back task reads it after 800
	 * ms; otherwise it is -1.
	 */
	private double second = -1;
	/** true while two unmatched cards wait to turn back; taps are ignored then. */
	private boolean busy = false;
	/**
	 * Points granted for a win, fixed at 50. _savepoints adds this to each stored total, and the
	 * dialog shows it as whole coins.
	 */
	private double poin = 50;
	/**
	 * Sample ids returned by SoundPool.load are stored as doubles and cast back to int when
	 * played.
	 */
	private double clicksound = 0;
	private double pointsound = 0;
	
	/**
	 * Card views indexed by board position r * 3 + c, the same indexes used by faces and open.
	 */
	private TextView[] cards = new TextView[12];
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout lineart;
	private TextView textview1;
	private TextView tv_hint;
	private LinearLayout board_lin;
	
	private SoundPool sound;
	private SharedPreferences user;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.memorygame);
		// Views must be looked up before initializeLogic styles them and builds the cards into
		// board_lin.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		lineart = findViewById(R.id.lineart);
		textview1 = findViewById(R.id.textview1);
		tv_hint = findViewById(R.id.tv_hint);
		board_lin = findViewById(R.id.board);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		float density = getResources().getDisplayMetrics().density;
		
		GradientDrawable headerBg = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR, new int[]{0xFFEC4899, 0xFFDB2777});
		headerBg.setCornerRadius(density * 22);
		lineart.setBackground(headerBg);
		lineart.setElevation(density * 6);
		
		textview1.setText("لعبة الذاكرة");
		tv_hint.setText("اقلب بطاقتين وابحث عن الأزواج المتشابهة");
		
		// The pool plays at most two streams at once. The ids that load returns are what play
		// needs later.
		sound = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.success, 1);
		clicksound = sound.load(getApplicationContext(), R.raw.click, 2);
		
		// The board must exist before _newGame, because _newGame calls _showCard on every entry of
		// cards.
		_buildBoard();
		_newGame();
		
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0xFFDB2777);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling drops any pending turn-back task. Releasing frees the loaded samples.
		_timer.cancel();
		sound.release();
	}
	
	/** 4 rows of 3 cards. */
	public void _buildBoard() {
		float density = getResources().getDisplayMetrics().density;
		board_lin.removeAllViews();
		for (int r = 0; r < 4; r++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Each row is full width and 80 dp tall, and its three cards split the width evenly
			// through weight 1.
			board_lin.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(density * 80)));
			for (int c = 0; c < 3; c++) {
				// Positions run row by row, so row 2, column 1 is 2 * 3 + 1 = 7. The variable is
				// final so each click listener keeps its own card's index.
				final int pos = r * 3 + c;
				final TextView card = new TextView(this);
				card.setGravity(Gravity.CENTER);
				card.setTextSize(34);
				card.setTypeface(Typeface.DEFAULT_BOLD);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.setMargins((int)(density * 5), (int)(density * 5), (int)(density * 5), (int)(density * 5));
				row.addView(card, lp);
				card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_flip(pos);
					}
				});
				cards[pos] = card;
			}
		}
	}
	
	/** Shuffles 6 pairs onto the 12 cards, all face down. */
	public void _newGame() {
		String[] six = {"🍎", "🍌", "🍇", "🍓", "🍊", "🍉"};
		faces.clear();
		for (int i = 0; i < 6; i++) {
			faces.add(six[i]);
			faces.add(six[i]);
		}
		// Each face goes in twice, making 12 entries, so after shuffling every face has exactly
		// one partner somewhere on the board.
		Collections.shuffle(faces);
		for (int i = 0; i < 12; i++) {
			open[i] = false;
			_showCard(i, false);
		}
		// Resetting the turn state lets the first tap after a new deal start a fresh turn.
		first = -1;
		second = -1;
		busy = false;
	}
	
	/** Face up shows the fruit on white, face down a "؟" on pink. */
	public void _showCard(final int _pos, final boolean _up) {
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable cardBg;
		if (_up) {
			cardBg = new GradientDrawable();
			cardBg.setColor(0xFFFFFFFF);
			// A matched card gets a green border. A card that is up while its partner is not yet
			// found gets a pink one. _flip draws a card before marking it open, so the first
			// face-up draw is pink and the green appears on the redraw after a match.
			cardBg.setStroke((int)(density * 2), open[_pos] ? 0xFF10B981 : 0xFFF9A8D4);
			cards[_pos].setText(faces.get(_pos));
			cards[_pos].setTextColor(0xFF0F172A);
		}
		else {
			cardBg = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, new int[]{0xFFF472B6, 0xFFDB2777});
			cards[_pos].setText("؟");
			cards[_pos].setTextColor(0xFFFFFFFF);
		}
		cardBg.setCornerRadius(density * 16);
		cards[_pos].setBackground(cardBg);
		cards[_pos].setElevation(density * 4);
	}
	
	/** One tap on card _pos. */
	public void _flip(final int _pos) {
		// Three kinds of tap are dropped: taps while a mismatch waits, taps on paired cards, and a
		// second tap on the card already up. So a turn always uses two different unmatched cards.
		if (busy || open[_pos] || _pos == first) {
			return;
		}
		sound.play((int)clicksound, 1, 1, 1, 0, 1);
		_clickAnimation(cards[_pos]);
		_showCard(_pos, true);
		// With no card waiting, this tap opens the turn and the method stops until a second card
		// is tapped.
		if (first == -1) {
			first = _pos;
			return;
		}
		second = _pos;
		// When the faces are equal, both cards are marked open and redrawn so their borders turn
		// green, and the turn state resets at once.
		if (faces.get((int)first).equals(faces.get((int)second))) {
			open[(int)first] = true;
			open[(int)second] = true;
			_showCard((int)first, true);
			_showCard((int)second, true);
			first = -1;
			second = -1;
			// The win test follows only a match, because only a match changes open.
			if (_checkWin()) {
				sound.play((int)pointsound, 1, 1, 1, 0, 1);
				_winerdialog();
			}
		}
		else {
			// On a mismatch, busy blocks taps until the task has turned both cards face down and
			// cleared first and second.
			busy = true;
			hideTask = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the timer thread, and views may only be changed on the
					// UI thread, hence the hop.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_showCard((int)first, false);
							_showCard((int)second, false);
							first = -1;
							second = -1;
							busy = false;
						}
					});
				}
			};
			_timer.schedule(hideTask, 800);
		}
	}
	
	/** true when all 12 cards are open. */
	public boolean _checkWin() {
		// Stops at the first card still closed. All 12 flags are true only after the sixth pair is
		// found.
		for (int i = 0; i < 12; i++) {
			if (!open[i]) {
				return false;
			}
		}
		return true;
	}
	
	public void _clickAnimation(final View _view) {
		// Grows the view from 90% to full size over 300 ms, around a point at half its width and
		// 70% of its height. Fill-after keeps the final full-size state.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		_view.startAnimation(scaleAnimation);
	}
	
	/** Same dialog as CrackcodeActivity; its button deals a new game. */
	public void _winerdialog() {
		// Totals are saved before the dialog is built, so the reward is stored the moment the last
		// pair is found.
		_savepoints();
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View vv = getLayoutInflater().inflate(R.layout.winer, null);
		d.setView(vv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog cannot be cancelled, so its button is the only way to close it, and that
		// button always deals a new board.
		d.setCancelable(false);
		
		LinearLayout card = vv.findViewById(R.id.linear1);
		LinearLayout back = vv.findViewById(R.id.back);
		TextView textview1 = vv.findViewById(R.id.textview1);
		TextView textview2 = vv.findViewById(R.id.text);
		TextView coins = vv.findViewById(R.id.coins);
		
		coins.setText(String.valueOf((long)(poin)));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// A new deal is dealt before dismissing, so the board under the dialog is already
				// reset when the dialog closes.
				_newGame();
				d.dismiss();
			}
		});
		
		textview1.setText("رائع جداً لقد وجدت كل الأزواج" + "🔥");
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
		// Lottie loads this animation from the app's assets by its file name.
		lottie.setAnimation("1st.json");
		lottie.playAnimation();
		
		d.show();
	}
	
	/** Adds poin to points, coins and mainpoints in "user", like JapanesrobanActivity. */
	public void _savepoints() {
		// Each total is stored as a string. It is read with a default of "0", parsed, increased by
		// poin, truncated to a long and written back with its own commit. So "120" becomes "170".
		user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "0")) + poin))).commit();
		user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "0")) + poin))).commit();
		user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", "0")) + poin))).commit();
	}
}
