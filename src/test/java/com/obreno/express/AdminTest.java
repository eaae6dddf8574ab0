/*
 * Robolectric tests of the admin flow against the backend that the @Before method starts through
 * Jobs. An admin account (1003, admin "true") goes from the profile avatar to AdminActivity, fills
 * count, time and level, creates an exam, then enters the returned code on LoginActivity in exam
 * mode. A non-admin account (1002) gets no screen from the avatar, field-by-field errors on the
 * form, and then a refusal toast once all three fields are filled.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11 admin. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
	
	@Before
	public void backend() throws Exception {
		// Both tests talk to the backend through AdminActivity and LoginActivity, so it is started
		// before each of them.
		Jobs.startBackend();
	}
	
	/** Admin: profile avatar -> admin screen -> new exam code -> the exam screen accepts that code. */
	@Test
	public void adminCreatesAnExamStudentsCanEnter() throws Exception {
		Jobs.signIn("1003", "true");
		ProfileActivity profile = Jobs.start(ProfileActivity.class, null);
		profile.findViewById(R.id.circleimageview1).performClick();
		AdminActivity admin = (AdminActivity) Jobs.next(profile);
		View codebox = admin.findViewById(R.id.codebox);
		// The code box is hidden before creation, so the later wait for VISIBLE checks a real
		// change of state.
		assertEquals(View.GONE, codebox.getVisibility());
		((EditText) admin.findViewById(R.id.count)).setText("12");
		((EditText) admin.findViewById(R.id.time)).setText("2:30");
		((EditText) admin.findViewById(R.id.level)).setText("4");
		admin.findViewById(R.id.create).performClick();
		// The code arrives asynchronously, so the test waits for the box instead of reading the
		// text right after the click.
		Jobs.await(() -> codebox.getVisibility() == View.VISIBLE);
		String code = ((TextView) admin.findViewById(R.id.code)).getText().toString();
		// The code is also the assertion message, so a failing prefix check shows what came back.
		assertTrue(code, code.startsWith("exam_"));
		
		LoginActivity exam = Jobs.start(LoginActivity.class, new Intent().putExtra("exame", "true"));
		((EditText) exam.findViewById(R.id.edit)).setText(code);
		exam.findViewById(R.id.enter).performClick();
		// The dialog must mention 12 questions, the count typed into the admin form, which ties
		// the entered code to the settings just created.
		Jobs.await(() -> Jobs.dialog().isShowing() && Jobs.text(Jobs.dialog().getWindow().getDecorView(), "الاختبار مكون من 12") != null);
		Jobs.dialog().findViewById(R.id.back).performClick();
		// Back on that dialog starts MainActivity with the code as its id extra, and the form's
		// time and level end up in the jumper preferences.
		Intent quiz = shadowOf(exam).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals(code, quiz.getStringExtra("id"));
		assertEquals("2:30", Jobs.prefs("jumper").getString("time", ""));
		assertEquals("4", Jobs.prefs("jumper").getString("level", ""));
	}
	
	/** A player's avatar opens nothing; empty fields get setError; the server refuses an account that is no admin. */
	@Test
	public void adminScreenRefusals() throws Exception {
		Jobs.signIn("1002", "false");
		ProfileActivity profile = Jobs.start(ProfileActivity.class, null);
		profile.findViewById(R.id.circleimageview1).performClick();
		// With admin "false", the avatar click starts nothing, so the admin screen is opened
		// directly below.
		assertNull(shadowOf(profile).getNextStartedActivity());
		
		// The local admin flag is set to "true" only so the screen opens; the refusal is then left
		// to the server.
		Jobs.prefs("user").edit().putString("admin", "true").commit();
		AdminActivity admin = Jobs.start(AdminActivity.class, null);
		EditText count = admin.findViewById(R.id.count);
		EditText time = admin.findViewById(R.id.time);
		EditText level = admin.findViewById(R.id.level);
		// Each click reports only the first empty field, in the order count, time, level, so
		// filling one moves the error to the next.
		admin.findViewById(R.id.create).performClick();
		assertEquals("اكتب عدد الأسئلة", String.valueOf(count.getError()));
		count.setText("9");
		admin.findViewById(R.id.create).performClick();
		assertEquals("اكتب الوقت", String.valueOf(time.getError()));
		time.setText("1:30");
		admin.findViewById(R.id.create).performClick();
		assertEquals("اكتب المستوى", String.valueOf(level.getError()));
		// No toast yet shows that validation stops the click before any server reply.
		assertNull(ShadowToast.getLatestToast());
		
		level.setText("2");
		admin.findViewById(R.id.create).performClick();
		// The server refuses 1002 despite the local flag, and the code box stays hidden.
		Jobs.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("هذه الخاصية للمشرفين فقط", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, admin.findViewById(R.id.codebox).getVisibility());
	}
}
