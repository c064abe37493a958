package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.menuishopdisplay.activity.LoginActivity;
import com.quarero.menuishopdisplay.activity.MainActivity;

import kpiserver.KpiServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: the KPI server stand-in answers at the app's own server names
 * (the proxy setting points them here), screens are started from the intents the app sends, and
 * the main looper is idled until the worker threads have answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	protected KpiServer server;

	@Before
	public void startServer() throws Exception {
		server = new KpiServer(0, Paths.get("stubs/server/seed.properties"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		setLastLoginClick(0);
	}

	/**
	 * The login button ignores a click within a second of the last accepted one, kept in a static
	 * that would otherwise carry over from one login to the next.
	 */
	protected static void setLastLoginClick(long time) throws ReflectiveOperationException {
		Field lastClick = LoginActivity.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, time);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the given one started, waiting for it. */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor("a started screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return launch(type, started[0]);
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses a button of the CustomDialog showing now. */
	protected static void answerDialog(boolean yes) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		View button = dialog.findViewById(yes ? R.id.btn_dialog_positive : R.id.btn_dialog_negative);
		button.performClick();
		idle();
	}

	protected static LoginActivity typeLogin(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, password);
		return login;
	}

	/** Logs in through the login screen and returns the main screen once its list has loaded. */
	protected MainActivity login() {
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		click(login, R.id.btn_login_getlogin);
		return loaded(next(login, MainActivity.class));
	}

	/** Leaves and shows the main screen again, which reloads its list. */
	protected static void reload(MainActivity main) {
		ListView list = main.findViewById(R.id.lv_home);
		Object shown = list.getAdapter();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitFor("the reloaded KPI list", () -> list.getAdapter() != shown);
		idle();
	}

	protected static MainActivity loaded(MainActivity main) {
		ListView list = main.findViewById(R.id.lv_home);
		waitFor("the KPI list", () -> list.getAdapter() != null);
		return main;
	}
}
