/*
 * Robolectric tests of signing in, each run against the backend started before every test. One
 * follows the whole path from the home screen's card through the sign-in dialog and
 * LoginpageActivity. It then checks the account fields stored in the "user" preferences and where
 * the signed-in home's cards lead. The other checks that empty fields, a wrong password and an
 * unreachable server each leave the page open and store no id.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** J3 sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	
	@Before
	public void backend() throws Exception {
		Jobs.startBackend();
	}
	
	/** Signed out: challenge card -> dialog -> sign-in screen -> account stored -> a new home checks its expiry and its cards open their screens. */
	@Test
	public void signInFromHomeOpensTheSignedInCards() throws Exception {
		StartActivity home = Jobs.start(StartActivity.class, null);
		Dialog loading = Jobs.dialog();
		// Home shows a loading dialog when it starts, and the card is clicked only after that
		// dialog closes.
		Jobs.await(() -> !loading.isShowing());
		home.findViewById(R.id.linear4).performClick();
		Dialog signIn = Jobs.dialog();
		assertTrue(signIn.isShowing());
		signIn.findViewById(R.id.back).performClick();
		LoginpageActivity page = (LoginpageActivity) Jobs.next(home);
		((EditText) page.findViewById(R.id.code)).setText("1001");
		((EditText) page.findViewById(R.id.password)).setText("sara2024");
		page.findViewById(R.id.login).performClick();
		Jobs.await(page::isFinishing);
		Intent anew = shadowOf(page).peekNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, anew.getFlags());
		home = (StartActivity) Jobs.next(page);
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "تم آنتهاء إشتراكك") != null);
		
		SharedPreferences user = Jobs.prefs("user");
		assertEquals("1001", user.getString("id", ""));
		assertEquals("سارة أحمد", user.getString("name", ""));
		assertEquals("Sara Ahmed Ali", user.getString("en_name", ""));
		assertEquals("profile_5", user.getString("caracter", ""));
		assertEquals("120", user.getString("points", ""));
		assertEquals("80", user.getString("coins", ""));
		assertEquals("false", user.getString("admin", ""));
		// Mainpoints "0" and titlenamepos "-1" are stored on sign-in as starting values, beside
		// the account fields.
		assertEquals("0", user.getString("mainpoints", ""));
		assertEquals("-1", user.getString("titlenamepos", ""));
		
		// When signed out, this card opened the sign-in dialog. Signed in, it opens LevelsActivity
		// and sets the jumper type to "chalange".
		home.findViewById(R.id.linear4).performClick();
		assertTrue(Jobs.next(home) instanceof LevelsActivity);
		assertEquals("chalange", Jobs.prefs("jumper").getString("type", ""));
		home.findViewById(R.id.linear8).performClick();
		assertTrue(Jobs.next(home) instanceof ProfileActivity);
		home.findViewById(R.id.linear7).performClick();
		assertTrue(Jobs.next(home) instanceof LoginActivity);
	}
	
	/** Empty fields, a wrong password and an unreachable server each keep the user signed out with their message. */
	@Test
	public void refusedSignInsStoreNothing() throws Exception {
		LoginpageActivity page = Jobs.start(LoginpageActivity.class, null);
		EditText code = page.findViewById(R.id.code);
		EditText password = page.findViewById(R.id.password);
		page.findViewById(R.id.login).performClick();
		// String.valueOf turns a missing error into "null", so the comparison fails instead of
		// throwing.
		assertEquals("اكتب كود الحساب", String.valueOf(code.getError()));
		code.setText("1001");
		page.findViewById(R.id.login).performClick();
		assertEquals("اكتب كلمة المرور", String.valueOf(password.getError()));
		// Field errors are shown on the fields themselves and raise no toast.
		assertNull(ShadowToast.getLatestToast());
		
		password.setText("youssef2024");
		page.findViewById(R.id.login).performClick();
		Jobs.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("الكود أو كلمة المرور غير صحيحة", ShadowToast.getTextOfLatestToast());
		
		String server = System.getProperty("express.server");
		// Binding port 0 gets a free port. Closing the socket at the end of the block leaves
		// nothing listening there, so the sign-in request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("express.server", "http://127.0.0.1:" + socket.getLocalPort());
		}
		try {
			password.setText("sara2024");
			page.findViewById(R.id.login).performClick();
			Jobs.await(() -> "تحقق من اتصال الانترنت".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("express.server", server);
		}
		assertFalse(page.isFinishing());
		assertEquals("", Jobs.prefs("user").getString("id", ""));
	}
}
