package com.dalvoria.phr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvoria.db.PHRDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
