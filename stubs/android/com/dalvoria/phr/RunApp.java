package com.dalvoria.phr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calendarstub.StandInCalendarProvider;

/**
 * Stand-in for an Android device: a console that runs the app under Robolectric. It starts the
 * launcher SplashScreen, follows the activities the app starts and finishes, prints each screen
 * (texts, edit fields, buttons, spinners and lists with their id names, alerts and toasts) and reads
 * commands from stdin: {@code type <id> <text>} (an edit field, or a spinner's item),
 * {@code click <id>}, {@code menu <n>} (entry n of the slide menu) and {@code quit}.
 * The calendar is the stand-in provider of stubs/calendar. Started by its main, never by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(RunApp.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	Activity current;
	final Deque<Activity> back = new ArrayDeque<>();
	final Set<Activity> forResult = new HashSet<>();
	Toast toast;

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
		current = Robolectric.setupActivity(SplashScreen.class);
		show();
		follow();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; current != null && (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] w = (line.trim() + "  ").split(" ", 3);
			System.out.println("> " + line.trim());
			View v = current.findViewById(w[1].matches("\\d*") ? View.NO_ID
					: current.getResources().getIdentifier(w[1], "id", current.getPackageName()));
			ListView menu = (ListView) current.findViewById(R.id.list);
			if (w[0].equals("menu") && menu != null && w[1].matches("\\d+")) {
				int n = Integer.parseInt(w[1]);
				menu.performItemClick(menu.getAdapter().getView(n, null, menu), n, n);
			} else if (w[0].equals("click") && v != null)
				v.performClick();
			else if (w[0].equals("type") && v instanceof EditText)
				((EditText) v).setText(w[2].trim());
			else if (w[0].equals("type") && v instanceof Spinner) {
				for (int i = 0; i < ((Spinner) v).getCount(); i++)
					if (((Spinner) v).getItemAtPosition(i).toString().equals(w[2].trim()))
						((Spinner) v).setSelection(i);
			} else
				System.out.println("? type <id> <text>, click <id>, menu <n> or quit (<id> of a view shown)");
			if (!w[0].equals("type"))
				follow();
		}
	}

	/** Runs what the app posted, then opens the activity it started, or goes back from one it finished. */
	void follow() throws Exception {
		for (;;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() == null)
				System.out.println("(handed to another app: " + next.getAction() + " " + next.getData() + ")");
			else if (next != null) {
				if (!current.isFinishing())
					back.push(current);
				boolean result = shadowOf(current).getNextStartedActivityForResult() != null;
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				if (result)
					forResult.add(current);
			} else if (current.isFinishing()) {
				Activity done = current;
				if ((current = back.poll()) == null) {
					System.out.println("(the app has closed)");
					return;
				}
				if (forResult.remove(done))
					shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
							shadowOf(done).getResultIntent());
			} else {
				show();
				return;
			}
		}
	}

	void show() {
		System.out.println("== " + current.getClass().getSimpleName() + " ==");
		print(current.getWindow().getDecorView());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("  alert: " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
			alert.dismiss();
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	void print(View v) {
		String id = v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "";
		if (v.getVisibility() != View.VISIBLE)
			return;
		else if (v instanceof Spinner)
			System.out.println("  [spinner" + id + "] " + ((Spinner) v).getSelectedItem());
		else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			System.out.println("  [list" + id + "]");
			for (int i = 0; i < list.getCount(); i++)
				System.out.println("    " + i + ":" + texts(list.getAdapter().getView(i, null, list)));
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		else if (v instanceof EditText)
			System.out.println("  [edit" + id + "] " + ((EditText) v).getText()
					+ (((EditText) v).length() == 0 ? "(" + ((EditText) v).getHint() + ")" : ""));
		else if (v instanceof Button || (v.isClickable() && v instanceof TextView))
			System.out.println("  [button" + id + "] " + ((TextView) v).getText());
		else if (v instanceof TextView && ((TextView) v).length() > 0)
			System.out.println("  " + ((TextView) v).getText());
	}

	static String texts(View v) {
		String s = v instanceof TextView ? " " + ((TextView) v).getText() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
