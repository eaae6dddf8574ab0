/*
 * Robolectric tests of the challenge quiz in MainActivity for a signed-in account. setUp starts
 * the backend, lets home import the levels while signed out, and only then signs in as 1001. The
 * helpers read the quiz grid by creating and binding a fresh view holder from the RecyclerView
 * adapter, so answer() can sum the visible operands of any position without scrolling. The tests
 * write level, count, time or type into the jumper preferences before a quiz starts. They then
 * type answers through TrainerTest.type and check the points, the end dialogs and the stored user
 * totals.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J5 (challenge quiz, signed in) and the quiz rules it rests on: cell order, end, time, the hard extra. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	
	/**
	 * The jumper preferences, written before each quiz starts and read back for the hard
	 * challenge's count.
	 */
	private SharedPreferences jumper;
	
	/** Levels are imported by home (signed out), then the account signs in. */
	@Before
	public void setUp() throws Exception {
		Jobs.startBackend();
		// The order matters here: levels are imported while signed out, before the sign-in.
		TrainerTest.home();
		Jobs.signIn("1001", "0");
		jumper = Jobs.prefs("jumper");
	}
	
	/** The cell at the position as the grid binds it. */
	@SuppressWarnings("unchecked")
	private static View cell(MainActivity quiz, int position) {
		RecyclerView grid = quiz.findViewById(R.id.recyclerview1);
		RecyclerView.Adapter adapter = grid.getAdapter();
		// A new holder is created and bound on every call, so the returned view holds that
		// position's data even if the grid never laid it out.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}
	
	/** The total of the operands the cell shows. */
	private static long answer(MainActivity quiz, int position) {
		View cell = cell(quiz, position);
		long sum = 0;
		// Up to six operand views are checked, and only the VISIBLE ones are added, so cells with
		// fewer operands still sum correctly; for example, visible 12, 7 and 30 give 49.
		for (int id : new int[] {R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview4, R.id.textview5, R.id.textview6}) {
			TextView operand = cell.findViewById(id);
			if (operand.getVisibility() == View.VISIBLE) {
				sum += Long.parseLong(operand.getText().toString());
			}
		}
		return sum;
	}
	
	private static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
	
	/** The quiz a tap on the challenge row opens, rows loaded, the ready dialog still up. */
	private MainActivity open(ChalangeActivity challenges, int position) throws Exception {
		ListView list = challenges.findViewById(R.id.listview1);
		TrainerTest.row(list, position).findViewById(R.id.linear1).performClick();
		MainActivity quiz = (MainActivity) Jobs.next(challenges);
		// Gives the rows time to load; the ready dialog stays up until the caller taps back.
		Jobs.pass(400);
		return quiz;
	}
	
	/** A quiz as a challenge opens it, with the given level, count and time. */
	private MainActivity quiz(String level, String count, String time) throws Exception {
		// commit writes synchronously, so the values are stored before MainActivity is created.
		jumper.edit().putString("level", level).putString("count", count).putString("time", time).commit();
		MainActivity quiz = Jobs.start(MainActivity.class, new Intent());
		Jobs.pass(400);
		// Closes the ready dialog, after which the countdown runs and answers can be typed.
		Jobs.dialog().findViewById(R.id.back).performClick();
		return quiz;
	}
	
	@Test
	public void challengeQuizIsSolvedRowByRow() throws Exception {
		jumper.edit().putString("type", "chalange").commit();
		LevelsActivity levels = Jobs.start(LevelsActivity.class, new Intent());
		TrainerTest.row(levels.findViewById(R.id.listview1), 0).findViewById(R.id.m1).performClick();
		ChalangeActivity challenges = (ChalangeActivity) Jobs.next(levels);
		ListView list = challenges.findViewById(R.id.listview1);
		// At least three rows are expected, and the first one is an easy two-minute challenge.
		assertTrue(list.getAdapter().getCount() >= 3);
		View first = TrainerTest.row(list, 0);
		assertEquals("2:00", shown(first, R.id.time));
		assertEquals("سهل ⭐", shown(first, R.id.level));
		
		MainActivity quiz = open(challenges, 0);
		Dialog ready = Jobs.dialog();
		assertTrue(ready.isShowing() && Jobs.text(ready.getWindow().getDecorView(), "مستعد") != null);
		ready.findViewById(R.id.back).performClick();
		// The timer starts at 2:00, so 1:59 after closing the dialog shows the countdown is
		// running.
		Jobs.await(() -> shown(quiz.getWindow().getDecorView(), R.id.textview1).equals("1:59"));
		
		RecyclerView grid = quiz.findViewById(R.id.recyclerview1);
		assertEquals(9, grid.getAdapter().getItemCount());
		// each row of three is answered from its right cell to its left one
		int[] order = {2, 1, 0, 5, 4, 3, 8, 7, 6};
		for (int k = 0; k < order.length; k++) {
			TrainerTest.type(quiz, String.valueOf(answer(quiz, order[k])));
			assertEquals(String.valueOf(k + 1), shown(quiz.getWindow().getDecorView(), R.id.points));
		}
		// Nine right answers end the quiz with a win dialog showing 9 coins, and the points, coins
		// and mainpoints totals are each stored as 9.
		Dialog win = Jobs.dialog();
		assertTrue(win.isShowing() && Jobs.text(win.getWindow().getDecorView(), "أحسنت") != null);
		assertEquals("9", shown(win.getWindow().getDecorView(), R.id.coins));
		SharedPreferences user = Jobs.prefs("user");
		for (String total : new String[] {"points", "coins", "mainpoints"}) {
			assertEquals("9", user.getString(total, ""));
		}
	}
	
	@Test
	public void quizEndsAfterItsLastCellOrWhenTimeIsUp() throws Exception {
		// Level 1, three cells, thirty seconds.
		MainActivity quiz = quiz("1", "3", "0:30");
		TrainerTest.type(quiz, String.valueOf(answer(quiz, 2)));
		// The wrong answer leaves the points at 1, but the next answer goes to position 0, so a
		// wrong answer still moves on to the next cell.
		TrainerTest.type(quiz, TrainerTest.wrong(answer(quiz, 1)));
		assertEquals("1", shown(quiz.getWindow().getDecorView(), R.id.points));
		TrainerTest.type(quiz, String.valueOf(answer(quiz, 0)));
		Dialog end = Jobs.dialog();
		assertTrue(end.isShowing());
		// After the last cell the end dialog shows 2 solved, and the stored points become 2.
		assertEquals("إنتهت المسائل🥲بس إنت حليت ", shown(end.getWindow().getDecorView(), R.id.textview1));
		assertEquals("2", shown(end.getWindow().getDecorView(), R.id.num));
		assertEquals("2", Jobs.prefs("user").getString("points", ""));
		
		// A two-second quiz with one right answer; the test waits for a dialog other than the
		// first quiz's end dialog, which is the time-up one showing 1 solved.
		MainActivity timed = quiz("2", "6", "0:02");
		TrainerTest.type(timed, String.valueOf(answer(timed, 2)));
		Jobs.await(() -> Jobs.dialog() != end && Jobs.dialog().isShowing());
		Dialog timeUp = Jobs.dialog();
		assertEquals("إنتهى الوقت🥲بس انت حليت ", shown(timeUp.getWindow().getDecorView(), R.id.textview1));
		assertEquals("1", shown(timeUp.getWindow().getDecorView(), R.id.num));
		// Points add up across quizzes: 2 from the first plus 1 here gives 3.
		assertEquals("3", Jobs.prefs("user").getString("points", ""));
	}
	
	@Test
	public void quizCountdownStopsWithItsScreen() throws Exception {
		jumper.edit().putString("level", "1").putString("count", "3").putString("time", "0:01").commit();
		// The quiz is built through a controller so it can be destroyed while its one-second
		// countdown is running.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		Jobs.pass(400);
		Dialog ready = Jobs.dialog();
		ready.findViewById(R.id.back).performClick();
		controller.pause().stop().destroy();
		// Real time runs past the countdown, and then the looper is drained; the timer still reads
		// 0:01 and the ready dialog is still current, so destroying the screen stopped the
		// countdown.
		Thread.sleep(2500);
		Jobs.pass(0);
		assertEquals("0:01", shown(controller.get().getWindow().getDecorView(), R.id.textview1));
		assertTrue(Jobs.dialog() == ready);
	}
	
	@Test
	public void hardChallengeAtLevelFiveAddsLevelElevenRows() throws Exception {
		// With level 5 stored, the list contains a row labelled hard, found by scanning the
		// labels.
		jumper.edit().putString("type", "chalange").putString("level", "5").commit();
		ChalangeActivity challenges = Jobs.start(ChalangeActivity.class, new Intent());
		ListView list = challenges.findViewById(R.id.listview1);
		int hard = 0;
		while (!shown(TrainerTest.row(list, hard), R.id.level).equals("صعب 🔥")) {
			hard++;
		}
		MainActivity quiz = open(challenges, hard);
		// count is parsed through Double, so a stored value with a decimal part still yields the
		// whole number.
		int count = (int) Double.parseDouble(jumper.getString("count", ""));
		RecyclerView grid = quiz.findViewById(R.id.recyclerview1);
		// The hard quiz holds twice the stored count of cells.
		assertEquals(2 * count, grid.getAdapter().getItemCount());
		int big = 0;
		for (int p = 0; p < 2 * count; p++) {
			// level 5 totals stay in the hundreds, level 11 ones are four- and five-digit
			if (answer(quiz, p) >= 1000) {
				big++;
			}
		}
		// Exactly half of the cells have totals of 1000 or more, so that many come from the added
		// level.
		assertEquals(count, big);
	}
}
