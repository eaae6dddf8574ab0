/*
 * Robolectric tests that drive the profile screen, the podium (FirstsActivity) and the
 * edit-profile screen by clicking their views. They check the texts shown, the toasts raised, the
 * activities started and the values left in the "user", "jumper" and "settings" preferences. Each
 * test calls Jobs.startBackend and Jobs.signIn with an account id, then writes any preference
 * values it needs before starting the activity under test. Two tests point the "express.server"
 * system property at an unreachable address or at Jobs.errorPage(), and a finally block restores
 * it for the tests that follow. The helpers shown and tap read a TextView's text and click the
 * nearest clickable view around a piece of text.
 */
package com.obreno.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J7 profile, J8 podium, J9 edit profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileTest {
	
	@Test
	public void profileShowsAccountAndTitleSendsUnsentPointsAndOpensItsTabs() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1001", "false");
		// These values drive what the screen shows. Points 150 earn the title checked below, while
		// 5 points in profileBelowEveryTitleShowsNoneThoughATitleWasStored earn none. Mainpoints 7
		// is expected to end at "0" once the title dialog is dismissed.
		Jobs.prefs("user").edit().putString("points", "150").putString("coins", "40").putString("mainpoints", "7").commit();
		ProfileActivity profile = Jobs.start(ProfileActivity.class, new Intent());
		assertEquals("40", shown(profile, R.id.coins));
		assertEquals("150", shown(profile, R.id.points));
		assertTrue(Jobs.shows(profile, "Test Student One"));
		assertNotNull(((ImageView) profile.findViewById(R.id.circleimageview1)).getDrawable());
		assertTrue(Jobs.shows(profile, "الحاسب الصغير"));
		// The title dialog appears on start without any click. The stored titlenamepos is already
		// "1" at this point.
		Dialog title = Jobs.dialog();
		assertNotNull(Jobs.text(title.getWindow().getDecorView(), "مبروك لقد حصلت على لقب  الحاسب الصغير"));
		assertEquals("1", Jobs.prefs("user").getString("titlenamepos", ""));
		title.findViewById(R.id.back).performClick();
		// This value is awaited rather than asserted directly, because the reset of mainpoints to
		// "0" can land after the click returns.
		Jobs.await(() -> Jobs.prefs("user").getString("mainpoints", "").equals("0"));
		
		// No podium reward has been earned yet, so the achievements tab gives only a toast. In
		// podiumRewardsAWinnerOncePerCertificateAndListsTheAchievement the same click lists an
		// entry.
		profile.findViewById(R.id.linear15).performClick();
		assertEquals("ليس لديك اي انجازات", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.linear14).performClick();
		// One tournament name is awaited first, so the list has loaded before both status labels
		// are checked on the next line.
		Jobs.await(() -> Jobs.shows(profile, "بطولة الشتاء"));
		assertTrue(Jobs.shows(profile, "قريباً") && Jobs.shows(profile, "انتهت"));
		tap(profile.findViewById(R.id.recyclerview1), "بطولة الأبطال");
		Dialog soon = Jobs.dialog();
		assertNotNull(Jobs.text(soon.getWindow().getDecorView(), "تبدأ البطولة يوم الجمعة"));
		soon.findViewById(R.id.back).performClick();
		assertTrue(!soon.isShowing());
		// For an ended tournament the dialog's back button instead moves on to FirstsActivity,
		// which then loads the winners.
		tap(profile.findViewById(R.id.recyclerview1), "بطولة الشتاء");
		assertNotNull(Jobs.text(Jobs.dialog().getWindow().getDecorView(), "تم انتهاء هذه البطولة يمكنك رؤية الفائزين"));
		Jobs.dialog().findViewById(R.id.back).performClick();
		Activity podium = Jobs.next(profile);
		assertTrue(podium instanceof FirstsActivity);
		Jobs.await(() -> Jobs.shows(podium, "Omar Tarek Nabil"));
	}
	
	@Test
	public void openTournamentStartsFromTheProfileOnlyOnce() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1003", "true");
		// The tournament is looked up first through LoginActivity with the code tournament_1. The
		// dialog naming it confirms the lookup, and the dialog is then cancelled instead of being
		// used.
		LoginActivity login = Jobs.start(LoginActivity.class, new Intent().putExtra("exame", "true"));
		((EditText) login.findViewById(R.id.edit)).setText("tournament_1");
		login.findViewById(R.id.enter).performClick();
		Jobs.await(() -> Jobs.text(Jobs.dialog().getWindow().getDecorView(), "بطولة الربيع") != null);
		Jobs.dialog().cancel();
		// The two passes are identical. The first must start MainActivity with the tournament id;
		// the second must start nothing and show a toast, so entering from the profile works only
		// once.
		for (int i = 0; i < 2; i++) {
			ProfileActivity profile = Jobs.start(ProfileActivity.class, new Intent());
			profile.findViewById(R.id.linear14).performClick();
			Jobs.await(() -> Jobs.shows(profile, "مفتوحة"));
			tap(profile.findViewById(R.id.recyclerview1), "بطولة الربيع");
			assertNotNull(Jobs.text(Jobs.dialog().getWindow().getDecorView(), "البطولة مفتوحة الأن"));
			Jobs.dialog().findViewById(R.id.back).performClick();
			// getNextStartedActivity removes the intent from Robolectric's queue. The second pass
			// therefore sees only an activity started by its own click, and gets null when there
			// is none.
			Intent started = shadowOf(profile).getNextStartedActivity();
			if (i == 0) {
				assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
				assertEquals("tournament_1", started.getStringExtra("id"));
				assertEquals("15", Jobs.prefs("jumper").getString("count", ""));
			}
			else {
				assertEquals(null, started);
				assertEquals("لا يمكنك دخول البطولة مرة اخرى ", ShadowToast.getTextOfLatestToast());
			}
		}
	}
	
	@Test
	public void podiumRewardsAWinnerOncePerCertificateAndListsTheAchievement() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1001", "false");
		// The en_name is set to the name expected in second place on the podium.
		Jobs.prefs("user").edit().putString("en_name", "Sara Ahmed Ali").commit();
		Intent intent = new Intent().putExtra("id", "tournament_3").putExtra("name", "بطولة الشتاء");
		// The podium is visited twice. The reward toast appears both times, yet points and coins
		// stay at "10" (the second-place score) after each visit, so the second visit adds
		// nothing.
		for (int visit = 0; visit < 2; visit++) {
			FirstsActivity podium = Jobs.start(FirstsActivity.class, intent);
			Jobs.await(() -> Jobs.shows(podium, "Omar Tarek Nabil"));
			assertEquals("Sara Ahmed Ali", shown(podium, R.id.name2));
			assertEquals("Lina Samir Fouad", shown(podium, R.id.name3));
			// The three scores must appear in descending order: 12, 10, then 9.
			assertEquals("12 10 9", shown(podium, R.id.points1) + " " + shown(podium, R.id.points2) + " " + shown(podium, R.id.points3));
			assertEquals("مبروك انت فى المركز 2", ShadowToast.getTextOfLatestToast());
			assertEquals("10", Jobs.prefs("user").getString("points", ""));
			assertEquals("10", Jobs.prefs("user").getString("coins", ""));
		}
		ProfileActivity profile = Jobs.start(ProfileActivity.class, new Intent());
		profile.findViewById(R.id.linear15).performClick();
		Jobs.pass(100);
		// The achievement row joins the place and the tournament name with no space between them,
		// so tap searches for exactly that joined text.
		tap(profile.findViewById(R.id.recyclerview2), "المركز 2بطولة الشتاء");
		Intent view = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Only the query part of the certificate link is checked. It carries the tournament id and
		// the signed-in user's id.
		assertTrue(view.getDataString().contains("tournament_custom_id=tournament_3&user_custom_id=1001"));
	}
	
	@Test
	public void podiumClosesItsLoadingDialogWhenTheRequestFails() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1001", "false");
		String server = System.getProperty("express.server");
		// Connecting to port 1 on loopback is expected to fail, so the podium's request cannot
		// succeed.
		System.setProperty("express.server", "http://127.0.0.1:1");
		try {
			Jobs.start(FirstsActivity.class, new Intent().putExtra("id", "tournament_3").putExtra("name", "بطولة الشتاء"));
			// The podium shows a ProgressDialog as soon as it starts. The test then waits for that
			// dialog to close after the failure and for the connection toast.
			assertTrue(Jobs.dialog() instanceof ProgressDialog);
			Jobs.await(() -> !Jobs.dialog().isShowing());
			assertEquals("تحقق من اتصال الانترنت", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("express.server", server);
		}
	}
	
	@Test
	public void profileBelowEveryTitleShowsNoneThoughATitleWasStored() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1002", "false");
		// The stored titlenamepos "0" does not bring back a title. With 5 points the profile shows
		// its no-title text, so the title shown follows the points rather than the stored
		// position.
		Jobs.prefs("user").edit().putString("points", "5").putString("titlenamepos", "0").commit();
		ProfileActivity profile = Jobs.start(ProfileActivity.class, new Intent());
		assertTrue(Jobs.shows(profile, "ليس لديك القاب العب واحصل على لقب"));
	}
	
	@Test
	public void editProfilePicksAvatarAndLanguageAndSavesANewName() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1002", "false");
		ProfileActivity profile = Jobs.start(ProfileActivity.class, new Intent());
		profile.findViewById(R.id.imageview1).performClick();
		Activity edit = Jobs.next(profile);
		assertEquals("Test Student One", shown(edit, R.id.edittext1));
		edit.findViewById(R.id.linear3).performClick();
		Jobs.dialog().findViewById(R.id.en).performClick();
		assertEquals("en", Jobs.prefs("settings").getString("language", ""));
		assertEquals("تم تغيير اللغة", ShadowToast.getTextOfLatestToast());
		// The save and the dialog click below leave the expected message as the latest toast. The
		// text starts with a space, which must match exactly.
		edit.findViewById(R.id.ok).performClick();
		Jobs.dialog().findViewById(R.id.ar).performClick();
		assertEquals(" لا يوجد بيانات لتغيرها", ShadowToast.getTextOfLatestToast());
		
		edit.findViewById(R.id.choose_wrapper).performClick();
		Activity images = Jobs.next(edit);
		GridView grid = images.findViewById(R.id.gridview1);
		assertEquals(37, grid.getAdapter().getCount());
		// A GridView has child views only after it has been laid out, so time is passed before
		// getChildAt(1) is used.
		Jobs.pass(100);
		grid.getChildAt(1).findViewById(R.id.linear1).performClick();
		// The edit screen is reached again as a new activity. The grid's second entry arrives as
		// the img extra "profiles_2", and saving later stores it as caracter.
		edit = Jobs.next(images);
		assertEquals("profiles_2", edit.getIntent().getStringExtra("img"));
		((EditText) edit.findViewById(R.id.edittext1)).setText("Youssef Karim Adel");
		edit.findViewById(R.id.ok).performClick();
		Jobs.await(() -> "تم تحديث البيانات بنجاح".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Youssef Karim Adel", Jobs.prefs("user").getString("en_name", ""));
		assertEquals("profiles_2", Jobs.prefs("user").getString("caracter", ""));
		assertEquals(StartActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}
	
	@Test
	public void editProfileRefusesBadNamesAndToastsATransportFailureOrAnErrorPage() throws Exception {
		Jobs.startBackend();
		Jobs.signIn("1002", "false");
		Activity edit = Jobs.start(UpdateProfileActivity.class, new Intent().putExtra("img", "profile_1"));
		// Each case is an input and its expected toast: an empty name, a two-word name, and a
		// three-word name in Arabic letters. Each is refused before any request is made.
		String[][] cases = {{"", "الاسم فارغ"}, {"Sara Ahmed", "يجب ان يكون الاسم ثلاثي"},
				{"سارة أحمد علي", "يجب ان يكون الاسم باللغة الانجليزية"}};
		for (String[] c : cases) {
			((EditText) edit.findViewById(R.id.edittext1)).setText(c[0]);
			edit.findViewById(R.id.ok).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		String server = System.getProperty("express.server");
		System.setProperty("express.server", "http://127.0.0.1:1");
		try {
			((EditText) edit.findViewById(R.id.edittext1)).setText("Nour Samy Fathy");
			edit.findViewById(R.id.ok).performClick();
			Jobs.await(() -> "تحقق من اتصال الأنترنت".equals(ShadowToast.getTextOfLatestToast()));
			// The toasts are cleared so the next await cannot pass on the toast left by the
			// transport failure.
			ShadowToast.reset();
			System.setProperty("express.server", Jobs.errorPage());
			edit.findViewById(R.id.ok).performClick();
			Jobs.await(() -> "تحقق من اتصال الأنترنت".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("express.server", server);
		}
		// After both failures nothing has changed: en_name keeps its signed-in value and no
		// activity was started.
		assertEquals("Test Student One", Jobs.prefs("user").getString("en_name", ""));
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
	}
	
	static String shown(Activity activity, int id) {
		// The id must name a TextView. Any other view type fails with a ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	/** Clicks the nearest clickable view around the text shown under root. */
	static void tap(View root, String text) {
		View view = Jobs.text(root, text);
		// The text is passed as the assertion message, so a failure names the text that was not
		// found.
		assertNotNull(text, view);
		// At least one ancestor must have a click listener, or the walk climbs past the view tree.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
