/*
 * Drives the app's photo flows through AppHarness, against a fresh KpiServer each time. Each test
 * logs in, opens the main list or a KPI's detail screen and taps photo grid cells. It then answers
 * the camera intent, launches the preview the app started with its parcelled intent, and hands
 * that preview's result back to the caller. Three stores carry state between screens and are
 * checked after each flow: MainApplication's shared PhotoState list, the server's stored pictures
 * and descriptions, and the DBManager rows saved for later. A camera tap needs a GPS fix first, so
 * most tests call fix before tapping.
 */
package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.menuishopdisplay.activity.DeletePhotosActivity;
import com.quarero.menuishopdisplay.activity.DetailActivity;
import com.quarero.menuishopdisplay.activity.EditDetailPhotoActivity;
import com.quarero.menuishopdisplay.activity.EditPhotoActivity;
import com.quarero.menuishopdisplay.activity.MainActivity;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.main.MainApplication;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.DisplayItemInfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.PhotoState;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.quarero.menuishopdisplay.util.PreferencesUtil;

import kpiserver.KpiServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** View, take, describe, submit, save for later and delete a KPI's photos. */
public class PhotoJobsTest extends AppHarness {

	/**
	 * These are the fix handed to the app; assertions compare stored and shown values with
	 * String.valueOf of these doubles.
	 */
	private static final double LAT = 31.2304, LNG = 121.4737;

	private static DetailActivity openDetail(MainActivity main, int row) {
		ListView list = main.findViewById(R.id.lv_home);
		// performItemClick needs a row view, so the adapter builds one, and the row index is also
		// passed as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(main, DetailActivity.class);
	}

