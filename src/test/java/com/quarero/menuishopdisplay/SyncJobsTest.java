/*
 * Drives the sync screen end to end: each test logs in, stores KPI descriptions and photos
 * straight into the local database for a chosen day, opens the sync screen from the main screen,
 * then taps rows, selection dots, delete icons and the upload button. Assertions check the list
 * adapter, the database left behind and what the server field recorded. The `main` field holds the
 * logged-in main screen that openSync starts from, so login must run before openSync. Uploads and
 * reloads finish asynchronously, so results are awaited through waitFor and waitForToast rather
 * than read at once.
 */
package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.menuishopdisplay.activity.DeleteDBPhotosActivity;
import com.quarero.menuishopdisplay.activity.MainActivity;
import com.quarero.menuishopdisplay.activity.SyncActivity;
import com.quarero.menuishopdisplay.constant.Cache;
import com.quarero.menuishopdisplay.db.DBManager;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.quarero.menuishopdisplay.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

/** The sync of saved KPIs and their saved photos. */
public class SyncJobsTest extends AppHarness {

	private MainActivity main;

	/**
	 * A new DBManager is built for the token stored under USER_TOKEN at call time, so every check
	 * reads the rows of the user who is logged in then.
	 */
	private DBManager db() {
		UserInfo user = new UserInfo();
		user.setToken(PreferencesUtil.getString("USER_TOKEN"));
		return new DBManager(RuntimeEnvironment.getApplication(), user);
	}

	/** A KPI saved for later on the given day, as the detail screen saves it. */
	private void saved(String kpiId, String description, String date, int pictures) throws Exception {
		// The given day goes into Cache.dataCache before the KPI is stored, and it stays set after
		// this returns until the next call overwrites it.
		Cache.dataCache = date;
		KPI kpi = new KPI();
		kpi.setKpi_id(kpiId);
		kpi.setName("KPI " + kpiId);
		kpi.setDescription(description);
		db().addKpiDes(kpi);
		// Each picture is stored as its own row with the same fixed coordinates; with pictures at
		// 0 only the description is stored.
		for (int i = 0; i < pictures; i++) {
			DBPicinfo picture = new DBPicinfo();
			picture.setKpi_id(kpiId);
			picture.setLat("31.23");
			picture.setLng("121.47");
			// The path is relative to the working directory, so the tests must run from the module
			// root.
			picture.setPic_byte(Files.readAllBytes(Paths.get("src/main/res/drawable/icon_photo_default2.png")));
			db().addKpiPic(picture);
		}
	}

	/**
	 * The sync screen loads its list asynchronously, so the wait for a non-null adapter ensures
	 * the saved KPIs are read before any row is touched.
	 */
	private SyncActivity openSync() {
		click(main, R.id.tv_chaoshi);
		SyncActivity sync = next(main, SyncActivity.class);
		ListView list = sync.findViewById(R.id.lv_sync);
		waitFor("the saved KPIs", () -> list.getAdapter() != null);
		return sync;
	}

	/**
	 * No recycled view is passed, so each call yields a new row view bound to the item at that
	 * position, and clicks on it act on that item.
	 */
	private static View row(SyncActivity sync, int row) {
		ListView list = sync.findViewById(R.id.lv_sync);
		return list.getAdapter().getView(row, null, list);
	}

	private static void upload(SyncActivity sync) throws InterruptedException {
		Thread.sleep(500); // the upload button ignores a second tap within half a second
		click(sync, R.id.tv_sync_sure);
	}

	/**
	 * The server's today is fixed; the KPIs saved one and two days before it stay listed, while
	 * the one from a week back, in the previous month, is purged when the screen opens.
	 */
	@Test
	public void syncPurgesOldKpisAndUploadsTheSelectedOnes() throws Exception {
		server.setToday(LocalDate.of(2026, 12, 5));
		main = login();
		saved("1", "实际8品", "2026-12-03", 2);
		saved("2", "实际5箱", "2026-12-04", 0);
		saved("3", "上月", "2026-11-28", 1);
		SyncActivity sync = openSync();

		ListView list = sync.findViewById(R.id.lv_sync);
		// Two rows, KPIs 1 and 2; KPI 3 is gone from the list and its description and photo are
		// gone from the database.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, sync.findViewById(R.id.ll_sync).getVisibility());
		assertEquals(0, db().selectKPIDes("3").size());
		assertEquals(0, db().selectKPIPic("3").size());
		// Row 0 is KPI 1, and its grid holds its two photos.
		assertEquals("实际8品", ((TextView) row(sync, 0).findViewById(R.id.tv_detail)).getText());
		assertEquals(2, rowGrid(list, 0, R.id.gd_images_sync).getAdapter().getCount());

		// With nothing selected, upload only shows a toast and sends nothing.
		upload(sync);
		assertEquals("没有数据上传", toast());

		// Row 0's view is then rebound to row 1, to check that binding resets the dot of an
		// unselected KPI instead of keeping the selected look.
		View recycled = row(sync, 0);
		recycled.findViewById(R.id.iv_dot_sync).performClick();
		assertTrue(((KPI) list.getAdapter().getItem(0)).isSelect());
		// the row view the list recycles for the unselected KPI shows its dot unselected
		list.getAdapter().getView(1, recycled, list);
		assertEquals(R.drawable.unselect,
				shadowOf(recycled.findViewById(R.id.iv_dot_sync).getBackground()).getCreatedFromResId());
		// A second tap deselects; then both rows are selected for the real upload.
		row(sync, 0).findViewById(R.id.iv_dot_sync).performClick();
		assertFalse(((KPI) list.getAdapter().getItem(0)).isSelect());
		row(sync, 0).findViewById(R.id.iv_dot_sync).performClick();
		row(sync, 1).findViewById(R.id.iv_dot_sync).performClick();
		upload(sync);
		waitForToast("上传完成");

		assertEquals("实际8品", server.description("1"));
		assertEquals(2, server.pictures("1").size());
		assertEquals("31.23", server.pictures("1").get(0).lat);
		assertEquals("实际5箱", server.description("2"));
		// After success nothing is left stored for this user, including KPI 1's photos.
		assertEquals(0, db().selectKPIDes_user(PreferencesUtil.getString("USER_TOKEN")).size());
		assertEquals(0, db().selectKPIPic("1").size());
		// The screen finishes itself only after a delay, so the clock is moved on a second first.
		later(1000);
		assertTrue(sync.isFinishing());
	}

