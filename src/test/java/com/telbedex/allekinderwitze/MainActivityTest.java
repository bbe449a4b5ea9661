/*
 * Drives MainActivity under Robolectric by building it through an activity controller, clicking
 * its views and dispatching back key events. It then checks the shown joke number and text,
 * started intents, toasts, dialogs and the "user_preferences" store. The controller and activity
 * fields are shared by every helper, so launch must run before any helper that reads views.
 * restart tears the current instance down through pause, stop and destroy and builds a fresh one,
 * so stored state is read back. Tests that seed preferences write them before launching, so the
 * new instance sees them.
 */
package com.telbedex.allekinderwitze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void restart() {
		controller.pause().stop().destroy();
		launch();
	}

	private SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"user_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the private "jokes" array by reflection, so assertions compare against the activity's
	 * own data rather than fixed text; renaming the field makes getDeclaredField throw.
	 */
	private String[] jokes() throws Exception {
		Field field = MainActivity.class.getDeclaredField("jokes");
		field.setAccessible(true);
		return (String[]) field.get(activity);
	}

	private String number() {
		return ((TextView) activity.findViewById(R.id.joke_number)).getText().toString();
	}

	private String joke() {
		return ((TextView) activity.findViewById(R.id.joke)).getText().toString();
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	/**
	 * Both events are sent as a real press would send them; the default Activity back handling
	 * tracks the down and acts on the up.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsFirstJokeBelowTitledActionBar() throws Exception {
		launch();

		assertEquals("1/100", number());
		assertEquals(jokes()[0], joke());
		assertEquals("Alle Kinder Witze", activity.getActionBar().getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void nextStepsAndWrapsToFirst() throws Exception {
		launch();
		click(R.id.next, 1);
		assertEquals("2/100", number());
		assertEquals(jokes()[1], joke());

		// One click plus these 98 makes 99 steps from 1/100, landing on 100/100; one more wraps to
		// 1/100.
		click(R.id.next, 98);
		assertEquals("100/100", number());
		click(R.id.next, 1);
		assertEquals("1/100", number());
		assertEquals(jokes()[0], joke());
	}

	@Test
	public void previousStepsBackAndWrapsToLast() throws Exception {
		launch();
		// From index 0 a previous click wraps to index 99, shown as 100/100.
		click(R.id.previous, 1);
		assertEquals("100/100", number());
		assertEquals(jokes()[99], joke());

		click(R.id.previous, 1);
		assertEquals("99/100", number());
		assertEquals(jokes()[98], joke());
	}

	@Test
	public void randomShowsJokeMatchingItsNumber() throws Exception {
		launch();
		Set<String> seen = new HashSet<String>();
		// Each pick is parsed, e.g. "37/100" gives index 36, and that joke must be the one shown;
		// more than one distinct number over 20 picks rules out a fixed pick.
		for (int i = 0; i < 20; i++) {
			click(R.id.random, 1);
			String[] parts = number().split("/");
			int index = Integer.parseInt(parts[0]) - 1;
			assertEquals("100", parts[1]);
			assertEquals(jokes()[index], joke());
			seen.add(parts[0]);
		}
		assertTrue(seen.size() > 1);
	}

	@Test
	public void moreOpensPublisherSearchInStore() {
		launch();
		click(R.id.more, 1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Sample Publisher", intent.getDataString());
		// The number is unchanged, so opening the store does not move the joke.
		assertEquals("1/100", number());
	}

	@Test
	public void destroyStoresJokeAndCounterForNextLaunch() throws Exception {
		launch();
		click(R.id.next, 2);
		restart();

		// Two next clicks leave index 2, shown as 3/100 after the restart; the -1 defaults make a
		// missing key fail instead of matching.
		assertEquals(2, preferences().getInt("joke_nr", -1));
		assertEquals(2, preferences().getInt("opened", -1));
		assertEquals("3/100", number());
		assertEquals(jokes()[2], joke());
	}

	@Test
	public void backFinishesWhileCounterIsLow() {
		// A counter of 3 finishes on back, while 4 in backShowsReviewDialog brings the dialog
		// instead.
		preferences().edit().putInt("opened", 3).commit();
		launch();
		pressBack();

		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private AlertDialog backShowsReviewDialog() {
		preferences().edit().putInt("opened", 4).commit();
		launch();
		pressBack();

		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Bewertung", shadowOf(dialog).getTitle().toString());
		// Not cancelable, so the dialog can only be closed through its buttons.
		assertFalse(shadowOf(dialog).isCancelable());
		return dialog;
	}

	private void dialogDoesNotComeBack() {
		pressBack();
		assertTrue(activity.isFinishing());

		// Clearing the shadow's latest dialog makes the null check after the restart prove that
		// the fresh instance showed none, i.e. the answer outlived the instance.
		ShadowAlertDialog.reset();
		restart();
		pressBack();
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reviewYesThanksAndOpensStorePage() {
		AlertDialog dialog = backShowsReviewDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, such as the dismiss and toast, before asserting.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertEquals("Vielen Dank für die Unterstützung! :)", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.telbedex.allekinderwitze", intent.getDataString());
		dialogDoesNotComeBack();
	}

	@Test
	public void reviewNoOpensNothing() {
		AlertDialog dialog = backShowsReviewDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertEquals("Alles klar, ich werde dich nicht noch einmal stören :)",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialogDoesNotComeBack();
	}

	@Test
	public void withoutStoreAppMoreAndReviewYesDoNotCrash() {
		// With this set, starting an activity that no installed activity resolves throws, so the
		// store intents fail here and the test checks that the activity survives that.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch();
		click(R.id.more, 1);
		assertEquals("1/100", number());

		// This launches again, so the review flow runs on a new instance with the counter seeded
		// to 4.
		AlertDialog dialog = backShowsReviewDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		dialogDoesNotComeBack();
	}
}
