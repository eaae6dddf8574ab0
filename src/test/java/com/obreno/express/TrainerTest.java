/*
 * Robolectric tests of the trainer round while signed out, and of the rules it rests on. Home
 * imports the level files into the database, a level row opens a difficulty sheet, and the
 * difficulty chosen sets how long each flashed operand stays on screen. flash attaches a
 * TextWatcher to the numbers view and records each non-empty text the trainer shows, with a
 * timestamp, until the prompt appears. type presses keypad buttons found by their id names, and
 * wrong builds a wrong answer with the same number of digits. Each test calls home() first, so the
 * levels are imported before any level list opens.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J4 (trainer, signed out) and the rules it rests on: the level import at home, the flash intervals. */
@RunWith(RobolectricTestRunner.class)
public class TrainerTest {
	
	@Before
	public void backend() throws Exception {
		Jobs.startBackend();
	}
	
	/** Home, signed out, once its loading dialog has closed (all levels imported). */
	static StartActivity home() throws Exception {
		StartActivity home = Jobs.start(StartActivity.class, new Intent());
		Jobs.await(() -> !Jobs.dialog().isShowing());
		return home;
	}
	
	/** The list row at the position, as its adapter binds it. */
	static View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a fresh row. Clicks on that row run
		// the listeners the adapter bound, even though the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}
	
	/** Types the digits on the screen's keypad (btn0..btn9). */
	static void type(android.app.Activity screen, String digits) {
		for (char c : digits.toCharArray()) {
			// Only digit characters are valid here. Any other character names no btn id, so
			// getIdentifier returns 0 and no view is found.
			screen.findViewById(screen.getResources().getIdentifier("btn" + c, "id", screen.getPackageName())).performClick();
		}
	}
	
	/** Runs go (which starts a round) and returns the operands the trainer flashes until its prompt. */
	private static List<String> flash(TrianerActivity trainer, Runnable go) throws Exception {
		return flash(trainer, go, new ArrayList<>());
	}
	