	@Test
	public void deleteIconAsksThenRemovesTheKpiWithItsPhotos() throws Exception {
		main = login();
		Cache.dataCache = "";
		saved("1", "a", LocalDate.now().toString(), 1);
		saved("2", "b", LocalDate.now().toString(), 2);
		SyncActivity sync = openSync();
		// Declining the confirmation keeps KPI 2; accepting it deletes KPI 2 and its two photos,
		// leaves KPI 1's photo, and the list reloads to one row.
		row(sync, 1).findViewById(R.id.iv_delete_all).performClick();
		answerDialog(false);
		assertEquals(1, db().selectKPIDes("2").size());

		row(sync, 1).findViewById(R.id.iv_delete_all).performClick();
		answerDialog(true);
		ListView list = sync.findViewById(R.id.lv_sync);
		waitFor("the reloaded list", () -> list.getAdapter().getCount() == 1);
		assertEquals(0, db().selectKPIDes("2").size());
		assertEquals(0, db().selectKPIPic("2").size());
		assertEquals(1, db().selectKPIPic("1").size());
	}

	/**
	 * With both KPIs selected and KPI 2 refused by the server, the chain stops after KPI 1 and its
	 * photo are sent, and the list reloads with only KPI 2.
	 */
	@Test
	public void failureMidChainReloadsAndTheResubmitSendsWhatIsLeft() throws Exception {
		main = login();
		saved("1", "a", LocalDate.now().toString(), 1);
		saved("2", "b", LocalDate.now().toString(), 1);
		SyncActivity sync = openSync();
		ListView list = sync.findViewById(R.id.lv_sync);
		row(sync, 0).findViewById(R.id.iv_dot_sync).performClick();
		row(sync, 1).findViewById(R.id.iv_dot_sync).performClick();
		server.setUnavailableKpi("2");
		upload(sync);
		waitForToast("上传数据失败");
		waitFor("the list of what is left", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.pictures("1").size());
		assertEquals("2", ((KPI) list.getAdapter().getItem(0)).getKpi_id());

		// Once the server accepts again, the resubmit sends KPI 2 alone; KPI 1's photo count on
		// the server staying at one shows nothing was sent twice.
		server.setUnavailableKpi(null);
		// Cleared so the toast awaited next can only come from this second upload.
		ShadowToast.reset();
		row(sync, 0).findViewById(R.id.iv_dot_sync).performClick();
		upload(sync);
		waitForToast("上传完成");
		assertEquals("b", server.description("2"));
		assertEquals(1, server.pictures("2").size());
		assertEquals(1, server.pictures("1").size());
	}

	/**
	 * The server refuses KPI 9's description; the failure toast ends the upload, the progress
	 * dialog is closed, the KPI stays stored and the screen stays open.
	 */
	@Test
	public void descriptionTheServerRefusesEndsTheUploadWithItsToast() throws Exception {
		main = login();
		saved("9", "a", LocalDate.now().toString(), 0);
		SyncActivity sync = openSync();
		row(sync, 0).findViewById(R.id.iv_dot_sync).performClick();
		upload(sync);
		waitForToast("上传数据失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, db().selectKPIDes("9").size());
		assertFalse(sync.isFinishing());
	}

	@Test
	public void savedPhotoOpensAtItAndDeletingTheLastRemovesTheKpi() throws Exception {
		main = login();
		saved("1", "a", LocalDate.now().toString(), 3);
		SyncActivity sync = openSync();
		// Tapping the second of three cells opens the photo screen at index 1, which shows as 2/3.
		tapCell(rowGrid(sync.findViewById(R.id.lv_sync), 0, R.id.gd_images_sync), 1);
		DeleteDBPhotosActivity photos = next(sync, DeleteDBPhotosActivity.class);
		TextView indicator = photos.findViewById(R.id.tv_indicator);
		assertEquals("2/3", indicator.getText());
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.photoViewpage)).getCurrentItem());

		click(photos, R.id.iv_delete);
		answerDialog(false);
		assertEquals(3, db().selectKPIPic("1").size());
		// Each accepted delete removes one photo, leaving 2, 1 and 0; removing the last also
		// removes the KPI and closes the photo screen.
		for (int left = 2; left >= 0; left--) {
			click(photos, R.id.iv_delete);
			answerDialog(true);
			assertEquals(left, db().selectKPIPic("1").size());
		}
		assertEquals(0, db().selectKPIDes("1").size());
		assertTrue(photos.isFinishing());

		// Resuming the sync screen reloads the now empty list and shows its empty-list toast.
		ShadowToast.reset();
		resume(sync);
		waitForToast("没有同步数据");
		assertEquals(0, ((ListView) sync.findViewById(R.id.lv_sync)).getAdapter().getCount());
	}
}
