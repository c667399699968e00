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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoria.db.PHRDb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test support for the menu sections' lists, forms and dialogs. */
final class Sections {

	private Sections() {
	}

	/** The view {@code id} of the newest section the main screen shows. */
	static View in(FacebookSlider main, int id) {
		return ((ViewGroup) main.findViewById(R.id.linear)).findViewById(id);
	}

	/** Opens menu entry {@code section} and taps its Add button. */
	static <T extends Activity> T add(FacebookSlider main, int section, Class<T> type) {
		Screens.openSection(main, section);
		in(main, R.id.edit).performClick();
		return Screens.next(main, type);
	}

	/** Taps row {@code row} of the list on {@code screen}. */
	static <T extends Activity> T open(Activity screen, ListView list, int row, Class<T> type) {
		list.performItemClick(list, row, row);
		return Screens.next(screen, type);
	}

	/** The text {@code id} of each row the list shows. */
	static String rows(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++)
			s.append(((TextView) a.getView(i, null, list).findViewById(id)).getText()).append(';');
		return s.toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Answers "Yes" to the dialog shown last. */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the file the e-mail {@code screen} sent last attaches. */
	static String attachment(Activity screen) throws IOException {
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		return new String(Files.readAllBytes(new File(file.getPath()).toPath()));
	}

	/** Column {@code col} of each row the query gives, joined by ';'. */
	static String column(String sql, int col) {
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		Cursor c = db.getValues(sql);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(col)).append(';');
		db.closeConnection();
		return s.toString();
	}
}