	/** Takes a photo from the detail screen's plus tile, through the camera and the preview. */
	private static String addPhoto(DetailActivity detail, boolean retake) throws Exception {
		GridView grid = detail.findViewById(R.id.gridview_detail);
		// The plus tile is always the grid's last cell, so count - 1 reaches it however many
		// photos are already in.
		tapCell(grid, grid.getAdapter().getCount() - 1);
		String path = answerCamera(detail);
		// After the camera result, the detail screen starts its preview for a result, and the
		// preview is launched from the parcelled intent so its extras arrive as on a phone.
		ShadowActivity.IntentForResult preview = shadowOf(detail).getNextStartedActivityForResult();
		EditDetailPhotoActivity screen = launch(EditDetailPhotoActivity.class, parcelled(preview.intent));
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_show)).getDrawable());
		if (retake) {
			click(screen, R.id.tv_again);
			new File(path).delete();
			path = answerCamera(screen);
		}
		click(screen, R.id.tv_apply);
		assertTrue(screen.isFinishing());
		// The finished preview's result is not delivered to its caller here on its own, so its
		// code and intent are passed back by hand; the grid counts asserted after addPhoto depend
		// on this.
		shadowOf(detail).receiveResult(preview.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
		return path;
	}

	/**
	 * The detail photos are read from the application singleton, so they stay reachable after
	 * screens change.
	 */
	private static List<PhotoState> detailPhotos() {
		return MainApplication.getInstance().getmListPhotoStates();
	}

	@Test
	public void serverPhotoOpensThePagerAtItAndATapClosesIt() {
		// Row 1 of the list is KPI 2, and its grid shows server pictures before its plus tile, so
		// cell 1 here is the second picture and the pager must open at index 1.
		server.addPicture("2", new byte[] {1});
		server.addPicture("2", new byte[] {2});
		MainActivity main = login();
		tapCell(rowGrid(main.findViewById(R.id.lv_home), 1, R.id.gd_images), 1);
		EditPhotoActivity show = next(main, EditPhotoActivity.class);

		ViewPager pager = show.findViewById(R.id.photoViewpage);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void plusTileTakesAPhotoPreviewsRetakesAndOpensTheDetail() throws Exception {
		MainActivity main = login();
		fix(LAT, LNG);
		// Row 0 has no pictures, so cell 0 is its plus tile and opens the camera.
		tapCell(rowGrid(main.findViewById(R.id.lv_home), 0, R.id.gd_images), 0);
		String first = answerCamera(main);
		// The photo name holds an 8-digit date and a 6-digit time, and answerCamera waits into the
		// next second so a retake never reuses the name.
		assertTrue(first, first.matches(".*/MenuiStore/IMG_\\d{8}_\\d{6}\\.png"));

		EditPhotoActivity preview = next(main, EditPhotoActivity.class);
		assertNotNull(((ImageView) preview.findViewById(R.id.iv_show)).getDrawable());
		click(preview, R.id.tv_again);
		new File(first).delete();
		String second = answerCamera(preview);
		click(preview, R.id.tv_apply);

		// Applying the preview from the list starts the detail screen and finishes the preview.
		DetailActivity detail = next(preview, DetailActivity.class);
		assertTrue(preview.isFinishing());
		PhotoState photo = detailPhotos().get(0);
		assertEquals(second, photo.getLocalPath());
		assertEquals(String.valueOf(LAT), photo.getPicLat());
		assertEquals(String.valueOf(LNG), photo.getPicLng());
		// The second entry is the plus tile, which the shared list keeps beside the photos.
		assertEquals(2, detailPhotos().size());
		// The location line shows longitude first, then latitude.
		assertEquals(LNG + ", " + LAT, ((TextView) detail.findViewById(R.id.tv_locationinfo)).getText());
	}

	@Test
	public void captureSurvivesTheListScreenRecreatedWhileTheCameraIsOpen() throws Exception {
		MainActivity main = login();
		fix(LAT, LNG);
		tapCell(rowGrid(main.findViewById(R.id.lv_home), 1, R.id.gd_images), 0);
		// Row 1 has no server picture in this test, so cell 0 was its plus tile and the camera
		// request is pending on main.
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		String path = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Files.copy(Paths.get("src/main/res/drawable/icon_photo_default2.png"), Paths.get(path),
				StandardCopyOption.REPLACE_EXISTING);
		// State is saved while the camera is open and a new MainActivity is built from it, so the
		// capture's path and KPI must survive through the bundle alone.
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent())
				.create(state).start().restoreInstanceState(state).postCreate(state);
		// The camera result arrives before resume, as it does for an activity recreated on return
		// from the camera.
		shadowOf(again.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		again.resume();

		EditPhotoActivity preview = next(again.get(), EditPhotoActivity.class);
		// The preview still gets the pending photo path and the KPI 2 item of the row tapped
		// before the list screen was recreated.
		assertEquals(path, preview.getIntent().getStringExtra("TAKEPHOTO_RESULT_PATH"));
		assertEquals("2", ((DisplayItemInfo) preview.getIntent().getSerializableExtra("DISPLAY_ITEM_INFO")).getKpiId());
	}

	@Test
	public void cameraIsRefusedWithoutNetworkFixOrRoomAndApplyWhenNotEditable() throws Exception {
		server.addPicture("2", new byte[] {1});
		MainActivity main = login();
		ListView list = main.findViewById(R.id.lv_home);
		tapCell(rowGrid(list, 1, R.id.gd_images), 1);
		// With one server picture, cell 1 is row 1's plus tile; before any fix the tap is refused
		// with the location-failure toast.
		assertEquals("定位失败，暂时不能拍照，请重试", toast());

		// A fix at 0, 0 is refused the same way as no fix at all.
		fix(0, 0);
		tapCell(rowGrid(list, 1, R.id.gd_images), 1);
		assertEquals("定位失败，暂时不能拍照，请重试", toast());

		fix(LAT, LNG);
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		// A null active network reads as no connection, and the old one is put back so the later
		// server calls still go through.
		shadowOf(net).setActiveNetworkInfo(null);
		tapCell(rowGrid(list, 1, R.id.gd_images), 1);
		assertEquals("当前无网络连接，请连接网络之后再进行使用", toast());
		shadowOf(net).setActiveNetworkInfo(connected);

		// one server photo and its plus tile leave room for two saved ones, not three
		DBManager db = new DBManager(main, new UserInfo());
		for (int i = 0; i < 3; i++) {
			DBPicinfo saved = new DBPicinfo();
			saved.setKpi_id("2");
			saved.setPic_byte(new byte[] {1});
			db.addKpiPic(saved);
		}
		tapCell(rowGrid(list, 1, R.id.gd_images), 1);
		assertEquals("图片数量已达上限", toast());
		// Dropping one saved row leaves two, so the next tap reaches the camera.
		db.deleteKPIPic_id(db.selectKPIPic("2").get(0).get_id());
		// a cancelled camera leaves the list reloading on return
		tapCell(rowGrid(list, 1, R.id.gd_images), 1);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// The edit type is changed before the reload so the refreshed list carries it, and
		// applying the next preview then shows the not-editable dialog title.
		server.setEditType("disabled");
		reload(main);
		tapCell(rowGrid(list, 1, R.id.gd_images), 1);
		answerCamera(main);
		EditPhotoActivity preview = next(main, EditPhotoActivity.class);
		click(preview, R.id.tv_apply);
		assertEquals("当前时间段内不能进行KPI编辑处理",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText());
	}

	@Test
	public void detailCutsLongTextRefusesEmojiAndCancels() {
		MainActivity main = login();
		DetailActivity detail = openDetail(main, 1);
		// Row 1 is KPI 2, whose title and stored description come from the server's data.
		assertEquals("KPI 2. 纯甄12箱位于货架1、2层", ((TextView) detail.findViewById(R.id.tv_info)).getText());
		EditText info = detail.findViewById(R.id.et_info);
		assertEquals("实际纯甄3箱", info.getText().toString());

		// The text is 53 characters; the field keeps the first 50 and toasts the limit.
		info.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		assertEquals(50, info.length());
		assertEquals("您输入的内容不能超过50个字符", toast());

		// Counting create-edit requests before and after shows the emoji check stops the submit
		// before any request.
		int before = server.requests("/kpi/create-edit/");
		// The escape is one emoji written as a surrogate pair, which submit strips from the field,
		// leaving the rest.
		info.setText("实际\uD83D\uDE006箱");
		click(detail, R.id.tv_submit);
		assertEquals("上传的字符不能包含Emoji表情符号", toast());
		assertEquals("实际6箱", info.getText().toString());
		assertEquals(before, server.requests("/kpi/create-edit/"));

		// Forty-nine characters plus a two-char surrogate pair make 51, and the cut leaves exactly
		// the 49, so the pair is dropped whole rather than split.
		String fortyNine = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九";
		info.setText(fortyNine + "\uD83D\uDE00");
		assertEquals(fortyNine, info.getText().toString());
		assertEquals("您输入的内容不能超过50个字符", toast());

		// Cancel asks for confirmation, and the screen finishes only once later(1000) runs the
		// clock past its delayed close.
		click(detail, R.id.tv_cancel);
		answerDialog(true);
		later(1000);
		assertTrue(detail.isFinishing());

		DetailActivity again = openDetail(main, 1);
		((EditText) again.findViewById(R.id.et_info)).setText("\uD842\uDFB7野家门口3箱");
		// This surrogate pair passes the emoji check and reaches the server unchanged, and with no
		// photos the submit ends with the nothing-to-upload toast.
		click(again, R.id.tv_submit);
		waitForToast("暂时还没有图片要上传");
		assertEquals("\uD842\uDFB7野家门口3箱", server.description("2"));
	}

	@Test
	public void detailAddsPhotosWithTheirLocationUntilFour() throws Exception {
		MainActivity main = login();
		DetailActivity detail = openDetail(main, 0);
		fix(LAT, LNG);
		GridView grid = detail.findViewById(R.id.gridview_detail);
		// A fresh detail grid holds only the plus tile.
		assertEquals(1, grid.getAdapter().getCount());

		String path = addPhoto(detail, true);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(path, detailPhotos().get(0).getLocalPath());
		assertEquals(String.valueOf(LAT), detailPhotos().get(0).getPicLat());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_lastlocation).getVisibility());
		assertEquals(LNG + ", " + LAT, ((TextView) detail.findViewById(R.id.tv_locationinfo)).getText());
		// a photo cell the grid recycles for the plus tile keeps no picture
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView holder = cell.findViewById(R.id.iv_holder);
		assertNotNull(holder.getDrawable());
		// Handing the photo cell back as convertView for position 1, the plus tile, must clear
		// iv_holder, or the reused cell would keep the old picture.
		grid.getAdapter().getView(1, cell, grid);
		assertNull(holder.getDrawable());

		for (int i = 0; i < 3; i++) {
			addPhoto(detail, false);
		}
		// Four photos fill every place, so no plus tile is left and every entry has state 1.
		assertEquals(4, grid.getAdapter().getCount());
		for (PhotoState state : detailPhotos()) {
			assertEquals(1, state.getState());
		}
	}

	@Test
	public void submitSendsTheDescriptionThenEachPhoto() throws Exception {
		MainActivity main = login();
		DetailActivity detail = openDetail(main, 0);
		fix(LAT, LNG);
		String first = addPhoto(detail, false);
		String second = addPhoto(detail, false);
		((EditText) detail.findViewById(R.id.et_info)).setText("实际8品");
		click(detail, R.id.tv_submit);
		// The success toast waits for the description and both photos to be sent.
		waitForToast("所有图片已经上传完毕");

		assertEquals("实际8品", server.description("1"));
		List<KpiServer.Picture> pictures = server.pictures("1");
		assertEquals(2, pictures.size());
		assertEquals(String.valueOf(LAT), pictures.get(0).lat);
		assertEquals(String.valueOf(LNG), pictures.get(1).lng);
		// Uploaded photos are deleted from storage once sent.
		assertFalse(new File(first).exists());
		assertFalse(new File(second).exists());
		later(1000);
		assertTrue(detail.isFinishing());

		// Resuming reloads the list, and row 0's grid then holds the two uploaded photos plus its
		// plus tile, hence 3.
		resume(main);
		ListView list = main.findViewById(R.id.lv_home);
		waitFor("the uploaded photos in the list",
				() -> rowGrid(list, 0, R.id.gd_images).getAdapter().getCount() == 3);

		// With no new photos, submit still ends with the nothing-to-upload toast and closes the
		// screen.
		DetailActivity again = openDetail(main, 1);
		click(again, R.id.tv_submit);
		waitForToast("暂时还没有图片要上传");
		later(1000);
		assertTrue(again.isFinishing());
	}

	@Test
	public void failedPhotoUploadKeepsTheRestForAResubmit() throws Exception {
		MainActivity main = login();
		DetailActivity detail = openDetail(main, 0);
		fix(LAT, LNG);
		String first = addPhoto(detail, false);
		String second = addPhoto(detail, false);
		// a description the server refuses ends the submit with its toast
		String token = PreferencesUtil.getString("USER_TOKEN");
		// An unknown token makes the server refuse the description, so no picture is sent and the
		// progress dialog must be closed again.
		PreferencesUtil.putString("USER_TOKEN", "expired");
		click(detail, R.id.tv_submit);
		waitForToast("上传描述失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, server.pictures("1").size());
		PreferencesUtil.putString("USER_TOKEN", token);

		click(detail, R.id.tv_submit);
		waitFor("the first photo", () -> server.pictures("1").size() == 1);
		// Stopping the server once the first picture lands makes the second upload fail partway
		// through the run.
		server.stop();
		waitForToast("上传图片发生失败,点击提交按钮重新提交");

		assertFalse(detail.isFinishing());
		// The sent photo's file is gone and its entry's local flag is 1, while the unsent one
		// keeps its file with flag 0 for the resubmit.
		assertFalse(new File(first).exists());
		assertTrue(new File(second).exists());
		assertEquals(1, detailPhotos().get(0).getLocalPic());
		assertEquals(0, detailPhotos().get(1).getLocalPic());
	}

	@Test
	public void saveForLaterStoresTheDescriptionAndCompressedPhotos() throws Exception {
		// Today is pinned so the saved row's date is known.
		server.setToday(LocalDate.of(2026, 12, 3));
		MainActivity main = login();
		DetailActivity detail = openDetail(main, 0);
		click(detail, R.id.tv_submit_later);
		// Saving for later with no photos is refused with the nothing-to-cache toast.
		assertEquals("暂时还没有图片要缓存", toast());

		fix(LAT, LNG);
		addPhoto(detail, false);
		addPhoto(detail, false);
		((EditText) detail.findViewById(R.id.et_info)).setText("稍后提交");
		click(detail, R.id.tv_submit_later);
		waitForToast("本地保存成功");
		assertTrue(detail.isFinishing());

		UserInfo user = new UserInfo();
		user.setToken(PreferencesUtil.getString("USER_TOKEN"));
		// Saved descriptions are looked up by user token, so the DBManager gets the token the
		// login stored.
		DBManager db = new DBManager(main, user);
		List<KPI> saved = db.selectKPIDes_user(user.getToken());
		assertEquals(1, saved.size());
		assertEquals("稍后提交", saved.get(0).getDescription());
		assertEquals("2026-12-03", saved.get(0).getDate());
		ArrayList<DBPicinfo> pictures = db.selectKPIPic("1");
		assertEquals(2, pictures.size());
		assertEquals(String.valueOf(LAT), pictures.get(0).getLat());
		// Photos are stored as bytes in the database, and a non-empty array shows the compressed
		// image was written.
		assertTrue(pictures.get(0).getPic_byte().length > 0);

		// a second save of the same KPI updates its description row
		DetailActivity again = openDetail(main, 0);
		fix(LAT, LNG);
		addPhoto(again, false);
		addPhoto(again, false);
		// two new photos, the plus tile and the two saved ones are over the four places
		GridView grid = again.findViewById(R.id.gridview_detail);
		tapCell(grid, grid.getAdapter().getCount() - 1);
		assertEquals("图片数量已达上限", toast());
		((EditText) again.findViewById(R.id.et_info)).setText("再次保存");
		// The reset keeps waitForToast from matching the success toast left by the first save.
		ShadowToast.reset();
		click(again, R.id.tv_submit_later);
		waitForToast("本地保存成功");
		// A lookup by KPI id finds one row, so the second save updated it rather than adding
		// another.
		saved = db.selectKPIDes("1");
		assertEquals(1, saved.size());
		assertEquals("再次保存", saved.get(0).getDescription());
	}

	@Test
	public void deletingPhotosRemovesLocalAndServerOnesAndRestoresThePlusTile() throws Exception {
		server.addPicture("2", new byte[] {1});
		MainActivity main = login();
		DetailActivity detail = openDetail(main, 1);
		fix(LAT, LNG);
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			paths.add(addPhoto(detail, false));
		}
		GridView grid = detail.findViewById(R.id.gridview_detail);
		// One server picture and three local photos fill the four places, leaving no plus tile.
		assertEquals(4, grid.getAdapter().getCount());

		tapCell(grid, 3);
		DeletePhotosActivity delete = next(detail, DeletePhotosActivity.class);
		TextView indicator = delete.findViewById(R.id.tv_indicator);
		// Cell 3 is the last local photo, and the delete screen opens at it, hence 4/4.
		assertEquals("4/4", indicator.getText());
		click(delete, R.id.iv_delete);
		answerDialog(true);
		// Deleting a local photo removes its file at once, and the indicator recounts to 3/3.
		assertFalse(new File(paths.get(2)).exists());
		assertEquals("3/3", indicator.getText());

		((ViewPager) delete.findViewById(R.id.photoViewpage)).setCurrentItem(0);
		assertEquals("1/3", indicator.getText());
		click(delete, R.id.iv_delete);
		answerDialog(true);
		// Page 0 is the server picture, whose deletion finishes asynchronously, so both the
		// server's list and the indicator are waited for.
		waitFor("the server photo deleted", () -> server.pictures("2").isEmpty());
		waitFor("the indicator", () -> "1/2".contentEquals(indicator.getText()));

		click(delete, R.id.iv_goback);
		assertTrue(delete.isFinishing());
		resume(detail);
		assertEquals(3, grid.getAdapter().getCount());
		// Back on the detail screen, two photos remain and the plus tile returns as the third cell
		// with state 0.
		assertEquals(0, detailPhotos().get(2).getState());
	}
}
