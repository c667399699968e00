package com.dalvoria.phr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoria.db.PHRDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test support: drives the app's own screens the way a user does. */
final class Screens {

	private Screens() {
	}

	/** Stores a user, logs in on the login screen and returns the main screen it opens. */
	static FacebookSlider mainScreen(String email) {
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		db.insertValues("Ann", "Lee", email, "secret", "q1", "q2", "q3", "a1", "a2", "a3", null);
		db.closeConnection();
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();
		return next(login, FacebookSlider.class);
	}

	/** Taps entry {@code position} of the main screen's slide menu, laid out on screen or not. */
	static void openSection(FacebookSlider main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.list);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** Starts the activity that {@code from} started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result an activity finished with back to the main screen. */
	static void returnTo(FacebookSlider main, Activity finished) {
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(request, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	/** The view {@code id} of the section the main screen shows last. */
	static View section(FacebookSlider main, int id) {
		return main.findViewById(R.id.linear).findViewById(id);
	}

	/** The text {@code textId} of row {@code i} as the list's adapter draws it. */
	static String row(ListView list, int i, int textId) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/** Taps row {@code i} of the shown section's list {@code listId} and builds the screen it starts. */
	static <T extends Activity> T tapRow(FacebookSlider main, int listId, int i, Class<T> type) {
		((ListView) section(main, listId)).performItemClick(null, i, i);
		return next(main, type);
	}

	/** The text a TextView (or EditText) shows. */
	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Types {@code text} into the EditText {@code id} of {@code a}. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view {@code id} of {@code a}. */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Answers the dialog shown last with its positive button ("Yes"). */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
