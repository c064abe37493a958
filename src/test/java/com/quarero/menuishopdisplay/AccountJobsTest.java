/*
 * Robolectric tests that drive the account screens through the harness: login and what it stores,
 * input checks at login and at password change, the KPI list with its photo grids, the drawer, the
 * about screen, logout and the double back press exit. Results are read from toasts, started
 * activities, dialogs, preferences and database tables opened through a fresh DBManager.
 */
package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.menuishopdisplay.activity.AboutActivity;
import com.quarero.menuishopdisplay.activity.DetailActivity;
import com.quarero.menuishopdisplay.activity.EditPassWordActivity;
import com.quarero.menuishopdisplay.activity.LoginActivity;
import com.quarero.menuishopdisplay.activity.MainActivity;
import com.quarero.menuishopdisplay.constant.Cache;
import com.quarero.menuishopdisplay.constant.Constants;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.quarero.menuishopdisplay.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The account, the KPI list, the drawer, the password, about, log out, leave. */
public class AccountJobsTest extends AppHarness {

	/**
	 * A new DBManager on the test application with no user, used only to read back the tables the
	 * screens wrote.
	 */
	private static DBManager db() {
		return new DBManager(RuntimeEnvironment.getApplication(), null);
	}

	/**
	 * Login stores name, store, address and a token in preferences and one user row in the
	 * database; without the remember box no password is saved, and opening the login screen again
	 * forwards straight to the list and finishes itself.
	 */
	@Test
	public void loginStoresTheUserAndOpensTheList() {
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		click(login, R.id.btn_login_getlogin);
		next(login, MainActivity.class);

		assertTrue(login.isFinishing());
		assertEquals("张三", PreferencesUtil.getString("USER_NAME"));
		assertEquals("示例超市一号店", PreferencesUtil.getString("STORE_NAME"));
		assertEquals("上海市浦东新区世纪大道1号", PreferencesUtil.getString("USER_ADDRESS"));
		assertFalse(PreferencesUtil.getString("USER_TOKEN").isEmpty());
		List<UserInfo> users = db().selectUser();
		assertEquals(1, users.size());
		assertEquals(PHONE, users.get(0).getPhone());
		// the password itself is kept nowhere unless asked to be remembered
		assertFalse(users.get(0).getPassWord().contains(PASSWORD));
		assertEquals("", PreferencesUtil.getString("USER_PWD"));

		LoginActivity again = launch(LoginActivity.class, new Intent());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/**
	 * An empty phone is reported before an empty password, neither sends a login request, and a
	 * rejected password shows the server's message, starts nothing and leaves the launched flag
	 * false.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity login = typeLogin("", PASSWORD);
		click(login, R.id.btn_login_getlogin);
		assertEquals("手机号未输入！", toast());
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_pwd, "");
		click(login, R.id.btn_login_getlogin);
		assertEquals("密码未输入！", toast());
		assertEquals(0, server.requests("/kpi/login/"));

		type(login, R.id.et_login_pwd, "wrong");
		click(login, R.id.btn_login_getlogin);
		waitForToast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(PreferencesUtil.getBoolean("IS_ALREADY_LAUNCHED", false));
	}

	/**
	 * KPI 2 gets one picture and KPI 3 four; the grid of the first shows that picture followed by
	 * an empty tile, the second shows four pictures and no empty tile.
	 */
	@Test
	public void listShowsTheStoreKpisWithTheirPhotos() {
		byte[] picture = {1, 2, 3};
		server.addPicture("2", picture);
		for (int i = 0; i < 4; i++) {
			server.addPicture("3", picture);
		}
		server.setToday(LocalDate.of(2026, 12, 3));
		MainActivity main = login();

		ListView list = main.findViewById(R.id.lv_home);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("KPI 1.至少6品陈列", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("实际纯甄3箱", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());

		List<PhotoState> photos = ((DisplayItemInfo) list.getAdapter().getItem(1)).getListPhotoState();
		assertEquals(2, photos.size());
		assertEquals(1, photos.get(0).getState());
		assertTrue(photos.get(0).getPicUrl().endsWith("/pic/1"));
		assertEquals(0, photos.get(1).getState());
		// a photo cell the grid recycles for the plus tile keeps no picture
		GridView grid = rowGrid(list, 1, R.id.gd_images);
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView holder = cell.findViewById(R.id.iv_holder);
		assertNotNull(holder.getDrawable());
		grid.getAdapter().getView(1, cell, grid);
		assertNull(holder.getDrawable());
		List<PhotoState> full = ((DisplayItemInfo) list.getAdapter().getItem(2)).getListPhotoState();
		assertEquals(4, full.size());
		for (PhotoState state : full) {
			assertEquals(1, state.getState());
		}

		// The server's date is shown in yyyy-MM-dd form and the user's details in their text
		// views.
		assertEquals("2026-12-03", text(main, R.id.tv_warn));
		assertEquals("示例超市一号店", text(main, R.id.tv_chaoshi));
		assertEquals("张三", text(main, R.id.tv_username));
		assertEquals(PHONE, text(main, R.id.tv_userphone));
		assertEquals("上海市浦东新区世纪大道1号", text(main, R.id.tv_useraddress));

		list.performItemClick(row, 1, 1);
		assertEquals(DetailActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * After the server's edit type turns to disabled and the list reloads, a row click opens
	 * nothing and the dialog title carries the refusal text.
	 */
	@Test
	public void listTurnedDisabledAsksNotToEdit() {
		MainActivity main = login();
		ListView list = main.findViewById(R.id.lv_home);
		server.setEditType("disabled");
		reload(main);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("当前时间段内不能进行KPI编辑处理",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText());
	}

	/**
	 * Each tap on the menu view toggles the left drawer; settle runs the slide to its end before
	 * each check.
	 */
	@Test
	public void menuOpensAndClosesTheDrawer() {
		MainActivity main = login();
		DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
		View left = main.findViewById(R.id.left);
		click(main, R.id.tv_apply);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(left));
		click(main, R.id.tv_apply);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(left));
	}

	/**
	 * Checks run in order: old password empty, old password wrong, new password empty, the two new
	 * ones differing; none reaches the server. After a valid change the screen closes, the server
	 * holds the new password, and the old one is refused both by the change form and at login.
	 */
	@Test
	public void passwordChangeRefusesBadInputThenChangesIt() throws Exception {
		MainActivity main = login();
		click(main, R.id.tv_userpwd);
		EditPassWordActivity edit = next(main, EditPassWordActivity.class);

		assertEquals("旧密码不能为空", changePassword(edit, "", "a", "a"));
		assertEquals("您输入的旧密码不正确", changePassword(edit, "bad", "a", "a"));
		assertEquals("新密码不能为空", changePassword(edit, PASSWORD, "", "a"));
		assertEquals("您设置的新密码不一致，请重新输入", changePassword(edit, PASSWORD, "a", "b"));
		assertEquals(PASSWORD, server.password(PHONE));

		changePassword(edit, PASSWORD, "abc123", "abc123");
		waitForToast("密码修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("abc123", server.password(PHONE));
		assertEquals("", PreferencesUtil.getString("USER_PWD"));
		// The edit screen now checks against the new password, so the old one fails while abc123
		// passes on to the empty-new check.
		assertEquals("您输入的旧密码不正确", changePassword(edit, PASSWORD, "x", "x"));
		assertEquals("新密码不能为空", changePassword(edit, "abc123", "", "x"));

		PreferencesUtil.putBoolean("IS_ALREADY_LAUNCHED", false);
		setLastLoginClick(0);
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		click(login, R.id.btn_login_getlogin);
		waitForToast("手机号或密码错误");
		type(login, R.id.et_login_pwd, "abc123");
		setLastLoginClick(0);
		click(login, R.id.btn_login_getlogin);
		next(login, MainActivity.class);
	}

	/**
	 * The about screen shows version name V1.0, and its close icon finishes it.
	 */
	@Test
	public void aboutShowsTheVersionAndCloses() {
		MainActivity main = login();
		click(main, R.id.tv_useraddress);
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("V1.0", text(about, R.id.tv_app_versionname));
		click(about, R.id.iv_cancel);
		assertTrue(about.isFinishing());
	}

	/**
	 * Declining the logout dialog changes nothing; confirming empties the user, KPI description
	 * and KPI picture tables, clears the launched flag and opens a login screen that stays open
	 * with phone and password refilled, since remember was checked.
	 */
	@Test
	public void logoutAsksThenEmptiesTheTablesAndRemembersTheFields() {
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		((CheckBox) login.findViewById(R.id.cb_login_redme)).setChecked(true);
		click(login, R.id.btn_login_getlogin);
		MainActivity main = loaded(next(login, MainActivity.class));
		Cache.dataCache = "2026-12-03";
		KPI kpi = new KPI();
		kpi.setKpi_id("1");
		new DBManager(main, new UserInfo()).addKpiDes(kpi);
		DBPicinfo pic = new DBPicinfo();
		pic.setKpi_id("1");
		pic.setPic_byte(new byte[] {1});
		db().addKpiPic(pic);

		click(main, R.id.tv_logout);
		answerDialog(false);
		assertEquals(1, db().selectUser().size());
		assertTrue(PreferencesUtil.getBoolean("IS_ALREADY_LAUNCHED", false));

		click(main, R.id.tv_logout);
		answerDialog(true);
		assertEquals(0, db().selectUser().size());
		assertEquals(0, db().selectKPIDes("1").size());
		assertEquals(0, db().selectKPIPic("1").size());
		assertFalse(PreferencesUtil.getBoolean("IS_ALREADY_LAUNCHED", false));
		LoginActivity again = next(main, LoginActivity.class);
		assertFalse(again.isFinishing());
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.et_login_phone)).getText().toString());
		assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.et_login_pwd)).getText().toString());
	}

	/**
	 * The first back press only toasts; the second deletes the stored photo, clears the launched
	 * flag and finishes both the list and the about screen above it.
	 */
	@Test
	public void twoBackPressesEmptyThePhotoFolderAndCloseEveryScreen() throws Exception {
		MainActivity main = login();
		click(main, R.id.tv_useraddress);
		AboutActivity about = next(main, AboutActivity.class);
		File photo = new File(Constants.TAKE_PHOTOS_STORED_PATH, "IMG_1.png");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(photo.exists());
		assertFalse(PreferencesUtil.getBoolean("IS_ALREADY_LAUNCHED", true));
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
	}

	/**
	 * Fills the old and both new password fields, submits, and returns what toast() reads
	 * afterwards.
	 */
	private String changePassword(EditPassWordActivity edit, String old, String new0, String new1) {
		type(edit, R.id.et_oldpwd, old);
		type(edit, R.id.et_newpwd, new0);
		type(edit, R.id.et_newpwd1, new1);
		click(edit, R.id.btn_sure);
		return toast();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sixty 16 ms frames, about one second of main looper time, with a drawer scroll step each
	 * frame so the slide animation can finish.
	 */
	private static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
