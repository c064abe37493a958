/*
 * Tests the in-app upgrade check that login triggers, and the following of location fixes. offer
 * signs a real package with a generated keystore through the JDK's keytool and jarsigner, has the
 * server offer it as version 1.1, and tells Robolectric's package manager both the installed app's
 * signers and what the downloaded file parses to. The upgrade tests then follow either the
 * download dialog straight to the installer intent or, when the server's page has no direct
 * package link, an alert that opens a WebView download page. The last test feeds fixes and checks
 * that they are stored and reach the showing screen until it is destroyed.
 */
package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quarero.menuishopdisplay.activity.DownloadApkActivity;
import com.quarero.menuishopdisplay.activity.MainActivity;
import com.quarero.menuishopdisplay.customview.DownloadApkDialog;
import com.quarero.menuishopdisplay.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-app upgrade, both ways, and following the location. */
public class UpgradeAndLocationJobsTest extends AppHarness {

	/**
	 * Keystores and signed packages live here between runs; a keystore is generated only when its
	 * file is absent, so a key name always means the same key.
	 */
	private static final Path KEYS = Paths.get("target/keys");
	/**
	 * The MIME type every installer intent must carry.
	 */
	private static final String INSTALLER = "application/vnd.android.package-archive";

	/**
	 * Arguments are turned into strings so paths can be passed as they are; standard error is
	 * merged into the output, and a non-zero exit fails the test with that output as the message.
	 */
	private static String run(Object... command) throws Exception {
		String[] args = new String[command.length];
		for (int i = 0; i < command.length; i++) {
			args[i] = String.valueOf(command[i]);
		}
		Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a process that writes a lot cannot
		// stall on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	/** The app's own package, as aapt built it, signed with the named key. */
	private static Path signedPackage(String key) throws Exception {
		Files.createDirectories(KEYS);
		Path store = KEYS.resolve(key + ".jks");
		String bin = System.getProperty("java.home") + "/bin/";
		if (!Files.exists(store)) {
			run(bin + "keytool", "-genkeypair", "-keystore", store, "-storepass", "password", "-keypass",
					"password", "-alias", key, "-keyalg", "RSA", "-dname", "CN=" + key, "-validity", "3650");
		}
		Path apk = KEYS.resolve(key + ".apk");
		// Each call copies the resources.ap_ that aapt built afresh, so jarsigner always signs a
		// new copy rather than the previous output.
		Files.copy(Paths.get("target/resources.ap_"), apk, StandardCopyOption.REPLACE_EXISTING);
		run(bin + "jarsigner", "-keystore", store, "-storepass", "password", apk, key);
		return apk;
	}

	/** What the phone's package parser reads of a package: its name and its signers. */
	private static PackageInfo parse(Path apk) throws Exception {
		PackageInfo info = new PackageInfo();
		// The package name comes from aapt's badging dump, so aapt must be on the path.
		Matcher name = Pattern.compile("package: name='([^']+)'").matcher(run("aapt", "dump", "badging", apk));
		assertTrue(name.find());
		info.packageName = name.group(1);
		// A verifying JarFile only knows an entry's certificates after the entry has been read to
		// its end, which is why the manifest is read fully before getCertificates, which gives
		// null otherwise.
		try (JarFile jar = new JarFile(apk.toFile(), true)) {
			JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
			try (InputStream in = jar.getInputStream(manifest)) {
				in.readAllBytes();
			}
			// Each signer certificate becomes one Signature of its encoded bytes, so packages
			// signed with the same key compare equal.
			Certificate[] signers = manifest.getCertificates();
			info.signatures = new Signature[signers.length];
			for (int i = 0; i < signers.length; i++) {
				info.signatures[i] = new Signature(signers[i].getEncoded());
			}
		}
		return info;
	}

	/**
	 * The phone for the upgrade: storage mounted, the installed app signed with the "app" key, and
	 * its package parser (which Robolectric lacks) told what it reads in the offered package.
	 */
	private Path offer(String key, String fileName, boolean direct) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The installed app always carries the "app" key's signers, so offering a package signed
		// with "other" gives one whose signers differ from it.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				parse(signedPackage("app")).signatures;
		Path apk = signedPackage(key);
		server.offerVersion("2", "1.1", Files.readAllBytes(apk), fileName, direct);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The parse result is registered for fileName under external storage, the path the
		// download is expected to land at, so reading that file returns the offered package's name
		// and signers.
		shadowOf(pm).setPackageArchiveInfo(
				new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath(), parse(apk));
		return apk;
	}

