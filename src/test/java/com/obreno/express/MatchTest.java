/*
 * Robolectric tests of a match between two accounts against the backend from Jobs. matchDialog
 * goes from the profile screen through the match dialog to MatchActivity. play drives the quiz
 * that MatchActivity starts and returns the score passed on in the result intent. The quiz field
 * keeps the last quiz so the test can open the result screen it started. Signing in a second
 * account rewrites the "user" preferences, so the join runs as player 2 in the same app.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J10: a match created on one account, joined on another, both results shown. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	
	@Test
	public void matchIsCreatedPlayedThenJoinedAndBothScoresShown() throws Exception {
		Jobs.startBackend();
		ExamTest.levels();
		Jobs.signIn("1001", "false");
		Activity create = matchDialog(R.id.en);
		// The play button becomes visible once the new match code has arrived, and the code must
		// consist of digits only.
		Jobs.await(() -> create.findViewById(R.id.play).getVisibility() == View.VISIBLE);
		String code = ((TextView) create.findViewById(R.id.code)).getText().toString();
		assertTrue(code.matches("\\d+"));
		create.findViewById(R.id.play).performClick();
		String first = play(create, "1");
		// The result screen is built from the intent the finished quiz started.
		Activity result = Jobs.next(quiz);
		Jobs.await(() -> Jobs.shows(result, "المنافس لم يلعب بعد"));
		assertTrue(Jobs.shows(result, "نتيجتك: " + first));
		
		// Overwrites the "user" preferences with account 1002, so the following steps act as the
		// second player.
		Jobs.signIn("1002", "false");
		Activity join = matchDialog(R.id.ar);
		((EditText) join.findViewById(R.id.edit)).setText(code);
		join.findViewById(R.id.join).performClick();
		// The code is checked in the background. peek waits for the quiz intent without consuming
		// it, leaving it for Jobs.next inside play.
		Jobs.await(() -> shadowOf(join).peekNextStartedActivity() != null);
		String second = play(join, "2");
		Activity both = Jobs.next(quiz);
		// The joiner's screen shows the creator's score as the opponent's and its own score, and
		// no longer says the opponent has not played.
		Jobs.await(() -> Jobs.shows(both, "نتيجة المنافس: " + first));
		assertTrue(Jobs.shows(both, "نتيجتك: " + second));
		assertTrue(!Jobs.shows(both, "لم يلعب بعد"));
	}
	
	@Test
	public void joiningNeedsAKnownCode() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1002", "false");
		Activity join = matchDialog(R.id.ar);
		EditText edit = join.findViewById(R.id.edit);
		// An empty code sets an error on the field without a request. The unknown code 999 only
		// brings a toast, and nothing is started.
		join.findViewById(R.id.join).performClick();
		assertEquals("اكتب كود التحدي", String.valueOf(edit.getError()));
		edit.setText("999");
		join.findViewById(R.id.join).performClick();
		Jobs.await(() -> "كود التحدي غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(join).getNextStartedActivity());
	}
	
	/**
	 * Set by play and read afterwards by Jobs.next, which builds the result screen the quiz
	 * started.
	 */
	private MainActivity quiz;
	
	/** Profile -> match icon -> the dialog's create (en) or join (ar) choice -> MatchActivity. */
	private static Activity matchDialog(int choice) throws Exception {
		ProfileActivity profile = Jobs.start(ProfileActivity.class, new Intent());
		profile.findViewById(R.id.imageview7).performClick();
		assertNotNull(Jobs.text(Jobs.dialog().getWindow().getDecorView(), "هل تريد إنشاء تحدي جديد ام الدخول لتحدي"));
		Jobs.dialog().findViewById(choice).performClick();
		return Jobs.next(profile);
	}
	
	/** Plays the match quiz MatchActivity started until it goes back; returns the score it carries. */
	private String play(Activity match, String player) throws Exception {
		quiz = (MainActivity) Jobs.next(match);
		// The creator plays as "1" and the joiner as "2".
		assertEquals(player, quiz.getIntent().getStringExtra("player"));
		ExamTest.play(quiz, Jobs.dialog());
		assertTrue(quiz.isFinishing());
		// peek leaves the intent in place so that the caller's Jobs.next(quiz) can still build the
		// result screen.
		return shadowOf(quiz).peekNextStartedActivity().getStringExtra("result");
	}
}
