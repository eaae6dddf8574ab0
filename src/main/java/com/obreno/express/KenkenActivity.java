/*
 * KenKen game. The "num" extra ("3" or "4") gives the size n. _newGame makes a random n x n Latin
 * square and splits it into cages of one or two adjacent cells; a two-cell cage is labelled with
 * its target and + or ×, a one-cell cage with its number. The player taps a cell and then a digit
 * key 1-n; once every cell holds a digit, _checkWin decides between the winer dialog and a
 * try-again toast.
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
import java.util.Random;

public class KenkenActivity extends AppCompatActivity {
	
	/**
	 * Grid size from the "num" extra. The arrays below are sized for n up to 4, and cell index i
	 * maps to row i / n and column i % n.
	 */
	private int n = 3;
	/** The Latin square the cages were made from. */
	private int[][] square = new int[4][4];
	/** What the player entered: 0 is an empty cell. */
	private int[][] board = new int[4][4];
	/** Cage number of each cell, by cell index r * n + c. */
	private int[] cageOf = new int[16];
	/** Per cage: its cells (cageB is -1 for a one-cell cage), target and "+", "×" or "". */
	private int[] cageA = new int[16];
	private int[] cageB = new int[16];
	private int[] cageTarget = new int[16];
	private String[] cageOp = new String[16];
	/**
	 * Holds palette indexes while _colorCages runs, then the ARGB colour itself once it finishes.
	 */
	private int[] cageColor = new int[16];
	/**
	 * Number of cages made by the last _newGame; only entries 0 to cageCount - 1 of the cage
	 * arrays are valid.
	 */
	private int cageCount = 0;
	/**
	 * Selected cell, -1 while none is picked. The two are always set together, so _putDigit tests
	 * only selRow.
	 */
	private double selRow = -1;
	private double selCol = -1;
	/**
	 * Points for a solved puzzle: 38 on a 3 x 3 grid, 50 for any other size.
	 */
	private double poin = 0;
	/**
	 * Sound ids returned by SoundPool.load, cast to int when played.
	 */
	private double clicksound = 0;
	private double pointsound = 0;
	
	/**
	 * View handles filled by _buildBoard, indexed [row][col] like board.
	 */
	private LinearLayout[][] cells = new LinearLayout[4][4];
	private TextView[][] labels = new TextView[4][4];
	private TextView[][] values = new TextView[4][4];
	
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
		setContentView(R.layout.kenken);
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
			GradientDrawable.Orientation.TL_BR, new int[]{0xFF3B82F6, 0xFF1D4ED8});
		headerBg.setCornerRadius(density * 22);
		lineart.setBackground(headerBg);
		lineart.setElevation(density * 6);
		
		GradientDrawable boardBg = new GradientDrawable();
		boardBg.setColor(0xFF334155);
		boardBg.setCornerRadius(density * 10);
		board_lin.setBackground(boardBg);
		
		// The extra is parsed as a double and truncated, so "4" and "4.0" both give 4.
		n = (int)Double.parseDouble(getIntent().getStringExtra("num"));
		if (n == 3) {
			poin = 38;
		}
		else {
			poin = 50;
		}
		textview1.setText("كين كين");
		tv_level.setText("الشبكة: " + n + " × " + n);
		tv_hint.setText("املأ الصفوف والأعمدة من 1 إلى " + n + " وحقق هدف كل قفص");
		
		// At most two sounds play at once; the values load returns are the ids later passed to
		// play.
		sound = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.success, 1);
		clicksound = sound.load(getApplicationContext(), R.raw.click, 2);
		
		// Order matters here. _newGame ends with _drawBoard, which needs the cell views that
		// _buildBoard creates.
		_buildBoard();
		_buildKeypad();
		_newGame();
		
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0xFF1D4ED8);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the loaded sounds; nothing can play after this.
		sound.release();
	}
	
	/** Adds n rows of n square cells; each cell holds a small cage label and the big value. */
	public void _buildBoard() {
		float density = getResources().getDisplayMetrics().density;
		// square cells, the whole board at most 256 dp wide so the keypad stays on screen
		int size = (int)Math.min((getResources().getDisplayMetrics().widthPixels - density * 32) / n, density * 256 / n);
		// Clearing first lets the board be rebuilt without stacking old rows under new ones.
		board_lin.removeAllViews();
		for (int r = 0; r < n; r++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			board_lin.addView(row, new LinearLayout.LayoutParams(size * n, size));
			for (int c = 0; c < n; c++) {
				// Final copies fixed per cell, so each listener reports its own row and column.
				final int rr = r;
				final int cc = c;
				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setPadding((int)(density * 4), (int)(density * 2), (int)(density * 4), 0);
				TextView label = new TextView(this);
				label.setTextSize(12);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				label.setTextColor(0xFF334155);
				cell.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView value = new TextView(this);
				value.setGravity(Gravity.CENTER);
				value.setTextSize(26);
				value.setTextColor(0xFF1D4ED8);
				value.setTypeface(Typeface.DEFAULT_BOLD);
				// Height 0 with weight 1 gives the value all the space left below the label.
				cell.addView(value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
				// Width 0 with weight 1 splits the row evenly into n cells.
				row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						_selectCell(rr, cc);
					}
				});
				cells[r][c] = cell;
				labels[r][c] = label;
				values[r][c] = value;
			}
		}
	}
	
	/** One row of digit keys 1-n. */
	public void _buildKeypad() {
		float density = getResources().getDisplayMetrics().density;
		keypad.removeAllViews();
		// Keys run from 1 to n only, so a filled cell can be overwritten with another digit but
		// never cleared back to 0.
		for (int d = 1; d <= n; d++) {
			final int dd = d;
			final TextView key = new TextView(this);
			key.setText(String.valueOf(d));
			key.setGravity(Gravity.CENTER);
			key.setTextSize(20);
			key.setTypeface(Typeface.DEFAULT_BOLD);
			key.setTextColor(0xFFFFFFFF);
			GradientDrawable keyBg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF3B82F6, 0xFF2563EB});
			keyBg.setCornerRadius(density * 12);
			key.setBackground(keyBg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int)(density * 48), 1);
			lp.setMargins((int)(density * 4), 0, (int)(density * 4), 0);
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
	
	/** Random Latin square (shuffled rows, columns and symbols of a cyclic one), then the cages. */
	public void _newGame() {
		Random random = new Random();
		ArrayList<Integer> rowsP = new ArrayList<>();
		ArrayList<Integer> colsP = new ArrayList<>();
		ArrayList<Integer> symP = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			rowsP.add(i);
			colsP.add(i);
			symP.add(i + 1);
		}
		Collections.shuffle(rowsP);
		Collections.shuffle(colsP);
		Collections.shuffle(symP);
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				// Along a row, (rowsP[r] + colsP[c]) % n takes every value 0 to n-1 once, and
				// likewise down a column, so square is a Latin square. Example with n = 3, rowsP
				// [2,0,1], colsP [1,2,0], symP [3,1,2]: row 0 is symP[0], symP[1], symP[2] = 3, 1,
				// 2.
				square[r][c] = symP.get((rowsP.get(r) + colsP.get(c)) % n);
				// Clears the player's entries for the new puzzle.
				board[r][c] = 0;
			}
		}
		
		// Cages: cells in random order; a free cell joins a free neighbour (3 times in 4) or stays alone.
		for (int i = 0; i < n * n; i++) {
			// -1 marks a cell not yet in any cage.
			cageOf[i] = -1;
		}
		cageCount = 0;
		ArrayList<Integer> order = new ArrayList<>();
		for (int i = 0; i < n * n; i++) {
			order.add(i);
		}
		Collections.shuffle(order);
		for (int k = 0; k < order.size(); k++) {
			int a = order.get(k);
			// Skips cells already taken as an earlier cage's partner.
			if (cageOf[a] != -1) {
				continue;
			}
			ArrayList<Integer> free = new ArrayList<>();
			int ar = a / n;
			int ac = a % n;
			// The column tests stop a cell at a row edge from pairing with the cell that wraps
			// onto the other row; with n = 4, cell 4 (row 1, column 0) never takes cell 3.
			if (ac > 0 && cageOf[a - 1] == -1) free.add(a - 1);
			if (ac < n - 1 && cageOf[a + 1] == -1) free.add(a + 1);
			if (ar > 0 && cageOf[a - n] == -1) free.add(a - n);
			if (ar < n - 1 && cageOf[a + n] == -1) free.add(a + n);
			cageOf[a] = cageCount;
			// When no free neighbour is left, the cell always stays alone.
			if (!free.isEmpty() && random.nextInt(4) != 0) {
				int b = free.get(random.nextInt(free.size()));
				cageOf[b] = cageCount;
				// the label goes on the cage's first cell (left or top one)
				cageA[cageCount] = Math.min(a, b);
				cageB[cageCount] = Math.max(a, b);
				int va = square[a / n][a % n];
				int vb = square[b / n][b % n];
				// The operator is a coin toss; e.g. values 2 and 3 give target 5 with + or 6 with
				// ×.
				if (random.nextInt(2) == 0) {
					cageOp[cageCount] = "+";
					cageTarget[cageCount] = va + vb;
				}
				else {
					cageOp[cageCount] = "×";
					cageTarget[cageCount] = va * vb;
				}
			}
			else {
				// A one-cell cage's target is its own value, and it has no operator.
				cageA[cageCount] = a;
				cageB[cageCount] = -1;
				cageOp[cageCount] = "";
				cageTarget[cageCount] = square[ar][ac];
			}
			cageCount++;
		}
		// Colouring reads the finished cageOf, so it must follow the loop.
		_colorCages();
		// Resets the selection so no old cell stays highlighted on the new puzzle.
		selRow = -1;
		selCol = -1;
		_drawBoard();
	}
	
	/** Gives each cage a light colour that no touching cage has. */
	public void _colorCages() {
		int[] palette = {0xFFFEF3C7, 0xFFDCFCE7, 0xFFE0F2FE, 0xFFFCE7F3, 0xFFEDE9FE, 0xFFFFEDD5, 0xFFF1F5F9};
		for (int g = 0; g < cageCount; g++) {
			// -1 means not yet coloured, so neighbours not yet coloured put no limit on the
			// choice.
			cageColor[g] = -1;
		}
		for (int g = 0; g < cageCount; g++) {
			boolean[] used = new boolean[palette.length];
			for (int i = 0; i < n * n; i++) {
				if (cageOf[i] != g) {
					continue;
				}
				// Left and right neighbours become -1 at a row edge; up and down may fall outside
				// 0 to n*n - 1, which the test below drops.
				int[] nbs = {i % n > 0 ? i - 1 : -1, i % n < n - 1 ? i + 1 : -1, i - n, i + n};
				for (int nb : nbs) {
					// cageColor still holds palette indexes here, so used marks the indexes taken
					// by touching cages that are already coloured.
					if (nb >= 0 && nb < n * n && cageOf[nb] != g && cageColor[cageOf[nb]] != -1) {
						used[cageColor[cageOf[nb]]] = true;
					}
				}
			}
			// Takes the first unused index, so cages coloured earlier get the low indexes.
			for (int p = 0; p < palette.length; p++) {
				if (!used[p]) {
					cageColor[g] = p;
					break;
				}
			}
		}
		for (int g = 0; g < cageCount; g++) {
			// Turns each index into the ARGB value that _drawBoard uses directly.
			cageColor[g] = palette[cageColor[g]];
		}
	}
	
	public void _selectCell(final int _row, final int _col) {
		// Plays at full volume on both channels, priority 1, no loop, normal rate.
		sound.play((int)clicksound, 1, 1, 1, 0, 1);
		selRow = _row;
		selCol = _col;
		// Redraws so the thick highlight stroke moves to the new cell.
		_drawBoard();
	}
	
	/** Writes the digit into the picked cell; a full grid is then judged. */
	public void _putDigit(final int _digit) {
		sound.play((int)clicksound, 1, 1, 1, 0, 1);
		// selRow stays -1 until the first tap on a cell. After that the selection is kept, so
		// later keys overwrite the same cell.
		if (selRow == -1) {
			TastyToast.makeText(getApplicationContext(), "اختر خانة أولاً", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			return;
		}
		board[(int)selRow][(int)selCol] = _digit;
		_drawBoard();
		// Judged after every digit once no cell is 0, so a full but wrong grid shows the toast
		// again on each later key.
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
	
	/**
	 * Scans row by row and returns false at the first 0; it returns true only when all n*n cells
	 * hold a digit.
	 */
	public boolean _isFull() {
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				if (board[r][c] == 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	/** true when every row and column holds 1-n once each and every cage meets its target. */
	public boolean _checkWin() {
		// Sets bits 1 to n: for n = 3, ((1 << 3) - 1) << 1 = 7 << 1 = 14, binary 1110.
		int all = ((1 << n) - 1) << 1;
		for (int i = 0; i < n; i++) {
			int rowMask = 0;
			int colMask = 0;
			for (int j = 0; j < n; j++) {
				// A repeated digit sets the same bit twice and leaves another bit clear; e.g. row
				// 1, 2, 2 gives 0110 = 6, not 14.
				rowMask |= 1 << board[i][j];
				colMask |= 1 << board[j][i];
			}
			if (rowMask != all || colMask != all) {
				return false;
			}
		}
		// Cages are checked against their targets, not against square, so any grid that meets
		// every row, column and cage wins, even if it differs from the generated one.
		for (int g = 0; g < cageCount; g++) {
			int va = board[cageA[g] / n][cageA[g] % n];
			if (cageB[g] == -1) {
				if (va != cageTarget[g]) {
					return false;
				}
			}
			else {
				int vb = board[cageB[g] / n][cageB[g] % n];
				if (cageOp[g].equals("+") && va + vb != cageTarget[g]) {
					return false;
				}
				if (cageOp[g].equals("×") && va * vb != cageTarget[g]) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds every cell's background, label and value from the arrays, so each change of state
	 * needs only this one call.
	 */
	public void _drawBoard() {
		float density = getResources().getDisplayMetrics().density;
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				int g = cageOf[r * n + c];
				GradientDrawable cellBg = new GradientDrawable();
				cellBg.setColor(cageColor[g]);
				// selRow and selCol are doubles holding whole numbers, so comparing them with int
				// r and c is exact.
				if (r == selRow && c == selCol) {
					cellBg.setStroke((int)(density * 3), 0xFFF59E0B);
				}
				else {
					cellBg.setStroke((int)(density * 1), 0xFF94A3B8);
				}
				cells[r][c].setBackground(cellBg);
				// The label goes only on the cage's first cell; e.g. target 6 with × reads "6×",
				// and a one-cell cage with 3 reads "3".
				if (cageA[g] == r * n + c) {
					labels[r][c].setText(String.valueOf(cageTarget[g]) + cageOp[g]);
				}
				else {
					labels[r][c].setText("");
				}
				values[r][c].setText(board[r][c] == 0 ? "" : String.valueOf(board[r][c]));
			}
		}
	}
	
	/**
	 * Scales the view from 90% to full size in 300 ms, around half its width and 70% of its
	 * height, and keeps the end state.
	 */
	public void _clickAnimation(final View _view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		_view.startAnimation(scaleAnimation);
	}
	
	/** Same dialog as CrackcodeActivity; its button starts a new puzzle. */
	public void _winerdialog() {
		// Points are saved before the dialog is built, so they count even while it is open.
		_savepoints();
		final AlertDialog d = new AlertDialog.Builder(this).create();
		View vv = getLayoutInflater().inflate(R.layout.winer, null);
		d.setView(vv);
		// Requested before show, because window features must be set before content is added.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The back key and taps outside do not close it; only the back view's click dismisses it.
		d.setCancelable(false);
		
		LinearLayout card = vv.findViewById(R.id.linear1);
		LinearLayout back = vv.findViewById(R.id.back);
		TextView textview1 = vv.findViewById(R.id.textview1);
		TextView textview2 = vv.findViewById(R.id.text);
		TextView coins = vv.findViewById(R.id.coins);
		
		// Shows the points just added, e.g. 38 on a 3 x 3 grid.
		coins.setText(String.valueOf((long)(poin)));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// _newGame reuses the board and keypad views, which still fit because n does not
				// change.
				_newGame();
				d.dismiss();
			}
		});
		
		textview1.setText("رائع جداً لقد حللت لغز كين كين" + "🔥");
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
		// Each value is parsed as a double, poin is added and the sum is truncated to a whole
		// number: a stored "120" plus 38 gives "158", and a missing key counts as 0. Each commit
		// writes synchronously.
		user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "0")) + poin))).commit();
		user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "0")) + poin))).commit();
		user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", "0")) + poin))).commit();
	}
}
