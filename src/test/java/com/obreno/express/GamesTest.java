/*
 * Robolectric tests of GamesActivity and the games it opens: the crack-code lock, sudoku, the
 * soroban web page, kenken, the memory cards, the two focus games and FindMrGameActivity. setUp
 * seeds the three user totals with 0 and opens the menu. open() taps a card, picks a choice on its
 * bottom sheet when there is one, and returns the next started activity. Tests take the right
 * answers from the game's assets or, through field(), from its private fields. They enter wrong
 * and right answers on the screen and check the toast, the vibration length, the win dialog's
 * coins and the stored totals.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J12-J20: the games menu and every game it opens, played through their screens. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	
	/**
	 * The three choice buttons of a bottom sheet, indexed by choice minus one.
	 */
	private static final int[] CHOICES = {R.id.b1, R.id.b2, R.id.b3};
	/**
	 * The menu opened in setUp; sheet() and open() tap its cards and read the activities it
	 * starts.
	 */
	private GamesActivity games;
	
	@Before
	public void setUp() {
		// home seeds these for every player (J4); the games add their rewards to them
		Jobs.prefs("user").edit().putString("points", "0").putString("coins", "0").putString("mainpoints", "0").commit();
		games = Jobs.start(GamesActivity.class, new Intent());
	}
	
	@Test
	public void menuCardsAndSheetsStartTheirGames() throws Exception {
		for (String title : new String[] {"فك القفل", "سودوكو", "السوروبان", "كين كين", "لعبة الذاكرة", "لعبة التركيز"}) {
			assertTrue(title, Jobs.shows(games, title));
		}
		// Each row holds the card, a sheet text, the game activity, the extra's name, then the
		// extra for choices 1, 2 and 3; sudoku sends level 2, 1, 0, and kenken sends num 3, 4, 4.
		Object[][] sheets = {
			{R.id.lin1, "تحب لغز فك القفل", CrackcodeActivity.class, "lvl", "1", "2", "3"},
			{R.id.lin2, "تحب السودوكو", SropanActivity.class, "level", "2", "1", "0"},
			{R.id.lin3, "اختر المستوى", KenkenActivity.class, "num", "3", "4", "4"}};
		for (Object[] sheet : sheets) {
			for (int i = 0; i < 3; i++) {
				// A fresh sheet is opened on every pass, since picking a choice closes it.
				Dialog bs = sheet((int) sheet[0]);
				assertNotNull(Jobs.text(bs.getWindow().getDecorView(), (String) sheet[1]));
				assertEquals("سهل", ((TextView) bs.findViewById(R.id.t1)).getText().toString());
				assertEquals("صعب", ((TextView) bs.findViewById(R.id.t3)).getText().toString());
				bs.findViewById(CHOICES[i]).performClick();
				assertFalse(bs.isShowing());
				Intent started = shadowOf(games).getNextStartedActivity();
				assertEquals(((Class<?>) sheet[2]).getName(), started.getComponent().getClassName());
				// sheet[4 + i] is the extra expected for choice i + 1; for example, choice 1 on
				// the sudoku sheet sends level "2".
				assertEquals(sheet[4 + i], started.getStringExtra((String) sheet[3]));
			}
		}
		// The focus sheet's first two choices start the fruit game and the O game; its third
		// choice only toasts and starts nothing.
		Class<?>[] focus = {FocusFruitActivity.class, FocusActivity.class};
		for (int i = 0; i < 2; i++) {
			Dialog bs = sheet(R.id.lin6);
			assertNotNull(Jobs.text(bs.getWindow().getDecorView(), "تدور على الفواكه"));
			bs.findViewById(CHOICES[i]).performClick();
			assertEquals(focus[i].getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
		}
		sheet(R.id.lin6).findViewById(R.id.b3).performClick();
		assertEquals("قريباً", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(games).getNextStartedActivity());
		// The soroban and memory cards start their games with no sheet, and soroban passes game
		// "sroban".
		games.findViewById(R.id.lin5).performClick();
		Intent soroban = shadowOf(games).getNextStartedActivity();
		assertEquals(JapanesrobanActivity.class.getName(), soroban.getComponent().getClassName());
		assertEquals("sroban", soroban.getStringExtra("game"));
		games.findViewById(R.id.lin4).performClick();
		assertEquals(MemorygameActivity.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
		// leaving the menu closes it without a crash
		Robolectric.buildActivity(GamesActivity.class).setup().pause().stop().destroy();
	}
	
	@Test
	public void crackCodeWrongVibratesRightWinsAndProgressIsKeptPerLevel() throws Exception {
		// Level 1 opens at its first puzzle, and its h4 clue matches the first entry of
		// crackCode1.json.
		Activity game = open(R.id.lin1, 1);
		JSONArray puzzles = new JSONArray(asset("games/crackcode/crackCode1.json"));
		assertEquals(puzzles.getJSONObject(0).getString("h4"), clue(game, R.id.hint10, R.id.hint11, R.id.hint12));
		String soul = puzzles.getJSONObject(0).getString("soul");
		// A wrong code made by moving the first digit up by one and wrapping 9 to 0; for example,
		// "4,1,7" becomes "5,1,7".
		enterCode(game, ((soul.charAt(0) - '0' + 1) % 10) + soul.substring(1));
		assertEquals("حاول مرة اخرى", toast());
		// A miss vibrates for 400 ms and keeps level 1's saved place at 0.
		assertEquals(400, vibrated(game));
		assertEquals("0", Jobs.prefs("games").getString("crack1", ""));
		enterCode(game, soul);
		Dialog win = Jobs.dialog();
		assertTrue(win.isShowing());
		assertNotNull(Jobs.text(win.getWindow().getDecorView(), "فك القفل"));
		// A level-1 win pays 38, which is added to each of the three totals, and the lock image
		// becomes lock_2.
		assertEquals("38", coins());
		assertEquals(R.drawable.lock_2, shadowOf(((ImageView) game.findViewById(R.id.imageview1)).getDrawable()).getCreatedFromResId());
		for (String total : new String[] {"points", "coins", "mainpoints"}) {
			assertEquals("38", Jobs.prefs("user").getString(total, ""));
		}
		win.findViewById(R.id.back).performClick();
		assertFalse(win.isShowing());
		// Back on the win dialog moves on to puzzle two and clears the first code field.
		assertEquals(puzzles.getJSONObject(1).getString("h1"), clue(game, R.id.hint1, R.id.hint2, R.id.hint3));
		assertEquals("", ((TextView) game.findViewById(R.id.edittext1)).getText().toString());
		game.finish();
		// a new visit continues where the level stopped; the other levels keep their own place
		assertEquals(puzzles.getJSONObject(1).getString("h1"), clue(open(R.id.lin1, 1), R.id.hint1, R.id.hint2, R.id.hint3));
		// Level 2 keeps its own place, so it still opens at its first puzzle.
		Activity level2 = open(R.id.lin1, 2);
		assertEquals(new JSONArray(asset("games/crackcode/crackCode2.json")).getJSONObject(0).getString("h1"), clue(level2, R.id.hint1, R.id.hint2, R.id.hint3));
		assertEquals(View.GONE, level2.findViewById(R.id.linear19).getVisibility());
	}
	
	@Test
	public void crackCodeProgressWrapsAfterTheLastPuzzle() throws Exception {
		// Level 3 pays 120 per puzzle; after its last puzzle crack3 is back at 0 and the first
		// clue shows again.
		Activity game = open(R.id.lin1, 3);
		JSONArray puzzles = new JSONArray(asset("games/crackcode/crackCode3.json"));
		for (int i = 0; i < puzzles.length(); i++) {
			assertEquals(puzzles.getJSONObject(i).getString("h2"), clue(game, R.id.hint4, R.id.hint5, R.id.hint6));
			enterCode(game, puzzles.getJSONObject(i).getString("soul"));
			assertEquals("120", coins());
			Jobs.dialog().findViewById(R.id.back).performClick();
		}
		assertEquals("0", Jobs.prefs("games").getString("crack3", ""));
		assertEquals(puzzles.getJSONObject(0).getString("h2"), clue(game, R.id.hint4, R.id.hint5, R.id.hint6));
		// Points total 120 times the number of puzzles, so five puzzles would give 600; level 1's
		// place stays 0.
		assertEquals(String.valueOf(120 * puzzles.length()), Jobs.prefs("user").getString("points", ""));
		assertEquals("0", Jobs.prefs("games").getString("crack1", ""));
	}
	
	@Test
	public void sudokuBlanksPerLevelWrongGridToastsRightGridWins() throws Exception {
		// Blank cells per choice: 30 for choice 1, 40 for choice 2 and 50 for choice 3.
		int[] blanks = {30, 40, 50};
		Activity game = null;
		// Opened from the hardest choice down, so the game left in use is choice 1 with 30 blanks.
		for (int i = 2; i >= 0; i--) {
			game = open(R.id.lin2, i + 1);
			assertEquals(blanks[i], blanks(game, 9).size());
		}
		// The full solution, read from the game's private sudoku field.
		int[][] solution = (int[][]) field(game, "sudoku");
		List<int[]> empty = blanks(game, 9);
		// A key pressed with no cell picked only toasts.
		key(game, 5);
		assertEquals("اختر خانة فارغة أولاً", toast());
		int given = 0;
		// Scans row by row for the first given cell; an index of 13 means row 1, column 4.
		while (cell(game, given / 9, given % 9).getText().length() == 0) {
			given++;
		}
		// a given cell can't be picked
		cell(game, given / 9, given % 9).performClick();
		key(game, 5);
		assertEquals("اختر خانة فارغة أولاً", toast());
		// The given cell keeps its solution digit after the refused key press.
		assertEquals(String.valueOf(solution[given / 9][given % 9]), cell(game, given / 9, given % 9).getText().toString());
		for (int[] rc : empty) {
			cell(game, rc[0], rc[1]).performClick();
			// Every blank gets its solution digit plus one, with 9 wrapping to 1, so the grid is
			// full but wrong and only toasts.
			key(game, solution[rc[0]][rc[1]] % 9 + 1);
		}
		assertEquals("حاول مرة اخرى", toast());
		// With no AlertDialog current, no win dialog has appeared.
		assertFalse(Jobs.dialog() instanceof AlertDialog);
		fill(game, empty, solution);
		Dialog win = Jobs.dialog();
		assertNotNull(Jobs.text(win.getWindow().getDecorView(), "السودوكو"));
		assertEquals("38", coins());
		assertEquals("38", Jobs.prefs("user").getString("points", ""));
		win.findViewById(R.id.back).performClick();
		assertFalse(win.isShowing());
		// Back on the win dialog deals a new choice-1 board, again with 30 blanks.
		assertEquals(30, blanks(game, 9).size());
	}
	
	@Test
	public void sudokuWholeRowsAloneDoNotWin() throws Exception {
		Activity game = open(R.id.lin2, 3);
		int[][] solution = (int[][]) field(game, "sudoku");
		List<int[]> empty = blanks(game, 9);
		// 50 blanks in 9 rows: some row has two; swapping them keeps every row whole
		int i = 0;
		// Blanks are listed row by row, so two blanks in the same row that sit next to each other
		// in the list are found here.
		while (empty.get(i)[0] != empty.get(i + 1)[0]) {
			i++;
		}
		// Cells are passed to swapped() as r * 9 + c; the swap keeps the row whole but puts a
		// repeated digit in both affected columns.
		fill(game, empty, swapped(solution, empty.get(i)[0] * 9 + empty.get(i)[1], empty.get(i + 1)[0] * 9 + empty.get(i + 1)[1], 9));
		assertEquals("حاول مرة اخرى", toast());
		assertFalse(Jobs.dialog() instanceof AlertDialog);
		fill(game, empty, solution);
		// Choice 3 pays 120.
		assertEquals("120", coins());
	}
	
	@Test
	public void sorobanPageLoadsAndItsRightAnswerWins() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity game = open(R.id.lin5, 0);
		WebView web = game.findViewById(R.id.webview1);
		assertEquals("file:///android_asset/games/sroban/index.html", shadowOf(web).getLastLoadedUrl());
		String page = asset("games/sroban/index.html");
		assertTrue(page.contains("<meta name=\"viewport\""));
		assertTrue(page.contains("Android.showToast("));
		// the page's script can't run here: call the object the page reaches as window.Android
		Object android = shadowOf(web).getJavascriptInterface("Android");
		Method showToast = android.getClass().getMethod("showToast", String.class);
		// The page can reach the method only with @JavascriptInterface; invoking it as the page
		// would gives the success toast and then an AlertDialog paying 50.
		assertTrue(showToast.isAnnotationPresent(JavascriptInterface.class));
		showToast.setAccessible(true);
		showToast.invoke(android, "صحيح");
		assertEquals("برافو! الحل صحيح", toast());
		Jobs.await(() -> Jobs.dialog() instanceof AlertDialog && Jobs.dialog().isShowing());
		assertEquals("50", coins());
		assertEquals("50", Jobs.prefs("user").getString("points", ""));
	}
	
	@Test
	public void kenkenThreeLatinSquareMissingTheCagesToastsTheAnswerWins() throws Exception {
		Activity game = open(R.id.lin3, 1);
		// A 3x3 kenken gets a keypad of three keys.
		assertEquals(3, ((ViewGroup) game.findViewById(R.id.keypad)).getChildCount());
		int[][] square = (int[][]) field(game, "square");
		List<int[]> all = blanks(game, 3);
		assertEquals(9, all.size());
		for (int[] rc : all) {
			String label = ((TextView) ((ViewGroup) cellView(game, rc[0], rc[1])).getChildAt(0)).getText().toString();
			// A cell label is empty, a number, or a number followed by + or ×; a bare number must
			// equal that cell's solution value.
			assertTrue(label, label.matches("|\\d+[+×]?"));
			if (label.matches("\\d+")) {
				assertEquals(String.valueOf(square[rc[0]][rc[1]]), label);
			}
		}
		// every value moved up by one (3 -> 1) keeps rows and columns whole but misses every cage
		int[][] shifted = new int[3][3];
		for (int[] rc : all) {
			// square % 3 + 1 maps 1 to 2, 2 to 3 and 3 to 1.
			shifted[rc[0]][rc[1]] = square[rc[0]][rc[1]] % 3 + 1;
		}
		fill(game, all, shifted);
		assertEquals("حاول مرة اخرى", toast());
		assertFalse(Jobs.dialog() instanceof AlertDialog);
		fill(game, all, square);
		Dialog win = Jobs.dialog();
		assertNotNull(Jobs.text(win.getWindow().getDecorView(), "كين كين"));
		assertEquals("38", coins());
		// Choice 1 pays 38, which is added to the coins total.
		assertEquals("38", Jobs.prefs("user").getString("coins", ""));
	}
	
	@Test
	public void kenkenWinNeedsWholeRowsAsWellAsCages() throws Exception {
		Activity game = open(R.id.lin3, 2);
		// Choice 2 gives a 4x4 board with four keys.
		assertEquals(4, ((ViewGroup) game.findViewById(R.id.keypad)).getChildCount());
		int[][] square = (int[][]) field(game, "square");
		// cageA and cageB are used as parallel arrays of cell indices r * 4 + c; the loop below
		// skips entries where cageB is -1.
		int[] cageB = (int[]) field(game, "cageB");
		int[] cageA = (int[]) field(game, "cageA");
		int g = 0;
		while (cageB[g] == -1) {
			g++;
		}
		// swapping a two-cell cage's values still meets the cage but repeats digits in two lines
		List<int[]> all = blanks(game, 4);
		fill(game, all, swapped(square, cageA[g], cageB[g], 4));
		assertEquals("حاول مرة اخرى", toast());
		assertFalse(Jobs.dialog() instanceof AlertDialog);
		fill(game, all, square);
		// Choice 2 pays 50.
		assertEquals("50", coins());
	}
	
	@Test
	public void memoryPairsStayOpenOthersTurnBackAllOpenWins() throws Exception {
		Activity game = open(R.id.lin4, 0);
		Map<String, List<Integer>> seen = new HashMap<>();
		// Twelve cards, all face down as ?, laid out in rows of three.
		assertEquals(12, count(game, "؟"));
		// Cards are turned in pairs 0-1, 2-3 and so on; seen records each face's positions, and a
		// face that matched at once is dropped.
		for (int i = 0; i < 12; i += 2) {
			final int a = i;
			card(game, a).performClick();
			card(game, a + 1).performClick();
			String fa = card(game, a).getText().toString();
			String fb = card(game, a + 1).getText().toString();
			seen.computeIfAbsent(fa, k -> new ArrayList<>()).add(a);
			seen.computeIfAbsent(fb, k -> new ArrayList<>()).add(a + 1);
			if (fa.equals(fb)) {
				Jobs.pass(1000);
				seen.remove(fa);
			}
			else {
				// An unmatched pair turns back to ? by itself, while a matched pair stays open.
				Jobs.await(() -> card(game, a).getText().toString().equals("؟") && card(game, a + 1).getText().toString().equals("؟"));
			}
			assertEquals(fa.equals(fb), !card(game, a).getText().toString().equals("؟"));
		}
		// Each face left in seen has two recorded positions, and they are tapped together; no win
		// dialog may appear before the last pair.
		for (List<Integer> pair : seen.values()) {
			assertFalse(Jobs.dialog() instanceof AlertDialog);
			card(game, pair.get(0)).performClick();
			card(game, pair.get(1)).performClick();
		}
		assertEquals(0, count(game, "؟"));
		Dialog win = Jobs.dialog();
		assertNotNull(Jobs.text(win.getWindow().getDecorView(), "كل الأزواج"));
		// The memory win pays 50.
		assertEquals("50", coins());
		assertEquals("50", Jobs.prefs("user").getString("points", ""));
	}
	
	@Test
	public void memoryPairing() throws Exception {
		Activity game = open(R.id.lin4, 0);
		@SuppressWarnings("unchecked")
		List<String> faces = (List<String>) field(game, "faces");
		// The position of card 0's partner is its index in the sublist from 1, plus one; if the
		// face reappears at 7, the sublist gives 6.
		int same = faces.subList(1, 12).indexOf(faces.get(0)) + 1;
		// other is the first card whose face differs from card 0's.
		int other = 1;
		while (faces.get(other).equals(faces.get(0))) {
			other++;
		}
		// third is the first card after other that is not card 0's partner.
		int third = other + 1;
		while (third == same) {
			third++;
		}
		// a second tap on the same card is no pair
		card(game, 0).performClick();
		card(game, 0).performClick();
		// A second tap on card 0 leaves it face up rather than pairing it with itself.
		Jobs.pass(1000);
		assertEquals(faces.get(0), card(game, 0).getText().toString());
		card(game, other).performClick();
		// while two unmatched cards are up, taps are ignored
		card(game, third).performClick();
		assertEquals("؟", card(game, third).getText().toString());
		// Card 0 and other turn back together.
		Jobs.await(() -> card(game, 0).getText().toString().equals("؟"));
		assertEquals("؟", card(game, other).getText().toString());
		card(game, 0).performClick();
		card(game, same).performClick();
		// Real time plus looper time let the matched pair settle; one more tap on card 0 leaves
		// both faces open and ten cards face down.
		Thread.sleep(1000);
		Jobs.pass(1000);
		card(game, 0).performClick();
		assertEquals(faces.get(0), card(game, 0).getText().toString());
		assertEquals(faces.get(0), card(game, same).getText().toString());
		assertEquals(10, count(game, "؟"));
	}
	
	@Test
	public void findTheFruitHitScoresMissCosts() throws Exception {
		Activity game = open(R.id.lin6, 1);
		List<String> names = List.of("العنب", "البطيخ", "الموز", "الأناناس", "الفراولة", "البرتقال");
		int[] drawables = {R.drawable.fruit_3, R.drawable.fruit_4, R.drawable.fruit_5, R.drawable.fruit_6, R.drawable.fruit_8, R.drawable.fruit_9};
		// The target's name follows the label's fixed prefix, and its index in names picks the
		// drawable from the parallel drawables array.
		String name = ((TextView) game.findViewById(R.id.textview1)).getText().toString().substring("دور على ".length());
		int target = drawables[names.indexOf(name)];
		Dialog ready = Jobs.dialog();
		assertNotNull(Jobs.text(ready.getWindow().getDecorView(), "مستعد تدور على " + name));
		ready.findViewById(R.id.back).performClick();
		int[] slots = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9};
		// First the target is tapped, then some other image; the score goes from 0 to 1 and back
		// to 0.
		for (boolean hit : new boolean[] {true, false}) {
			for (int slot : slots) {
				ImageView img = game.findViewById(slot);
				if ((shadowOf(img.getDrawable()).getCreatedFromResId() == target) == hit) {
					img.performClick();
					break;
				}
			}
			assertEquals(hit ? "1" : "0", ((TextView) game.findViewById(R.id.levl)).getText().toString());
		}
		assertEquals(400, vibrated(game));
		// The miss vibrates for 400 ms and keeps puzzlefruit at 0.
		assertEquals("0", Jobs.prefs("focusGame").getString("puzzlefruit", ""));
		game.onBackPressed();
	}
	
	@Test
	public void findTheOHitScoresMissCosts() throws Exception {
		Activity game = open(R.id.lin6, 2);
		Dialog ready = Jobs.dialog();
		assertNotNull(Jobs.text(ready.getWindow().getDecorView(), "لعبة التركيز"));
		ready.findViewById(R.id.back).performClick();
		int[] cells = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9};
		for (boolean hit : new boolean[] {true, false}) {
			for (int id : cells) {
				TextView cell = game.findViewById(id);
				if (cell.getText().toString().equals("O") == hit) {
					cell.performClick();
					break;
				}
			}
			// In the O game the score reads 2 after a hit and 1 after the following miss.
			assertEquals(hit ? "2" : "1", ((TextView) game.findViewById(R.id.levl)).getText().toString());
		}
		assertEquals(400, vibrated(game));
		game.onBackPressed();
	}
	
	@Test
	public void findMrMasWinningQuadrantScoresOthersLoseTheImageTiltsAndATimeOutCostsFour() throws Exception {
		// Started directly, not through the menu.
		Activity game = Jobs.start(FindMrGameActivity.class, new Intent());
		Dialog ready = Jobs.dialog();
		assertNotNull(Jobs.text(ready.getWindow().getDecorView(), "مستر ماس"));
		ready.findViewById(R.id.back).performClick();
		ImageView img = game.findViewById(R.id.imageview1);
		int[] puzz = {R.drawable.puzz_1, R.drawable.puzz_2, R.drawable.puzz_3, R.drawable.puzz_4};
		// the winning quadrant of puzz_1..4: top right, top left, bottom right, bottom left
		float[][] wins = {{0.75f, 0.25f}, {0.25f, 0.25f}, {0.75f, 0.75f}, {0.25f, 0.75f}};
		for (boolean hit : new boolean[] {true, false}) {
			int shown = 0;
			// Finds which of the four puzzles is shown by its drawable resource.
			while (puzz[shown] != shadowOf(img.getDrawable()).getCreatedFromResId()) {
				shown++;
			}
			// A hit taps the middle of the winning quadrant, and a miss taps the opposite
			// quadrant; for puzz_1, (0.75, 0.25) becomes (0.25, 0.75).
			float x = hit ? wins[shown][0] : 1 - wins[shown][0];
			float y = hit ? wins[shown][1] : 1 - wins[shown][1];
			img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * img.getWidth(), y * img.getHeight(), 0));
			assertEquals(hit ? "1" : "0", ((TextView) game.findViewById(R.id.levl)).getText().toString());
			// Either tap starts a SubtleTiltAnimation; 300 ms pass before the next tap.
			assertTrue(img.getAnimation() instanceof SubtleTiltAnimation);
			Jobs.pass(300);
		}
		assertEquals(400, vibrated(game));
		// After that, with no tap, the round times out and the score drops from 0 to -4.
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "انتهى الوقت") != null);
		assertEquals("-4", ((TextView) game.findViewById(R.id.levl)).getText().toString());
		game.onBackPressed();
	}
	
	@Test
	public void focusCountdownsStopWithTheirScreen() throws Exception {
		// Choices 1 and 2 come from the focus sheet, while 0 keeps the direct FindMrGameActivity
		// intent.
		List<ActivityController<? extends Activity>> screens = new ArrayList<>();
		for (int choice : new int[] {1, 2, 0}) {
			Intent intent = new Intent(games, FindMrGameActivity.class);
			if (choice > 0) {
				sheet(R.id.lin6).findViewById(CHOICES[choice - 1]).performClick();
				intent = shadowOf(games).getNextStartedActivity();
			}
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			Jobs.pass(100);
			Jobs.dialog().findViewById(R.id.back).performClick();
			// Each screen is destroyed right after its ready dialog closes; after 1.5 s of real
			// time every sec view still reads 3, so each countdown stopped with its screen.
			screen.pause().stop().destroy();
			screens.add(screen);
		}
		Thread.sleep(1500);
		Jobs.pass(0);
		for (ActivityController<? extends Activity> screen : screens) {
			assertEquals("3", ((TextView) screen.get().findViewById(R.id.sec)).getText().toString());
		}
	}
	
	// ---- helpers ----
	
	private Dialog sheet(int card) {
		games.findViewById(card).performClick();
		Dialog bs = Jobs.dialog();
		assertTrue(bs.isShowing());
		return bs;
	}
	
	/** Taps a games card and, for cards with a sheet, its choice 1-3; returns the game screen. */
	private Activity open(int card, int choice) throws Exception {
		// Choice 0 taps the card itself, for games that open without a sheet.
		if (choice > 0) {
			sheet(card).findViewById(CHOICES[choice - 1]).performClick();
		}
		else {
			games.findViewById(card).performClick();
		}
		Activity game = Jobs.next(games);
		// 100 ms of looper time before the game's views are read.
		Jobs.pass(100);
		return game;
	}
	
	private static String asset(String path) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			// Assets are read whole as UTF-8 text.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
	
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		// setAccessible lets the test read private fields such as the sudoku solution.
		f.setAccessible(true);
		return f.get(o);
	}
	
	private static String coins() {
		return ((TextView) Jobs.dialog().findViewById(R.id.coins)).getText().toString();
	}
	
	private static long vibrated(Activity game) {
		// The vibration length that the shadow vibrator recorded for the game's Vibrator service.
		return shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}
	
	private static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// The reset keeps an old toast from being returned by the next call.
		ShadowToast.reset();
		return text;
	}
	
	/** A clue's three digits as the screen shows them, joined like the asset's "d,d,d". */
	private static String clue(Activity game, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// For example, views showing 3, 8 and 1 give "3,8,1".
			s.append(s.length() > 0 ? "," : "").append(((TextView) game.findViewById(id)).getText());
		}
		return s.toString();
	}
	
	private static void enterCode(Activity game, String code) {
		// The code must have three comma-separated parts, one for each field.
		String[] d = code.split(",");
		((TextView) game.findViewById(R.id.edittext1)).setText(d[0]);
		((TextView) game.findViewById(R.id.edittext2)).setText(d[1]);
		((TextView) game.findViewById(R.id.edittext3)).setText(d[2]);
		game.findViewById(R.id.button).performClick();
	}
	
	private static View cellView(Activity game, int r, int c) {
		// Cell (r, c) is child c of the board's child r.
		return ((ViewGroup) ((ViewGroup) game.findViewById(R.id.board)).getChildAt(r)).getChildAt(c);
	}
	
	/** The text of a board cell: Sudoku cells are TextViews, KenKen cells hold a label and a value. */
	private static TextView cell(Activity game, int r, int c) {
		View v = cellView(game, r, c);
		// In a KenKen cell, child 0 is the cage label and child 1 holds the value.
		return v instanceof TextView ? (TextView) v : (TextView) ((ViewGroup) v).getChildAt(1);
	}
	
	/**
	 * The cells with no text, row by row; in kenken all n * n cells start empty.
	 */
	private static List<int[]> blanks(Activity game, int n) {
		List<int[]> empty = new ArrayList<>();
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				if (cell(game, r, c).getText().length() == 0) {
					empty.add(new int[] {r, c});
				}
			}
		}
		return empty;
	}
	
	/**
	 * The key for digit d is the keypad's child d - 1.
	 */
	private static void key(Activity game, int digit) {
		((ViewGroup) game.findViewById(R.id.keypad)).getChildAt(digit - 1).performClick();
	}
	
	private static void fill(Activity game, List<int[]> cells, int[][] values) {
		for (int[] rc : cells) {
			// Selects each listed cell, then presses the value from the grid at the same row and
			// column.
			cellView(game, rc[0], rc[1]).performClick();
			key(game, values[rc[0]][rc[1]]);
		}
	}
	
	/** A copy of the grid with cells a and b (index r * n + c) swapped. */
	private static int[][] swapped(int[][] grid, int a, int b, int n) {
		int[][] copy = new int[n][];
		for (int r = 0; r < n; r++) {
			copy[r] = grid[r].clone();
		}
		// Both swapped values are read from the original grid; with n = 4, a = 5 and b = 7 swap
		// (1,1) and (1,3).
		copy[a / n][a % n] = grid[b / n][b % n];
		copy[b / n][b % n] = grid[a / n][a % n];
		return copy;
	}
	
	private static TextView card(Activity game, int i) {
		// Twelve cards in rows of three: card 7 is row 2, column 1.
		return (TextView) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.board)).getChildAt(i / 3)).getChildAt(i % 3);
	}
	
	private static int count(Activity game, String text) {
		int n = 0;
		for (int i = 0; i < 12; i++) {
			n += card(game, i).getText().toString().equals(text) ? 1 : 0;
		}
		return n;
	}
}