	/**
	 * Polls until the newest dialog is a showing download dialog; any other dialog being the
	 * latest keeps it waiting.
	 */
	private static DownloadApkDialog upgradeDialog() {
		waitFor("the download dialog", () -> ShadowDialog.getLatestDialog() instanceof DownloadApkDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (DownloadApkDialog) ShadowDialog.getLatestDialog();
	}

	private static AlertDialog upgradeAlert() {
		waitFor("the upgrade alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The array lets the lambda keep the intent it polled, because getNextStartedActivity hands
	 * each started intent out once.
	 */
	private static Intent installer(android.app.Activity screen) {
		Intent[] started = new Intent[1];
		waitFor("the installer", () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals(INSTALLER, started[0].getType());
		return started[0];
	}

	/** Waits for the download thread, including its pause before the install. */
	private static void downloadDone(Dialog dialog) throws InterruptedException {
		// After the dialog closes the app pauses before installing; two seconds of real time and
		// then idling run whatever it posted, so a missing installer intent afterwards means none
		// was started.
		waitFor("the download", () -> !dialog.isShowing());
		Thread.sleep(2000);
		idle();
	}

	/**
	 * The same key signs the installed and the offered package, so accepting the dialog leads to
	 * the installer, with a file whose bytes equal the offered package.
	 */
	@Test
	public void newerVersionDownloadsWithProgressAndGoesToTheInstaller() throws Exception {
		Path apk = offer("app", "app.apk", true);
		MainActivity main = login();
		DownloadApkDialog dialog = upgradeDialog();
		answerDialog(true);
		Intent install = installer(main);

		byte[] downloaded = Files.readAllBytes(Paths.get(install.getData().getPath()));
		assertArrayEquals(Files.readAllBytes(apk), downloaded);
		ProgressBar progress = dialog.findViewById(R.id.pb_dialog);
		// The bar's maximum and progress both equal the package length, so the download was
		// reported through to the end.
		assertEquals(downloaded.length, progress.getMax());
		assertEquals(downloaded.length, progress.getProgress());
		// The default of true means only a stored false passes.
		assertFalse(PreferencesUtil.getBoolean("IS_NEED_UPGRADE_NOW", true));
	}

	@Test
	public void packageSignedOtherwiseOrUnreachableIsNotInstalled() throws Exception {
		// The offered package is signed with the other key, so the download finishes but no
		// installer is started.
		offer("other", "app.apk", true);
		MainActivity main = login();
		DownloadApkDialog dialog = upgradeDialog();
		answerDialog(true);
		downloadDone(dialog);
		assertNull(shadowOf(main).getNextStartedActivity());

		// With the server stopped, a retry from the same dialog ends without an installer, and the
		// server counted only the first download request.
		server.stop();
		dialog.show();
		answerDialog(true);
		waitFor("the dialog closed", () -> !dialog.isShowing());
		Thread.sleep(500);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(1, server.requests("/download/app.apk"));
	}

	@Test
	public void promptOnlyForANewerVersionNotDeclined() throws Exception {
		MainActivity main = login();
		// With nothing offered, the download page is read once and no dialog appears.
		waitFor("the download page read", () -> server.requests("/download/") == 1);
		Thread.sleep(500);
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		offer("app", "app.apk", true);
		reload(main);
		DownloadApkDialog dialog = upgradeDialog();
		// Declining clears the upgrade flag; on the next reload the page is read a third time, yet
		// the latest dialog is still the declined one and it stays hidden, so a declined version
		// is not offered again.
		answerDialog(false);
		assertFalse(dialog.isShowing());
		assertFalse(PreferencesUtil.getBoolean("IS_NEED_UPGRADE_NOW", true));
		reload(main);
		waitFor("the download page read", () -> server.requests("/download/") == 3);
		Thread.sleep(500);
		idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pageWithoutADirectPackageLinkOpensTheDownloadPage() throws Exception {
		// With direct false, the app shows an alert, and its positive button opens the download
		// page in a WebView.
		offer("app", "app.apk", false);
		MainActivity main = login();
		upgradeAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadApkActivity page = next(main, DownloadApkActivity.class);
		WebView web = page.findViewById(R.id.download_webview);
		assertEquals("http://api.example/download/", shadowOf(web).getLastLoadedUrl());

		// Firing the WebView's download listener with the package link brings up the download
		// dialog and then the installer, started from the page; iv_cancel then closes the page.
		shadowOf(web).getDownloadListener().onDownloadStart("http://api.example/download/app.apk", "",
				"", INSTALLER, 0);
		upgradeDialog();
		answerDialog(true);
		installer(page);
		click(page, R.id.iv_cancel);
		assertTrue(page.isFinishing());
		assertFalse(PreferencesUtil.getBoolean("IS_NEED_UPGRADE_NOW", true));
	}

	@Test
	public void scriptLinkNotEndingInApkFallsBackToTheAlert() throws Exception {
		// The offered file name does not end in .apk, so the download dialog is never used and the
		// alert is shown instead.
		offer("app", "app.bin", true);
		login();
		upgradeAlert();
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadApkDialog);
	}

	@Test
	public void fixesAreStoredAndHandedToTheShowingScreenUntilStopped() throws Exception {
		MainActivity main = login();
		// A fix is stored as strings in preferences; once one is stored, tapping the first photo
		// cell starts the camera.
		fix(31.2304, 121.4737);
		assertEquals("31.2304", PreferencesUtil.getString("CURRENT_LAT"));
		assertEquals("121.4737", PreferencesUtil.getString("CURRENT_LNG"));
		tapCell(rowGrid((ListView) main.findViewById(R.id.lv_home), 0, R.id.gd_images), 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());

		LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Turning GPS off is reported as a failed fix, which shows a toast; GPS is turned back on
		// for the last step.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("定位失败，正在重新定位", toast());
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// After the main screen is destroyed, a new fix leaves the stored coordinates unchanged,
		// so destroying the screen stops the updates.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		fix(22.5, 114.0);
		assertEquals("31.2304", PreferencesUtil.getString("CURRENT_LAT"));
	}
}
