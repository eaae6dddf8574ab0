/*
 * Robolectric tests of the home screen (StartActivity) and its account-expiry check. Each test
 * starts the activity and pumps the main looper while the level import and the expiry request run
 * in the background. It then checks the database, the "user" preferences, dialogs, toasts and
 * started activities. The "user" preferences carry what the activity reads at start: the account
 * id, the totals and the cached expiry flag "expi". One test points the system property
 * express.server at a closed port and restores it afterwards.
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
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;

/** J1 home and J2 expiry check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	
	/**
	 * Runs before every test. startBackend returns at once after its first call in the JVM, so all
	 * tests share one backend process and one express.server value.
	 */
	@Before
	public void backend() throws Exception {
		Jobs.startBackend();
	}
	
	/** Home as a signed-out user first sees it: level import, seeded totals, the five cards, back twice. */
	@Test
	public void homeImportsLevelsAndOpensItsCards() throws Exception {
		StartActivity home = Jobs.start(StartActivity.class, null);
		// Right after setup the latest dialog is the loading dialog, and the test requires that it
		// cannot be cancelled.
		Dialog loading = Jobs.dialog();
		assertNotNull(loading.findViewById(R.id.linear_base));
		assertFalse(shadowOf(loading).isCancelable());
		// The loading dialog hiding is taken as the end of the level import, and no toast means no
		// level reported an error.
		Jobs.await(() -> !loading.isShowing());
		assertNull(ShadowToast.getLatestToast());
		DBHelper db = new DBHelper(home);
		// Each of levels 1 to 11 must exist. In every row from getLevelData(level, 3), the string
		// columns "1" to "6" must sum to the Integer column "result", e.g. "1","2","3","0","0","0"
		// gives 6 against a result of 6.
		for (int level = 1; level <= 11; level++) {
			assertTrue("level " + level, db.isLevelExists(level));
			for (HashMap<String, Object> row : db.getLevelData(level, 3)) {
				long sum = 0;
				for (int i = 1; i <= 6; i++) {
					sum += Long.parseLong((String) row.get(String.valueOf(i)));
				}
				assertEquals("level " + level + " " + row, (long) (Integer) row.get("result"), sum);
			}
		}
		// With nothing stored beforehand, each of the three totals is seeded as the string "0".
		for (String key : new String[] {"points", "coins", "mainpoints"}) {
			assertEquals("0", Jobs.prefs("user").getString(key, null));
		}
		for (String card : new String[] {"المدرب", "الألعاب", "التحدي", "الملف الشخصي", "اختبار أونلاين"}) {
			assertTrue(card, Jobs.shows(home, card));
		}
		
		// linear9 opens LevelsActivity and records type "trainer" in the "jumper" preferences, and
		// linear5 opens GamesActivity.
		home.findViewById(R.id.linear9).performClick();
		assertTrue(Jobs.next(home) instanceof LevelsActivity);
		assertEquals("trainer", Jobs.prefs("jumper").getString("type", ""));
		home.findViewById(R.id.linear5).performClick();
		assertTrue(Jobs.next(home) instanceof GamesActivity);
		
		// While signed out, linear8 only shows a toast and starts nothing. linear7 opens a dialog
		// whose back button starts LoginpageActivity and closes that dialog.
		home.findViewById(R.id.linear8).performClick();
		assertEquals("برجاء تسجيل الدخول اولاً", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.linear7).performClick();
		Dialog signIn = Jobs.dialog();
		assertTrue(signIn.isShowing());
		assertNotNull(Jobs.text(signIn.getWindow().getDecorView(), "تحتاج الى تسجيل دخول"));
		assertNotNull(Jobs.text(signIn.findViewById(R.id.back), "تسجيل الدخول"));
		signIn.findViewById(R.id.back).performClick();
		assertTrue(Jobs.next(home) instanceof LoginpageActivity);
		assertFalse(signIn.isShowing());
		
		// The first back press only shows a toast, and the second one finishes the activity.
		home.onBackPressed();
		assertEquals("اضغط مرة اخرى للخروج", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
	
	/** Totals already stored (a signed-in player's) are kept. */
	@Test
	public void homeSeedsOnlyEmptyTotals() throws Exception {
		// commit writes synchronously, so the totals are stored before the activity reads them
		// during setup.
		Jobs.prefs("user").edit().putString("points", "120").putString("coins", "80").commit();
		Jobs.start(StartActivity.class, null);
		assertEquals("120", Jobs.prefs("user").getString("points", null));
		assertEquals("80", Jobs.prefs("user").getString("coins", null));
		// mainpoints was absent, so it is the only total that gets seeded.
		assertEquals("0", Jobs.prefs("user").getString("mainpoints", null));
	}
	
	/** Home whose assets lack the level files: stored levels are kept, the toast names the missing one, loading stays. */
	@Test
	public void missingLevelKeepsLoadingAndIsNamed() throws Exception {
		// Every level except 7 is stored through the application context, with six values summing
		// to 6. Level 7 is then the one the import has to report.
		DBHelper db = new DBHelper(org.robolectric.RuntimeEnvironment.getApplication());
		for (int level = 1; level <= 11; level++) {
			if (level != 7) {
				db.insertLevel(level, "1", "2", "3", "0", "0", "0", 6);
			}
		}
		Jobs.start(WithoutLevelFiles.class, null);
		Dialog loading = Jobs.dialog();
		assertNotNull(loading.findViewById(R.id.linear_base));
		// The test waits for the toast rather than for the dialog to close, because the loading
		// dialog is expected to stay up.
		Jobs.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("يوجد خطاء في المستوى: 7", ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isShowing());
	}
	
	/**
	 * A StartActivity whose getAssets returns one AssetManager built through its no-argument
	 * constructor by reflection, created on first use and reused. The test relies on this to hide
	 * the level files. Any reflection failure becomes an IllegalStateException.
	 */
	public static class WithoutLevelFiles extends StartActivity {
		private AssetManager empty;
		
		@Override
		public AssetManager getAssets() {
			try {
				if (empty == null) {
					empty = AssetManager.class.getConstructor().newInstance();
				}
				return empty;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
	
	/** J2: a stored known id gets the expired dialog, which can't be cancelled; exit and contact work. */
	@Test
	public void expiredAccountGetsTheExpiredDialog() throws Exception {
		Jobs.prefs("user").edit().putString("id", "1001").commit();
		StartActivity home = Jobs.start(StartActivity.class, null);
		// The expiry answer arrives in the background, so the test polls until the latest dialog
		// contains the expiry text.
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "تم آنتهاء إشتراكك") != null);
		Dialog expired = Jobs.dialog();
		assertTrue(expired.isShowing());
		assertFalse(shadowOf(expired).isCancelable());
		// Showing the dialog also caches the expired state as "true" in "expi".
		assertEquals("true", Jobs.prefs("user").getString("expi", ""));
		assertNotNull(Jobs.text(expired.findViewById(R.id.aga), "تواصل مع المشرف"));
		// aga starts a view intent to a contact address, and back finishes the home activity.
		expired.findViewById(R.id.aga).performClick();
		Intent contact = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals("https://wa.me/200000000000", contact.getDataString());
		assertNotNull(Jobs.text(expired.findViewById(R.id.back), "خروج"));
		expired.findViewById(R.id.back).performClick();
		assertTrue(home.isFinishing());
	}
	
	/** An id the server does not know (or none) gets no dialog, even with an old cached flag. */
	@Test
	public void unknownOrEmptyIdGetsNoExpiredDialog() throws Exception {
		// Both an unknown id and an empty id are tried with "expi" preset to "true", and neither
		// may show the dialog or finish the activity.
		for (String id : new String[] {"9999", ""}) {
			Jobs.prefs("user").edit().putString("id", id).putString("expi", "true").commit();
			StartActivity home = Jobs.start(StartActivity.class, null);
			// No visible state marks the end of the background work here, so settle gives it a
			// fixed amount of time.
			settle();
			assertFalse(id, expiredShown());
			assertFalse(home.isFinishing());
		}
	}
	
	/** A failed request shows the dialog only when the cached flag says expired. */
	@Test
	public void failedRequestFallsBackToTheCachedFlag() throws Exception {
		String server = System.getProperty("express.server");
		int port;
		// Binding port 0 and closing the socket at once gives a port with no listener, so requests
		// to it fail to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("express.server", "http://127.0.0.1:" + port);
		try {
			// After a failed request, a cached "false" must show no dialog, while a cached "true"
			// must bring the dialog up.
			Jobs.prefs("user").edit().putString("id", "1001").putString("expi", "false").commit();
			Jobs.start(StartActivity.class, null);
			settle();
			assertFalse(expiredShown());
			Jobs.prefs("user").edit().putString("expi", "true").commit();
			Jobs.start(StartActivity.class, null);
			Jobs.await(HomeTest::expiredShown);
		} finally {
			System.setProperty("express.server", server);
		}
	}
	
	private static boolean expiredShown() {
		Dialog d = Jobs.dialog();
		// The latest dialog may be null or hidden, so both are checked before looking for the
		// expiry text.
		return d != null && d.isShowing() && Jobs.text(d.getWindow().getDecorView(), "تم آنتهاء إشتراكك") != null;
	}
	
	/** Lets the import and the expiry request finish. */
	private static void settle() throws Exception {
		// Thirty rounds, each advancing the looper clock 100 ms and sleeping 50 ms, give 3 s of
		// looper time and about 1.5 s of real time. This lets background threads post their
		// results and lets delayed work run.
		for (int i = 0; i < 30; i++) {
			Jobs.pass(100);
			Thread.sleep(50);
		}
	}
}
