package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;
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
		// One phone, one external storage for every test: the app keeps the photo folder's path
		// in a static.
		Path external = Paths.get("target/external").toAbsolutePath();
		if (Files.exists(external)) {
			try (Stream<Path> files = Files.walk(external)) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(external);
		ShadowEnvironment.setExternalStorageDirectory(external);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The phone's media store, as far as the camera intent needs it: Android hands a file:// output
	 * of an app targeting an old SDK to the media scanner, which here leaves the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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

	/** Lets the main looper's clock run on, for what the app posts with a delay. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the given one started, waiting for it. */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor("a started screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return launch(type, parcelled(started[0]));
	}

	/** The intent as the started screen gets it on a phone: its extras copied through a Parcel. */
	protected static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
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

	/** Leaves the screen and shows it again, as coming back from another one does. */
	protected static void resume(Activity screen) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		idle();
	}

	/** Leaves and shows the main screen again, which reloads its list. */
	protected static void reload(MainActivity main) {
		ListView list = main.findViewById(R.id.lv_home);
		Object shown = list.getAdapter();
		resume(main);
		waitFor("the reloaded KPI list", () -> list.getAdapter() != shown);
		idle();
	}

	/** A fix from the phone's GPS, which the Baidu stand-in hands on. */
	protected static void fix(double lat, double lng) {
		later(1000); // the app asks for a fix a second at most
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Answers the camera the screen asked for: a real picture at the path it gave, RESULT_OK. */
	protected static String answerCamera(Activity screen) throws IOException {
		ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(Paths.get("src/main/res/drawable/icon_photo_default2.png"), photo.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
		idle();
		// The app names a photo by the second it was asked for: a person takes no two in one.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) {
			Thread.yield();
		}
		return photo.getPath();
	}

	/** Taps a cell of a photo grid, as GridView would have drawn it. */
	protected static void tapCell(GridView grid, int cell) {
		grid.getAdapter().getView(cell, null, grid).performClick();
		idle();
	}

	/** The photo grid of a row of a list, as the list would have drawn it. */
	protected static GridView rowGrid(ListView list, int row, int gridId) {
		return list.getAdapter().getView(row, null, list).findViewById(gridId);
	}

	protected static MainActivity loaded(MainActivity main) {
		ListView list = main.findViewById(R.id.lv_home);
		waitFor("the KPI list", () -> list.getAdapter() != null);
		return main;
	}
}