	/** The same, noting in times when (ms) each operand and the prompt appeared. */
	private static List<String> flash(TrianerActivity trainer, Runnable go, List<Long> times) throws Exception {
		TextView numbers = trainer.findViewById(R.id.numbers);
		List<String> shown = new ArrayList<>();
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
			public void onTextChanged(CharSequence s, int a, int b, int c) { }
			public void afterTextChanged(Editable s) {
				// Empty texts are skipped, so clearing the view between operands is not recorded
				// as an operand.
				if (s.length() > 0) {
					shown.add(s.toString());
					// Milliseconds are taken from nanoTime, a monotonic clock, so wall-clock
					// changes cannot skew the measured intervals.
					times.add(System.nanoTime() / 1000000);
				}
			}
		};
		numbers.addTextChangedListener(watcher);
		go.run();
		Jobs.await(() -> shown.contains("يساوي؟"));
		numbers.removeTextChangedListener(watcher);
		// Only the prompt text is removed; its timestamp stays as the last entry of times. With
		// four operands, times holds five entries and the prompt's time is at index 4.
		shown.remove("يساوي؟");
		return shown;
	}
	
	/** A wrong answer with as many digits as the right one. */
	static String wrong(long right) {
		// Ending in 9 steps down instead of up, so no carry adds a digit. For example, 45 becomes
		// 46 but 49 becomes 48, while 99 becomes 98 rather than 100.
		return String.valueOf(right % 10 == 9 ? right - 1 : right + 1);
	}
	
	private static long sum(List<String> operands) {
		long sum = 0;
		for (String operand : operands) {
			// Every recorded operand must be a plain integer, or parseLong throws.
			sum += Long.parseLong(operand);
		}
		return sum;
	}
	
	@Test
	public void trainerRoundIsWonAndLostSignedOut() throws Exception {
		StartActivity home = home();
		SharedPreferences user = Jobs.prefs("user");
		home.findViewById(R.id.linear9).performClick();
		LevelsActivity levels = (LevelsActivity) Jobs.next(home);
		ListView list = levels.findViewById(R.id.listview1);
		// The list has ten rows. Row 6 is locked: it only toasts and starts nothing.
		assertEquals(10, list.getAdapter().getCount());
		row(list, 6).findViewById(R.id.m1).performClick();
		assertEquals("سيتوفر هذا المستوى قريباً 🔒", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(levels).getNextStartedActivity());
		
		row(list, 0).findViewById(R.id.m1).performClick();
		Dialog sheet = Jobs.dialog();
		assertTrue(Jobs.text(sheet.getWindow().getDecorView(), "صعب") != null);
		// b3 gives the shortest flash interval, 870 ms in difficultyPicksTheFlashInterval.
		sheet.findViewById(R.id.b3).performClick();
		TrianerActivity trainer = (TrianerActivity) Jobs.next(levels);
		Jobs.pass(400);
		
		List<String> operands = flash(trainer, () -> trainer.findViewById(R.id.start).performClick());
		assertTrue(operands.size() >= 4);
		type(trainer, String.valueOf(sum(operands)));
		Dialog win = Jobs.dialog();
		assertTrue(win.isShowing() && Jobs.text(win.getWindow().getDecorView(), "أحسنت") != null);
		// The win dialog shows 2 coins and the screen shows 1 point. The stored points, coins and
		// mainpoints each reach "2".
		assertEquals("2", ((TextView) win.findViewById(R.id.coins)).getText().toString());
		assertEquals("1", ((TextView) trainer.findViewById(R.id.points)).getText().toString());
		for (String total : new String[] {"points", "coins", "mainpoints"}) {
			assertEquals("2", user.getString(total, ""));
		}
		
		// The win dialog's aga button starts the next round directly, without going back to start.
		operands = flash(trainer, () -> win.findViewById(R.id.aga).performClick());
		type(trainer, wrong(sum(operands)));
		Dialog lose = Jobs.dialog();
		// A wrong answer opens a separate lose dialog and leaves the stored points at "2".
		assertTrue(lose != win && lose.isShowing());
		assertNotNull(Jobs.text(lose.getWindow().getDecorView(), "لا حاول تحسب مرة ثانية"));
		assertEquals("2", user.getString("points", ""));
		lose.findViewById(R.id.back).performClick();
		assertTrue(trainer.findViewById(R.id.start).isEnabled());
		assertTrue(flash(trainer, () -> trainer.findViewById(R.id.start).performClick()).size() >= 4);
	}
	
	@Test
	public void keysCountOnlyAfterStartAndAnAnswerEndsTheFlashing() throws Exception {
		home();
		LevelsActivity levels = Jobs.start(LevelsActivity.class, new Intent());
		row(levels.findViewById(R.id.listview1), 0).findViewById(R.id.m1).performClick();
		Jobs.dialog().findViewById(R.id.b3).performClick();
		TrianerActivity trainer = (TrianerActivity) Jobs.next(levels);
		Jobs.pass(400);
		// Before start, key presses are ignored: no points are stored and the answer field stays
		// empty.
		type(trainer, "0");
		assertEquals("0", Jobs.prefs("user").getString("points", ""));
		assertEquals("", ((TextView) trainer.findViewById(R.id.edit)).getText().toString());
		
		TextView numbers = trainer.findViewById(R.id.numbers);
		trainer.findViewById(R.id.start).performClick();
		String first = numbers.getText().toString();
		// Answering while the operands are still flashing ends the round at once as a loss.
		type(trainer, "99999");
		assertNotNull(Jobs.text(Jobs.dialog().getWindow().getDecorView(), "لا حاول تحسب مرة ثانية"));
		Thread.sleep(2000);
		Jobs.pass(0);
		// After two seconds the numbers view still shows the first operand, so the flashing
		// stopped when the answer ended the round. The start button stays disabled while the lose
		// dialog is open.
		assertEquals(first, numbers.getText().toString());
		assertTrue(!trainer.findViewById(R.id.start).isEnabled());
	}
	
	@Test
	public void difficultyPicksTheFlashInterval() throws Exception {
		home();
		LevelsActivity levels = Jobs.start(LevelsActivity.class, new Intent());
		ListView list = levels.findViewById(R.id.listview1);
		int[] choices = {R.id.b1, R.id.b2, R.id.b3};
		// The intervals are in milliseconds and match choices b1, b2 and b3 in order. The
		// assertion allows 60 ms either way.
		long[] intervals = {1700, 1000, 870};
		for (int i = 0; i < 3; i++) {
			row(list, 0).findViewById(R.id.m1).performClick();
			Jobs.dialog().findViewById(choices[i]).performClick();
			TrianerActivity trainer = (TrianerActivity) Jobs.next(levels);
			Jobs.pass(400);
			List<Long> times = new ArrayList<>();
			// Count is the number of operands, and times also holds the prompt's time at index
			// count. For example, with b2 and 4 operands, a prompt about 4000 ms after the first
			// operand gives 4000 / 4 = 1000.
			int count = flash(trainer, () -> trainer.findViewById(R.id.start).performClick(), times).size();
			// the prompt follows the last operand by one interval, so each operand stays one interval
			assertEquals(intervals[i], (times.get(count) - times.get(0)) / count, 60);
		}
	}
	
	@Test
	public void homeImportsEveryLevelFileRow() throws Exception {
		home();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// All 11 level files are checked, though the levels list shows ten rows.
		for (int level = 1; level <= 11; level++) {
			List<Map<String, Object>> file = new Gson().fromJson(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets()
					.open("levels/level" + level + ".json"), "UTF-8"), new TypeToken<List<Map<String, Object>>>(){}.getType());
			List<String> expected = new ArrayList<>();
			for (Map<String, Object> entry : file) {
				expected.add(describe(entry.get("1"), entry.get("2"), entry.get("3"), entry.get("4"), entry.get("5"), entry.get("6"),
						(long) (double) (Double) entry.get("result")));
			}
			List<String> stored = new ArrayList<>();
			// The query asks for as many rows as the file holds.
			for (HashMap<String, Object> entry : db.getLevelData(level, file.size())) {
				stored.add(describe(entry.get("1"), entry.get("2"), entry.get("3"), entry.get("4"), entry.get("5"), entry.get("6"),
						(long) (Integer) entry.get("result")));
			}
			// Both lists are sorted, so row order does not matter. Duplicate rows must still match
			// in number.
			Collections.sort(expected);
			Collections.sort(stored);
			assertEquals("level " + level, expected, stored);
		}
	}
	
	private static String describe(Object... values) {
		// Arrays.toString gives one comparable string per row.
		return java.util.Arrays.toString(values);
	}
}
