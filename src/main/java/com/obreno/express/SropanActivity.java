/*
 * Sudoku game. The "level" extra picks how many cells of a solved SudokuGen grid are blanked:
 * "2" easy 30, "1" medium 40, "0" hard 50. The player taps a blank cell and then a digit key;
 * once every cell holds a digit, _checkWin decides between the winer dialog and a try-again toast.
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
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Collections;

public class SropanActivity extends AppCompatActivity {
	
	/** Solved grid from SudokuGen.sudoGen(). */
	private int[][] sudoku = new int[9][9];
	/** What the player sees: 0 is an empty cell. */
	private int[][] board = new int[9][9];
	/** true for the cells that were left filled (they can't be picked). */
	private boolean[][] given = new boolean[9][9];
	/**
	 * Row and column of the picked blank cell, or -1 when none is picked. _drawBoard compares them
	 * directly with its int loop indexes.
	 */
	private double selRow = -1;
	private double selCol = -1;
	/**
	 * Number of cells emptied in each game. It is set from the level before _newGame runs.
	 */
	private double blanks = 30;
	/**
	 * Reward for a solved grid, set with the level: 38, 50 or 120.
	 */
	private double poin = 0;
	private double clicksound = 0;
	private double pointsound = 0;
	
	/**
	 * Cell views in the same [row][col] layout as board, given and sudoku.
	 */
	private TextView[][] cells = new TextView[9][9];
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout lineart;
	private TextView textview1;
	private TextView tv_level;
	private LinearLayout board_lin;
	private TextView tv_hint;
	private LinearLayout keypad;
	
	private SoundPool sound;
	private SharedPreferences user;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.sropan);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		lineart = findViewById(R.id.lineart);
		textview1 = findViewById(R.id.textview1);
		tv_level = findViewById(R.id.tv_level);
		board_lin = findViewById(R.id.board);
		tv_hint = findViewById(R.id.tv_hint);
		keypad = findViewById(R.id.keypad);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		float density = getResources().getDisplayMetrics().density;
		
		GradientDrawable headerBg = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR, new int[]{0xFF8B5CF6, 0xFF6D28D9});
		headerBg.setCornerRadius(density * 22);
		lineart.setBackground(headerBg);
		lineart.setElevation(density * 6);
		
		GradientDrawable boardBg = new GradientDrawable();
		boardBg.setColor(0xFF334155);
		boardBg.setCornerRadius(density * 10);
		board_lin.setBackground(boardBg);
		
		// "2" easy, "1" medium, "0" hard, as GamesActivity sends them.
		if (Double.parseDouble(getIntent().getStringExtra("level")) == 2) {
			// Easy: 30 blanks leave 81 - 30 = 51 given cells.
			blanks = 30;
			poin = 38;
			tv_level.setText("المستوى: سهل");
		}
		else {
			if (Double.parseDouble(getIntent().getStringExtra("level")) == 1) {
				blanks = 40;
				poin = 50;
				tv_level.setText("المستوى: متوسط");
			}
			else {
				blanks = 50;
				poin = 120;
				tv_level.setText("المستوى: صعب");
			}
		}
		textview1.setText("سودوكو");
		tv_hint.setText("اختر خانة فارغة ثم اضغط رقماً");
		
		sound = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.success, 1);
		clicksound = sound.load(getApplicationContext(), R.raw.click, 2);
		
		// Cells and keys must exist before _newGame draws into cells.
		_buildBoard();
		_buildKeypad();
		_newGame();
		
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0xFF6D28D9);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	/** Adds 9 rows of 9 square cells to the board container. */
	public void _buildBoard() {
		float density = getResources().getDisplayMetrics().density;
		// Cell side in pixels is the screen width less 32 dp, split nine ways. At 1080 px and
		// density 3 that is (1080 - 96) / 9 = 109.33, truncated to 109, so each row is 981 px wide
		// and 109 px tall.
		int size = (int)((getResources().getDisplayMetrics().widthPixels - density * 32) / 9);
		board_lin.removeAllViews();
		for (int r = 0; r < 9; r++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			board_lin.addView(row, new LinearLayout.LayoutParams(size * 9, size));
			for (int c = 0; c < 9; c++) {
				// Final copies so each listener keeps its own row and column.
				final int rr = r;
				final int cc = c;
				TextView cell = new TextView(this);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(16);
				cell.setIncludeFontPadding(false);
				row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_selectCell(rr, cc);
					}
				});
				cells[r][c] = cell;
			}
		}
	}
	
	/** One row of digit keys 1-9. */
	public void _buildKeypad() {
		float density = getResources().getDisplayMetrics().density;
		keypad.removeAllViews();
		// Only keys 1 to 9 exist. No key writes 0, so a filled cell can be changed but never
		// emptied.
		for (int d = 1; d < 10; d++) {
			final int dd = d;
			final TextView key = new TextView(this);
			key.setText(String.valueOf(d));
			key.setGravity(Gravity.CENTER);
			key.setTextSize(18);
			key.setTypeface(Typeface.DEFAULT_BOLD);
			key.setTextColor(0xFFFFFFFF);
			GradientDrawable keyBg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF8B5CF6, 0xFF7C3AED});
			keyBg.setCornerRadius(density * 10);
			key.setBackground(keyBg);
			// The keys share the row evenly. Each is 44 dp tall with 2 dp on either side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int)(density * 44), 1);
			lp.setMargins((int)(density * 2), 0, (int)(density * 2), 0);
			keypad.addView(key, lp);
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_clickAnimation(key);
					_putDigit(dd);
				}
			});
		}
	}
	
	/** Fresh solved grid, then blanks `blanks` random cells. */
	public void _newGame() {
		// Only values are copied from this grid into board. _checkWin later tests board against
		// the rows, columns and boxes, not against this grid, so any valid completion wins.
		sudoku = SudokuGen.sudoGen();
		ArrayList<Integer> order = new ArrayList<>();
		// The numbers 0 to 80 name the cells. After shuffling, the first `blanks` of them are
		// distinct cells to empty.
		for (int i = 0; i < 81; i++) {
			order.add(i);
		}
		Collections.shuffle(order);
		// Every cell starts filled and marked given, and the chosen cells are then cleared and
		// unmarked.
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				board[r][c] = sudoku[r][c];
				given[r][c] = true;
			}
		}
		for (int i = 0; i < (int)blanks; i++) {
			// Cell number n maps to row n / 9 and column n % 9, so 40 is row 4, column 4.
			board[order.get(i) / 9][order.get(i) % 9] = 0;
			given[order.get(i) / 9][order.get(i) % 9] = false;
		}
		// With the selection cleared, a digit tap before any cell is picked gets the warning
		// toast.
		selRow = -1;
		selCol = -1;
		_drawBoard();
	}
	
	/** Only cells that started blank can be picked. */
	public void _selectCell(final int _row, final int _col) {
		// Taps on given cells are ignored and leave the current selection as it was.
		if (given[_row][_col]) {
			return;
		}
		sound.play((int)clicksound, 1, 1, 1, 0, 1);
		selRow = _row;
		selCol = _col;
		// Redraws so the yellow highlight moves to the new cell.
		_drawBoard();
	}
	
	/** Writes the digit into the picked cell; a full grid is then judged. */
	public void _putDigit(final int _digit) {
		sound.play((int)clicksound, 1, 1, 1, 0, 1);
		// _selectCell sets selRow and selCol together, so testing one of them is enough.
		if (selRow == -1) {
			TastyToast.makeText(getApplicationContext(), "اختر خانة فارغة أولاً", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			return;
		}
		// The selection stays on this cell, so further key taps overwrite the same cell.
		board[(int)selRow][(int)selCol] = _digit;
		_drawBoard();
		// The grid is judged only once no 0 is left. A wrong full grid gets the toast and stays
		// editable.
		if (_isFull()) {
			if (_checkWin()) {
				sound.play((int)pointsound, 1, 1, 1, 0, 1);
				_winerdialog();
			}
			else {
				TastyToast.makeText(getApplicationContext(), "حاول مرة اخرى", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		}
	}
	
	public boolean _isFull() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (board[r][c] == 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	/** true when every row, column and 3x3 box of the board holds 1-9 once each. */
	public boolean _checkWin() {
		for (int i = 0; i < 9; i++) {
			int rowMask = 0;
			int colMask = 0;
			int boxMask = 0;
			for (int j = 0; j < 9; j++) {
				// Each cell sets the bit of its digit. Nine distinct digits 1 to 9 give 0x3FE. A
				// repeated digit leaves one of bits 1 to 9 unset, and an empty cell sets bit 0.
				rowMask |= 1 << board[i][j];
				colMask |= 1 << board[j][i];
				// Box i is read cell by cell as j runs. For i = 4 and j = 5 the cell is row 3 + 1
				// = 4, column 3 + 2 = 5.
				boxMask |= 1 << board[(i / 3) * 3 + j / 3][(i % 3) * 3 + j % 3];
			}
			// bits 1..9 set, bit 0 (an empty cell) not set
			if (rowMask != 0x3FE || colMask != 0x3FE || boxMask != 0x3FE) {
				return false;
			}
		}
		return true;
	}
	
	public void _drawBoard() {
		float density = getResources().getDisplayMetrics().density;
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				GradientDrawable cellBg = new GradientDrawable();
				// The selected cell is yellow, whatever its box shading would be.
				if (r == selRow && c == selCol) {
					cellBg.setColor(0xFFFDE68A);
				}
				else {
					// Shading alternates by 3x3 box: box (0,0) is white, box (0,1) lavender and
					// box (1,1) white again.
					if (((r / 3) + (c / 3)) % 2 == 0) {
						cellBg.setColor(0xFFFFFFFF);
					}
					else {
						cellBg.setColor(0xFFEDE9FE);
					}
				}
				cellBg.setStroke((int)(density * 1), 0xFFCBD5E1);
				cells[r][c].setBackground(cellBg);
				cells[r][c].setText(board[r][c] == 0 ? "" : String.valueOf(board[r][c]));
				// Given digits are bold and dark; digits the player entered are plain and blue.
				if (given[r][c]) {
					cells[r][c].setTextColor(0xFF0F172A);
					cells[r][c].setTypeface(Typeface.DEFAULT_BOLD);
				}
				else {
					cells[r][c].setTextColor(0xFF2563EB);
					cells[r][c].setTypeface(Typeface.DEFAULT);
				}
			}
		}
	}
	
	public void _clickAnimation(final View _view) {
		// Grows the view from 90% to full size over 300 ms and keeps the final state.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		_view.startAnimation(scaleAnimation);
	}
	
	/** Same dialog as CrackcodeActivity; its button starts a new grid. */
	public void _winerdialog() {
		// Totals are saved before the dialog is built, so the reward is stored the moment the grid
		// is judged solved.
		_savepoints();
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View vv = getLayoutInflater().inflate(R.layout.winer, null);
		d.setView(vv);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog cannot be cancelled, so its button is the only way out, and that button
		// always starts a new grid.
		d.setCancelable(false);
		
		LinearLayout card = vv.findViewById(R.id.linear1);
		LinearLayout back = vv.findViewById(R.id.back);
		TextView textview1 = vv.findViewById(R.id.textview1);
		TextView textview2 = vv.findViewById(R.id.text);
		TextView coins = vv.findViewById(R.id.coins);
		
		// Shows the reward for the level being played.
		coins.setText(String.valueOf((long)(poin)));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// A new grid is made before dismissing, so the board is fresh when the dialog
				// closes.
				_newGame();
				d.dismiss();
			}
		});
		
		textview1.setText("رائع جداً لقد حللت السودوكو" + "🔥");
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
		lottie.setAnimation("1st.json");
		lottie.playAnimation();
		
		d.show();
	}
	
	/** Adds poin to points, coins and mainpoints in "user", like CrackcodeActivity. */
	public void _savepoints() {
		// Same read-add-commit pattern for each key. On hard with no stored value, "0" becomes
		// "120".
		user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "0")) + poin))).commit();
		user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "0")) + poin))).commit();
		user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", "0")) + poin))).commit();
	}
}
