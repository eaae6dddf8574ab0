/*
 * Robolectric tests of LoginActivity in exam mode (the exame extra) with exam and tournament
 * codes, of MainActivity playing the entered quiz, and of the post of its result. Each test starts
 * the backend. Where a quiz is played, levels() first lets home import the levels while signed
 * out, and only then does the test sign in. play() drives any quiz by pressing 0 until a new
 * dialog replaces the given one or the screen finishes. The tests therefore check what surrounds
 * the answers: dialogs, toasts, stored settings and the next started activity.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6: exam and tournament codes on LoginActivity, the quiz in exam mode and its result post. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	
	@Test
	public void examCodeIsPastedPlayedAndItsResultSentBeforeGoingHome() throws Exception {
		Jobs.startBackend();
		levels();
		Jobs.signIn("1001", "false");
		LoginActivity login = Jobs.start(LoginActivity.class, new Intent().putExtra("exame", "true"));
		EditText edit = login.findViewById(R.id.edit);
		login.findViewById(R.id.enter).performClick();
		// An empty field gets an error when enter is pressed.
		assertEquals("اكتب الكود", String.valueOf(edit.getError()));
		
		ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
		// A URI clip carries no text, so the paste button only toasts; a plain-text clip is then
		// pasted as is.
		clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/media/7")));
		login.findViewById(R.id.imageview2).performClick();
		assertEquals("لا يوجد نص منسوخ", ShadowToast.getTextOfLatestToast());
		clipboard.setPrimaryClip(ClipData.newPlainText("code", "exam_101"));
		login.findViewById(R.id.imageview2).performClick();
		assertEquals("exam_101", edit.getText().toString());
		login.findViewById(R.id.enter).performClick();
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "الاختبار مكون من 12") != null);
		Jobs.dialog().findViewById(R.id.back).performClick();
		// The exam's settings, 12 questions at level 3, are already stored in jumper when back is
		// pressed on the code dialog.
		assertEquals("12", Jobs.prefs("jumper").getString("count", ""));
		assertEquals("3", Jobs.prefs("jumper").getString("level", ""));
		
		MainActivity quiz = (MainActivity) Jobs.next(login);
		// This exam shows 2:00, and its ready dialog carries the exam wording.
		assertTrue(Jobs.shows(quiz, "2:00"));
		Dialog ready = Jobs.dialog();
		assertTrue(Jobs.text(ready.getWindow().getDecorView(), "هل انت مستعد لإختبار تحدي الأرقام") != null);
		ready.findViewById(R.id.back).performClick();
		Dialog end = play(quiz, ready);
		// Before the server answers, the player can't leave.
		end.findViewById(R.id.back).performClick();
		assertEquals("انتظر حتى يتم ارسال نتائج الاختبار", ShadowToast.getTextOfLatestToast());
		// While the post is pending, back only toasts and starts nothing; after the success toast,
		// the same button goes to StartActivity.
		assertNull(shadowOf(quiz).getNextStartedActivity());
		Jobs.await(() -> "تم ارسال ناتج الإختبار بنجاح".equals(ShadowToast.getTextOfLatestToast()));
		end.findViewById(R.id.back).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
	}
	
	@Test
	public void tournamentCodeIsPlayedOnceAndItsResultSent() throws Exception {
		Jobs.startBackend();
		levels();
		Jobs.signIn("1002", "false");
		// Account 1002 enters tournament_1; back on its dialog opens the quiz with the code as the
		// id extra.
		LoginActivity login = enter("tournament_1");
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "بطولة الربيع") != null);
		Jobs.dialog().findViewById(R.id.back).performClick();
		MainActivity quiz = (MainActivity) Jobs.next(login);
		assertEquals("tournament_1", quiz.getIntent().getStringExtra("id"));
		Dialog ready = Jobs.dialog();
		ready.findViewById(R.id.back).performClick();
		Dialog end = play(quiz, ready);
		Jobs.await(() -> "تم ارسال ناتج الإختبار بنجاح".equals(ShadowToast.getTextOfLatestToast()));
		end.findViewById(R.id.back).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
		
		// A second entry after the result was sent is refused with a toast.
		enter("tournament_1");
		assertEquals("لا يمكنك دخول البطولة مرة اخرى ", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void stoppedUnknownNotYetAndEndedCodesShowTheirMessage() throws Exception {
		Jobs.startBackend();
		// No quiz is played in this test, so levels() is not run.
		Jobs.signIn("1003", "true");
		enter("exam_102");
		Jobs.await(() -> "تم إيقاف هذا الأختبار من قبل المشرف".equals(ShadowToast.getTextOfLatestToast()));
		enter("exam_999");
		Jobs.await(() -> "كود الاختبار غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
		enter("tournament_2");
		Jobs.await(() -> "لم يحن وقت البطولة بعد".equals(ShadowToast.getTextOfLatestToast()));
		// An ended tournament still shows its dialog; back then only toasts and starts no
		// activity.
		LoginActivity login = enter("tournament_3");
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "بطولة الشتاء") != null);
		Jobs.dialog().findViewById(R.id.back).performClick();
		assertEquals("تم انتهاء البطولة", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
	
	@Test
	public void anUnsentResultIsSentAgainAfterAPauseNotAtOnce() throws Exception {
		Jobs.startBackend();
		levels();
		Jobs.signIn("1002", "false");
		LoginActivity login = enter("exam_101");
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "الاختبار مكون من 12") != null);
		Jobs.dialog().findViewById(R.id.back).performClick();
		MainActivity quiz = (MainActivity) Jobs.next(login);
		Dialog ready = Jobs.dialog();
		ready.findViewById(R.id.back).performClick();
		String server = System.getProperty("express.server");
		// Points express.server at port 1 on localhost, where the post fails and shows the
		// connection toast; finally restores the old value even if an assertion fails.
		System.setProperty("express.server", "http://127.0.0.1:1");
		try {
			play(quiz, ready);
			int before = ShadowToast.shownToastCount();
			// About one second of real time with the looper drained; exactly one new toast means
			// the failed post is not retried at once.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(before + 1, ShadowToast.shownToastCount());
			assertEquals("تحقق من اتصال الانترنت", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("express.server", server);
		}
		// After three more seconds with the server restored, the repeated post succeeds.
		Jobs.pass(3000);
		Jobs.await(() -> "تم ارسال ناتج الإختبار بنجاح".equals(ShadowToast.getTextOfLatestToast()));
	}
	
	/** Opens the code screen as the exam card does and enters the code. */
	private static LoginActivity enter(String code) {
		LoginActivity login = Jobs.start(LoginActivity.class, new Intent().putExtra("exame", "true"));
		((EditText) login.findViewById(R.id.edit)).setText(code);
		login.findViewById(R.id.enter).performClick();
		return login;
	}
	
	/** Home, signed out, imports the levels the quiz draws from. */
	static void levels() throws Exception {
		Jobs.start(StartActivity.class, new Intent());
		// Waits until home's dialog is no longer showing, which is taken as the end of the import.
		Jobs.await(() -> !Jobs.dialog().isShowing());
	}
	
	/** Presses 0 on the quiz keypad until the quiz ends; returns the end dialog (null when it left instead). */
	static Dialog play(Activity quiz, Dialog before) throws Exception {
		Jobs.pass(400);
		// Waits until the 0 key has a click listener, since pressing it earlier would be a no-op.
		Jobs.await(() -> quiz.findViewById(R.id.btn0).hasOnClickListeners());
		// Bounded at 1000 presses; the loop stops as soon as a dialog other than before is current
		// or the quiz is finishing.
		for (int i = 0; i < 1000 && Jobs.dialog() == before && !quiz.isFinishing(); i++) {
			quiz.findViewById(R.id.btn0).performClick();
		}
		assertTrue(Jobs.dialog() != before || quiz.isFinishing());
		// Returns null when the quiz finished instead of showing an end dialog.
		return quiz.isFinishing() ? null : Jobs.dialog();
	}
}
