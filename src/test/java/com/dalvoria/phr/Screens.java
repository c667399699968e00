/*
 * Helpers that walk the app's screens under Robolectric. mainScreen stores a user through PHRDb,
 * logs in and builds the FacebookSlider that the login starts. The other helpers tap menu entries,
 * rows, buttons and dialogs on the screens they are given. A tap only records the activity it
 * starts; next takes that record off the activity's shadow and builds the activity, so each next
 * call must follow the tap it belongs to. returnTo and column read back what a finished screen
 * answered or what the database holds.
 */
package com.dalvoria.phr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoria.db.PHRDb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
		// The row is stored before the login screen is built; the login below types the same email
		// and "secret", which is the fourth argument here.
		db.insertValues("Ann", "Lee", email, "secret", "q1", "q2", "q3", "a1", "a2", "a3", null);
		db.closeConnection();
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();
		// next throws AssertionError unless the login tap started FacebookSlider, so a refused
		// login fails the test at this point.
		return next(login, FacebookSlider.class);
	}

	/** Taps entry {@code position} of the main screen's slide menu, laid out on screen or not. */
	static void openSection(FacebookSlider main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.list);
		// The position is passed both as the position and as the row id the listener receives.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** Starts the activity that {@code from} started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once; a second call with no new tap gets the next queued intent, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		// The new activity gets the same intent, extras included, and setup takes it through
		// create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result an activity finished with back to the main screen. */
	static void returnTo(FacebookSlider main, Activity finished) {
		// main must still have a queued activity started for result; that entry's intent and
		// request code carry the finished activity's result code and data to main's
		// onActivityResult.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(request, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The view {@code id} of the section the main screen shows last. */
	static View section(FacebookSlider main, int id) {
		return main.findViewById(R.id.linear).findViewById(id);
	}

	/** Opens menu entry {@code section} and taps its Add button. */
	static <T extends Activity> T add(FacebookSlider main, int section, Class<T> type) {
		openSection(main, section);
		section(main, R.id.edit).performClick();
		return next(main, type);
	}

	/** The text {@code textId} of row {@code i} as the list's adapter draws it. */
	static String row(ListView list, int i, int textId) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/** The text {@code id} of each row the list shows, each followed by ';'. */
	static String rows(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		StringBuilder s = new StringBuilder();
		// A list with no adapter gives ""; two rows with texts A and B give "A;B;".
		for (int i = 0; a != null && i < a.getCount(); i++)
			s.append(row(list, i, id)).append(';');
		return s.toString();
	}

	/** Taps row {@code row} of the list on {@code screen} and builds the screen it starts. */
	static <T extends Activity> T open(Activity screen, ListView list, int row, Class<T> type) {
		// The row number is used both as the position and as the id.
		list.performItemClick(list, row, row);
		return next(screen, type);
	}

	/** Taps row {@code i} of the shown section's list {@code listId} and builds the screen it starts. */
	static <T extends Activity> T tapRow(FacebookSlider main, int listId, int i, Class<T> type) {
		return open(main, (ListView) section(main, listId), i, type);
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
		// Idling the main looper runs whatever the button's handler posted, so the test sees its
		// effects straight after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the file the e-mail {@code screen} sent last attaches. */
	static String attachment(Activity screen) throws IOException {
		// The last started activity must be a chooser that wraps an ACTION_SEND; its stream uri is
		// read as a plain file path.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The bytes are decoded with the platform's default charset.
		return new String(Files.readAllBytes(new File(file.getPath()).toPath()));
	}

	/** Column {@code col} of each row the query gives, joined by ';'. */
	static String column(String sql, int col) {
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		Cursor c = db.getValues(sql);
		StringBuilder s = new StringBuilder();
		// A null column appends "null;"; rows "a" and "b" give "a;b;".
		while (c.moveToNext())
			s.append(c.getString(col)).append(';');
		db.closeConnection();
		return s.toString();
	}
}
