package com.dalvoria.phr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import calendarstub.StandInCalendarProvider;

/**
 * Stand-in for an Android device: a console that runs the app under Robolectric. It starts the
 * launcher SplashScreen, follows the activities the app starts and finishes, prints each screen
 * (texts, edit fields, pickers, buttons, images, spinners and lists with their id names, the alert
 * shown and the toasts) and reads commands from stdin: {@code type <id> <text>} (an edit field, a
 * spinner's item, a date picker's yyyy-mm-dd or a time picker's hh:mm), {@code click <id>},
 * {@code item <list id> <n>} (row n of a list shown, not the slide menu), {@code menu <n>} (entry n
 * of the slide menu), {@code answer <button text>} (of the alert shown), {@code back},
 * {@code launch} (the app's icon), {@code pick <file>} (the gallery's answer to a photo pick),
 * {@code wait <minutes>} (the clock moves on and the alarms due go off) and {@code quit}.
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
	/** The screen that asked another app for a result, and what it asked. */
	Activity asker;
	IntentForResult asked;
	int toasts;

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
		// The device's clock starts at the wall clock's time, as a phone's does; wait moves it on.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		launch();
		follow();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] w = (line.trim() + "  ").split(" ", 3);
			String rest = (w[1] + " " + w[2]).trim();
			System.out.println("> " + line.trim());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (alert != null && alert.isShowing() && !w[0].equals("answer"))
				alert.dismiss();
			View v = current == null || w[1].matches("\\d*") ? null : find(current.getWindow().getDecorView(),
					current.getResources().getIdentifier(w[1], "id", current.getPackageName()));
			ListView menu = current == null ? null : (ListView) current.findViewById(R.id.list);
			String[] n = w[2].trim().split("[-:]");
			if (w[0].equals("launch"))
				launch();
			else if (w[0].equals("wait") && w[1].matches("\\d+")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(w[1])));
				ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.ALARM_SERVICE));
				// Due alarms go off only here, all at once after the clock has moved; on a device
				// each goes off when its time comes. The second of clock that follow adds on each
				// pass fires nothing.
				for (ShadowAlarmManager.ScheduledAlarm a; (a = alarms.peekNextScheduledAlarm()) != null
						&& a.triggerAtTime <= (a.type <= AlarmManager.RTC ? ShadowSystem.currentTimeMillis()
								: SystemClock.elapsedRealtime());)
					alarms.fireAlarm(a);
			} else if (current == null)
				System.out.println("? launch, wait <minutes> or quit (the app has closed)");
			else if (w[0].equals("menu") && menu != null && w[1].matches("\\d+")) {
				int i = Integer.parseInt(w[1]);
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			} else if (w[0].equals("item") && v instanceof AdapterView && w[2].trim().matches("\\d+")
					&& Integer.parseInt(w[2].trim()) < ((AdapterView<?>) v).getCount()) {
				AdapterView<?> list = (AdapterView<?>) v;
				int i = Integer.parseInt(w[2].trim());
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			} else if (w[0].equals("answer") && alert != null && alert.isShowing() && button(alert, rest) != null)
				button(alert, rest).performClick();
			else if (w[0].equals("back"))
				current.onBackPressed();
			else if (w[0].equals("pick") && asked != null && asker == current
					&& Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()) && new File(rest).isFile()) {
				shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_OK,
						new Intent().setData(Uri.fromFile(new File(rest))));
				asked = null;
			} else if (w[0].equals("click") && v != null)
				v.performClick();
			else if (w[0].equals("type") && v instanceof EditText)
				((EditText) v).setText(w[2].trim());
			else if (w[0].equals("type") && v instanceof Spinner) {
				for (int i = 0; i < ((Spinner) v).getCount(); i++)
					if (((Spinner) v).getItemAtPosition(i).toString().equals(w[2].trim()))
						((Spinner) v).setSelection(i);
			} else if (w[0].equals("type") && v instanceof DatePicker && w[2].trim().matches("\\d+-\\d+-\\d+"))
				((DatePicker) v).updateDate(Integer.parseInt(n[0]), Integer.parseInt(n[1]) - 1, Integer.parseInt(n[2]));
			else if (w[0].equals("type") && v instanceof TimePicker && w[2].trim().matches("\\d+:\\d+")) {
				((TimePicker) v).setHour(Integer.parseInt(n[0]));
				((TimePicker) v).setMinute(Integer.parseInt(n[1]));
			} else
				System.out.println("? type <id> <text>, click <id>, item <list id> <n>, menu <n>, answer <button text>,"
						+ " back, launch, pick <file>, wait <minutes> or quit (<id> of a view shown)");
			if (!w[0].equals("type"))
				follow();
		}
	}

	/** Starts the app as its icon does, on top of what is open. */
	void launch() throws Exception {
		open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		show();
	}

	/** Opens the activity of the intent on top of the one shown, unless that one is finishing. */
	void open(Intent intent) throws Exception {
		if (current != null && !current.isFinishing())
			back.push(current);
		// The activity beneath is pushed but gets no onPause or onStop, while setup takes the new
		// one through create, start and resume; a device pauses and stops the activity beneath.
		current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs what the app posted, then opens the activity it started, or goes back from one it finished. */
	void follow() throws Exception {
		for (;;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = current == null ? null : shadowOf(current).getNextStartedActivity();
			IntentForResult result = current == null ? null : shadowOf(current).getNextStartedActivityForResult();
			if (next != null && next.getComponent() == null) {
				// An intent with no component is only printed. Nothing resolves it to another app,
				// and an answer comes back only through the pick command, whereas a device starts
				// the app that handles it.
				handedOn(next);
				if (result != null && result.requestCode >= 0) {
					asker = current;
					asked = result;
				}
			} else if (next != null) {
				open(next);
				if (result != null && result.requestCode >= 0)
					forResult.add(current);
			} else if (current != null && current.isFinishing()) {
				Activity done = current;
				// The finished activity is never destroyed, and the activity it uncovers gets only
				// onActivityResult, never the onRestart, onStart and onResume a device runs on the
				// activity it returns to.
				if ((current = back.poll()) == null)
					System.out.println("(the app has closed)");
				else if (forResult.remove(done))
					shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
							shadowOf(done).getResultIntent());
			} else {
				show();
				return;
			}
		}
	}

	/** Prints an intent handed to another app; for a chooser, the intent inside and the lines of its attachment. */
	static void handedOn(Intent next) throws Exception {
		Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = inner == null ? null : inner.getParcelableExtra(Intent.EXTRA_STREAM);
		System.out.println("(handed to another app: " + next.getAction() + " "
				+ (inner == null ? next.getData() : inner.getAction() + " " + stream) + ")");
		if (stream != null)
			new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getContentResolver()
					.openInputStream(stream))).lines().forEach(l -> System.out.println("    " + l));
	}

	static Button button(AlertDialog alert, String text) {
		for (int b = AlertDialog.BUTTON_NEUTRAL; b < 0; b++)
			if (alert.getButton(b) != null && alert.getButton(b).getVisibility() == View.VISIBLE
					&& alert.getButton(b).getText().toString().equals(text))
				return alert.getButton(b);
		return null;
	}

	void show() {
		if (current != null) {
			System.out.println("== " + current.getClass().getSimpleName() + " ==");
			print(current.getWindow().getDecorView());
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			String s = "  alert: " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage();
			for (int b = AlertDialog.BUTTON_POSITIVE; b >= AlertDialog.BUTTON_NEUTRAL; b--)
				if (alert.getButton(b) != null && alert.getButton(b).getVisibility() == View.VISIBLE)
					s += " [" + alert.getButton(b).getText() + "]";
			System.out.println(s);
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++)
			System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
	}

	/** The view shown with that id, first in screen order, leaving out the slide menu. */
	View find(View v, int id) {
		if (v.getVisibility() != View.VISIBLE || current instanceof FacebookSlider && v == ((FacebookSlider) current).listView)
			return null;
		else if (v.getId() == id)
			return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = find(((ViewGroup) v).getChildAt(i), id);
		return found;
	}

	void print(View v) {
		String id = v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "";
		if (v.getVisibility() != View.VISIBLE)
			return;
		else if (v instanceof Spinner)
			System.out.println("  [spinner" + id + "] " + ((Spinner) v).getSelectedItem());
		else if (v instanceof DatePicker)
			System.out.printf("  [date%s] %04d-%02d-%02d%n", id, ((DatePicker) v).getYear(),
					((DatePicker) v).getMonth() + 1, ((DatePicker) v).getDayOfMonth());
		else if (v instanceof TimePicker)
			System.out.printf("  [time%s] %02d:%02d%n", id, ((TimePicker) v).getHour(), ((TimePicker) v).getMinute());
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
		else if (v instanceof ImageView && v.getId() > 0) {
			Drawable d = ((ImageView) v).getDrawable();
			System.out.println("  [image" + id + "]" + (d == null ? "" : " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()));
		}
	}

	static String texts(View v) {
		String s = v instanceof TextView ? " " + ((TextView) v).getText() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
