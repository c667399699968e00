/*
 * Runs launch, sign-up and login end to end. The splash screen hands off to the login screen,
 * where a mismatched password confirmation is refused and matching passwords register the user. A
 * wrong password then starts nothing, while the right one opens the main screen and logout returns
 * to a fresh login screen. Constants.login and MainActivity.loggedIn are static and outlive
 * screens, so the test resets Constants.login first and checks that both are back to 0 after
 * logout.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvoria.constants.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, registration, login and logout, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void registersLogsInAndOut() {
		Constants.login = 0;
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// Advancing the main looper by one second lets the splash screen's delayed start run, so
		// the next started activity can be read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity login = Screens.next(splash, MainActivity.class);

		login.findViewById(R.id.signup).performClick();
		type(login, R.id.firstname, "Ann");
		type(login, R.id.lastname, "Lee");
		type(login, R.id.email, "ann@example.org");
		type(login, R.id.password, "secret");
		type(login, R.id.confirmpassword, "secrets");
		type(login, R.id.answer1, "a1");
		type(login, R.id.answer2, "a2");
		type(login, R.id.answer3, "a3");
		login.findViewById(R.id.register).performClick();
		assertEquals("Passwords do not match",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the refusal there is no login button, so the screen stays on the sign-up form.
		assertNull(login.findViewById(R.id.login));

		type(login, R.id.confirmpassword, "secret");
		login.findViewById(R.id.register).performClick();
		// A successful registration returns to the login form with the new email already in the
		// username field.
		assertEquals("ann@example.org", text(login.findViewById(R.id.username)));

		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password starts no activity at all.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.password, "secret");
		login.findViewById(R.id.login).performClick();
		FacebookSlider main = Screens.next(login, FacebookSlider.class);
		assertEquals("Ann", text(main.findViewById(R.id.patientName)));
		// Constants.login goes from 0 to 1 only on this successful login.
		assertEquals(1, Constants.login);

		// Logout is the last menu entry, below the rows the list lays out on a small screen.
		openSection(main, 16);
		login = Screens.next(main, MainActivity.class);
		assertTrue(main.isFinishing());
		assertNotNull(login.findViewById(R.id.login));
		assertEquals(0, Constants.login);
		assertEquals(0, MainActivity.loggedIn);
	}

	@Test
	public void clickHereOpensForgotPasswordForTheTypedEmail() {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		// The typed username is handed to the forgot-password screen as the "username" extra.
		type(login, R.id.username, "ann@example.org");
		login.findViewById(R.id.clickhere).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgotPassword.class.getName(), intent.getComponent().getClassName());
		assertEquals("ann@example.org", intent.getStringExtra("username"));
	}
}
