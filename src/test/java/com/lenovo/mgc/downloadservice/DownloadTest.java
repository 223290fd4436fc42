package com.lenovo.mgc.downloadservice;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.detail.GroupResourceDetailActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.versionpublish.DownloadNumPreferences;
import com.lenovo.mgc.ui.versionpublish.VersionPublishActivity;
import com.lenovo.mgc.ui.versionpublish.VersionPublishFragment;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.ui.update.UpdateNotifyActivity;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

	@Test
	public void acceptingTheUpdateDownloadsTheReleaseWhole() throws Exception {
		MainMenuActivity main = mainScreen("alice");
		// The stored user's main screen starts the update notice as its next screen.
		UpdateNotifyActivity update = open(UpdateNotifyActivity.class, nextScreen(main));
		update.findViewById(R.id.download_notification_accept_button).performClick();
		// The accept click only queues a service request; startService builds the service and
		// hands that request to it.
		startService(update);
		File folder = new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR);
		long size = backend.store().appRelease.size;
		File file = await(() -> {
			File[] files = folder.listFiles();
			return files != null && files.length == 1 && byteAt(files[0], size - 1) == Store.releaseByte(size - 1)
					? files[0] : null;
		});
		assertEquals(size, file.length());
		// Samples every size/7-th byte: a size of 7000 checks offsets 0, 1000, …, 6000 against
		// Store.releaseByte.
		for (long at = 0; at < size; at += size / 7) {
			assertEquals(Store.releaseByte(at), byteAt(file, at));
		}
		// Once the download finishes, the install intent is started from the application, with the
		// package MIME type and the file's own path.
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	/**
	 * Any read error, including a position past the end, yields 0, so await probes keep waiting
	 * instead of throwing.
	 */
	private static byte byteAt(File file, long position) {
		try (RandomAccessFile read = new RandomAccessFile(file, "r")) {
			read.seek(position);
			return read.readByte();
		} catch (java.io.IOException e) {
			return 0;
		}
	}

	@Test
	public void theDownloadCentreListsThisDevicesReleasesAndDownloadsOne() throws Exception {
		VersionPublishActivity centre = centre();
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		DownloadInfo offered = (DownloadInfo) list.getItems().get(0);
		assertEquals("1.5", offered.getVersionName());

		// row() lays the list out at 480×4000, so the row view exists to be clicked.
		View release = row(list.getListView(), 0);
		release.findViewById(R.id.download_rlayout).performClick();
		startService(centre);
		File file = new File(new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR),
				"com.example.game_5.apk");
		long size = backend.store().resource(6002).size;
		// The probe answers true or null because await only returns on a non-null value.
		await(() -> file.exists() && byteAt(file, size - 1) == Store.releaseByte(size - 1) ? true : null);
		installable(release);

		// A click on the row's root, rather than its download button, opens the release detail
		// screen.
		release.findViewById(R.id.version_publish_root).performClick();
		GroupResourceDetailActivity detail = open(GroupResourceDetailActivity.class, shadowOf(centre).getNextStartedActivity());
		await(() -> detail.findViewById(R.id.group_name) != null
				&& "乐檬游戏".equals(text(detail.getWindow().getDecorView(), R.id.group_name)) ? true : null);
	}

	@Test
	public void anIgnoredVersionIsNotOfferedAgain() {
		// Keeps only resource 6002 in the store, so the centre lists exactly one release.
		backend.store().resources.removeIf(resource -> resource.id != 6002);
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.download_iv).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		VersionPublishActivity centre = open(VersionPublishActivity.class, open);
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		await(() -> list.getItems().size() == 1 ? true : null);
		// A long press leads to two dialogs in a row, and each confirm accepts the latest one.
		row(list.getListView(), 0).findViewById(R.id.version_publish_root).performLongClick();
		confirm();
		confirm();
		// Waits until DownloadNumPreferences holds a value for the package, meaning the ignore was
		// recorded.
		await(() -> new DownloadNumPreferences(app).get("com.example.game").isEmpty() ? null : true);

		// Reopens the centre with the same intent. The second getMyResourceList request shows that
		// the list comes from a fresh answer before it is checked to be empty.
		VersionPublishActivity again = open(VersionPublishActivity.class, open);
		VersionPublishFragment relisted = (VersionPublishFragment) again.getMgcContent();
		await(() -> backend.count("/hunter/resource/getMyResourceList") == 2 ? true : null);
		assertEquals(0, relisted.getItems().size());
	}

	@Test
	public void aReleaseDetailDownloadsWithItsProgressShown() throws Exception {
		VersionPublishActivity centre = centre();
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		row(list.getListView(), 0).findViewById(R.id.version_publish_root).performClick();
		GroupResourceDetailActivity detail = open(GroupResourceDetailActivity.class, shadowOf(centre).getNextStartedActivity());
		View page = detail.getWindow().getDecorView();
		await(() -> page.findViewById(R.id.group_name) != null && "乐檬游戏".equals(text(page, R.id.group_name)) ? true : null);
		// The thanks list of the detail page holds one entry.
		assertEquals(1, ((android.view.ViewGroup) page.findViewById(R.id.thanks_list)).getChildCount());
		android.widget.ListView comments = ((com.lenovo.mgc.base.app.MgcPullToRefreshListFragment) detail.getMgcContent()).getListView();
		// Row 0 of the comment list is the release itself, so the first comment sits at row 1.
		await(() -> row(comments, 1) != null && "新版本很流畅".equals(text(row(comments, 1), R.id.comment_content)) ? true : null);
		View release = row(comments, 0);
		release.findViewById(R.id.download_rlayout).performClick();
		startService(detail);
		installable(release);
		// The progress bar is read after the row turned installable, so it must show more than
		// half.
		assertTrue(((android.widget.ProgressBar) release.findViewById(R.id.download_pb)).getProgress() > 50);

		android.app.Notification finished = shadowOf((android.app.NotificationManager) app
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The first notification's tap intent must resolve to the download centre.
		Intent tapped = shadowOf(finished.contentIntent).getSavedIntent();
		assertEquals(VersionPublishActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);

		detail.findViewById(R.id.share).performClick();
		// The share screen gets a URL that is fetched over HTTP, and its page must name the group
		// and the version.
		String link = shadowOf(detail).getNextStartedActivity().getStringExtra(com.lenovo.mgc.ui.share.ShareActivity.SHARE_3G_URL);
		try (java.io.InputStream in = new java.net.URL(link).openStream()) {
			assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("乐檬游戏 1.5"));
		}
	}

	@Test
	public void theCentreHoldsBackAReleaseForAnotherModelRomOrSignature() throws Exception {
		// Installs a version 1 of the package signed with the test certificate, so the centre has
		// a device package to compare the release against.
		android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
		installed.packageName = "com.example.game";
		installed.versionCode = 1;
		installed.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature(
				java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/signature.der"))) };
		shadowOf(app.getPackageManager()).installPackage(installed);
		Store.Resource newest = backend.store().resource(6002);
		// Each rule alone (model list, ROM version, signature check against another serial) must
		// make the centre offer resource 6001 instead of 6002.
		java.util.List<Runnable> rules = java.util.Arrays.asList(() -> newest.deviceDescription = "lenovo k5,",
				() -> newest.vibeRomVersion = 7, () -> {
					newest.verifySignature = true;
					newest.signatureSerialNumber = "other";
				});
		for (Runnable rule : rules) {
			rule.run();
			VersionPublishFragment list = (VersionPublishFragment) centre().getMgcContent();
			assertEquals(6001L, ((DownloadInfo) list.getItems().get(0)).getResourceId());
			// Restores the three fields after each rule, so the next rule is checked on its own.
			newest.deviceDescription = "";
			newest.vibeRomVersion = 15;
			newest.verifySignature = false;
		}
	}

	@Test
	public void theWifiOnlySettingAsksBeforeDownloadingOverMobileDataAndAFileThatIsNoPackageIsNotInstalled() {
		// With the wifi-only setting on, the download click shows a prompt instead of starting a
		// download.
		new com.lenovo.mgc.utils.SettingPreferences(app).set(com.lenovo.mgc.utils.SettingPreferences.DOWNLOAD_WIFI_STEP_KEY,
				true);
		VersionPublishActivity centre = centre();
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		View release = row(list.getListView(), 0);
		release.findViewById(R.id.download_rlayout).performClick();
		android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The only service intent started so far carries no extras, so no download request was
		// sent before the prompt was confirmed.
		assertEquals(null, shadowOf(centre).getNextStartedService().getExtras());
		confirm();
		startService(centre);
		installable(release);

		// the stand-in's release bytes are no package, so installing fails and the row starts over
		release.findViewById(R.id.download_rlayout).performClick();
		// Installing fails with the install_failure toast, and the row then waits to return to its
		// download label.
		assertEquals(app.getString(R.string.install_failure), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		await(() -> app.getString(R.string.app_download)
				.equals(text(release, R.id.download_tv)) ? true : null);
	}

	@Test
	public void theCentrePausesADownloadAndContinuesItFromWhereItStopped() throws Exception {
		// A latch of count 1 holds the release answer back until pause() counts it down.
		backend.releaseHold = new java.util.concurrent.CountDownLatch(1);
		VersionPublishActivity centre = centre();
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		View release = row(list.getListView(), 0);
		release.findViewById(R.id.download_rlayout).performClick();
		DownloadService service = startService(centre);
		// While the answer is held, the row already shows the pause label.
		assertEquals(app.getString(R.string.app_paused_download), text(release, R.id.download_tv));
		pause(centre, release, service);
		long size = backend.store().resource(6002).size;
		File file = new File(new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR),
				"com.example.game_5.apk");

		release.findViewById(R.id.download_rlayout).performClick();
		deliver(centre, service);
		installable(release);
		// The resumed request must ask for a range from a non-zero offset to size - 1: a size of
		// 5000 gives, e.g., "bytes=1234-4999".
		assertTrue(backend.lastRange, backend.lastRange.matches("bytes=[1-9][0-9]*-" + (size - 1)));
		assertEquals(Store.releaseByte(size - 1), byteAt(file, size - 1));
	}

	@Test
	public void aDownloadContinuedByAServerThatSendsTheWholeFileIsWrittenFromItsStart() throws Exception {
		backend.releaseHold = new java.util.concurrent.CountDownLatch(1);
		VersionPublishActivity centre = centre();
		View release = row(((VersionPublishFragment) centre.getMgcContent()).getListView(), 0);
		release.findViewById(R.id.download_rlayout).performClick();
		DownloadService service = startService(centre);
		pause(centre, release, service);

		backend.ignoreRange = true;
		release.findViewById(R.id.download_rlayout).performClick();
		deliver(centre, service);
		installable(release);
		File file = new File(new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR),
				"com.example.game_5.apk");
		long size = backend.store().resource(6002).size;
		assertEquals(size, file.length());
		// Every 997th byte is checked, so offsets on both sides of the pause are compared.
		for (long at = 0; at < size; at += 997) {
			assertEquals(Store.releaseByte(at), byteAt(file, at));
		}
	}

	@Test
	public void theServiceRunsTwoAtOnceQueuesTheRestAndClearsAll() {
		// The main screen only prepares the stored login; the service is built directly and fed
		// hand-made requests.
		mainScreen("alice");
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		backend.releaseHold = new java.util.concurrent.CountDownLatch(1);
		java.util.List<Long> rows = new java.util.ArrayList<Long>();
		for (Store.Resource resource : backend.store().resources) {
			// Each resource gets a provider row with length 0 and status 0 before its request, and
			// the startId counts 1, 2, 3.
			long row = record(resource, 0, 0);
			rows.add(row);
			service.onStartCommand(new Intent().putExtra("com.sqnc.mgc.intent.recordData_id", row)
					.putExtra("com.sqnc.mgc.intent.recordData_rid", resource.id)
					.putExtra("com.sqnc.mgc.intent.requeststatus", 1), 0, rows.size());
		}
		// While the answers are held, the three rows must read 1, 1 and 4, the third differing
		// from the first two as the test name describes.
		assertEquals(java.util.Arrays.asList(1, 1, 4), statuses(rows));
		backend.releaseHold.countDown();
		// Once released, all three rows must reach status 3.
		await(() -> statuses(rows).equals(java.util.Arrays.asList(3, 3, 3)) ? true : null);
		for (Store.Resource resource : backend.store().resources) {
			File file = new File(new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR),
					"com.example.game_" + resource.versionCode + ".apk");
			assertEquals(resource.size, file.length());
			assertEquals(Store.releaseByte(resource.size - 1), byteAt(file, resource.size - 1));
		}

		// A request of status 8 without a row id must delete every row, so no status is found.
		service.onStartCommand(new Intent().putExtra("com.sqnc.mgc.intent.requeststatus", 8), 0, 4);
		assertEquals(java.util.Collections.emptyList(), statuses(rows));
	}

	@Test
	public void aCancelledDownloadLetsTheQueuedOneStartOnceItHasStopped() throws Exception {
		mainScreen("alice");
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		backend.releaseHold = new java.util.concurrent.CountDownLatch(1);
		java.util.List<Long> rows = new java.util.ArrayList<Long>();
		for (Store.Resource resource : backend.store().resources) {
			rows.add(record(resource, 0, 0));
			service.onStartCommand(new Intent().putExtra("com.sqnc.mgc.intent.recordData_id", rows.get(rows.size() - 1))
					.putExtra("com.sqnc.mgc.intent.recordData_rid", resource.id)
					.putExtra("com.sqnc.mgc.intent.requeststatus", 1), 0, rows.size());
		}
		// Request status 7 on the first row, the one this test cancels.
		service.onStartCommand(new Intent().putExtra("com.sqnc.mgc.intent.recordData_id", rows.get(0))
				.putExtra("com.sqnc.mgc.intent.recordData_rid", backend.store().resources.get(0).id)
				.putExtra("com.sqnc.mgc.intent.requeststatus", 7), 0, 4);
		// After 500 ms of real time the third row must still be at 4, because the cancelled
		// download has not yet stopped while its answer is held.
		Thread.sleep(500);
		assertEquals(Integer.valueOf(4), statuses(rows).get(2));
		backend.releaseHold.countDown();
		// Only two rows remain and both finish, because the cancelled row is gone from the
		// provider.
		await(() -> statuses(rows).equals(java.util.Arrays.asList(3, 3)) ? true : null);
	}

	/** The download centre from the main screen's download icon, with this device's release listed. */
	private VersionPublishActivity centre() {
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.download_iv).performClick();
		VersionPublishActivity centre = open(VersionPublishActivity.class, shadowOf(main).getNextStartedActivity());
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		// Waits for the listing answer, which must hold one release.
		await(() -> list.getItems().size() == 1 ? true : null);
		return centre;
	}

	/**
	 * Pauses the held download of the release, lets the server answer and waits until the row
	 * offers to continue.
	 */
	private void pause(VersionPublishActivity centre, View release, DownloadService service) throws InterruptedException {
		release.findViewById(R.id.download_rlayout).performClick();
		deliver(centre, service);
		// The 300 ms sleep lets the pause request reach the running download before the held
		// answer is released.
		Thread.sleep(300);
		backend.releaseHold.countDown();
		await(() -> app.getString(R.string.app_continue_download)
				.equals(text(release, R.id.download_tv)) ? true : null);
	}

	/**
	 * Waits until the release's row offers to install it: the service's last broadcast of the
	 * download has come in, so none of it reaches the next test's screens.
	 */
	private void installable(View release) {
		// Waiting for the install label keeps late broadcasts of this download out of later
		// assertions.
		await(() -> app.getString(R.string.app_install).equals(text(release, R.id.download_tv)) ? true : null);
	}

	/** A row of the download provider for a release of the stand-in. */
	private long record(Store.Resource resource, long length, int status) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("resource_id", "" + resource.id);
		values.put("download_url", backend.baseUrl() + resource.downloadUrl);
		values.put("package_name", resource.packageName);
		values.put("version_code", resource.versionCode);
		values.put("download_length", length);
		values.put("total_length", resource.size);
		values.put("download_status", status);
		values.put("network_status", 0);
		// The new row's id is parsed from the URI the provider returns.
		return android.content.ContentUris.parseId(app.getContentResolver().insert(DownloadManager.CONTENT_URI, values));
	}

	private java.util.List<Integer> statuses(java.util.List<Long> rows) {
		java.util.List<Integer> statuses = new java.util.ArrayList<Integer>();
		for (long row : rows) {
			try (android.database.Cursor cursor = app.getContentResolver().query(DownloadManager.getIdUri(row), null, null,
					null, null)) {
				// Rows no longer in the provider are skipped, so the list shrinks as rows are
				// deleted.
				if (cursor.moveToFirst()) {
					statuses.add(cursor.getInt(cursor.getColumnIndexOrThrow("download_status")));
				}
			}
		}
		return statuses;
	}

	private static void confirm() {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the click's posted work, such as the next dialog, runs before the
		// caller continues.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
