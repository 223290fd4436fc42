package com.lenovo.mgc.downloadservice;

import android.content.Intent;
import android.os.Environment;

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
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

	@Test
	public void acceptingTheUpdateDownloadsTheReleaseWhole() throws Exception {
		MainMenuActivity main = mainScreen("alice");
		UpdateNotifyActivity update = open(UpdateNotifyActivity.class, nextScreen(main));
		update.findViewById(R.id.download_notification_accept_button).performClick();
		Intent start = shadowOf(update).getNextStartedService();
		while (start.getExtras() == null) {
			start = shadowOf(update).getNextStartedService();
		}
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File folder = new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR);
		long size = backend.store().appRelease.size;
		File file = await(() -> {
			File[] files = folder.listFiles();
			return files != null && files.length == 1 && byteAt(files[0], size - 1) == Store.releaseByte(size - 1)
					? files[0] : null;
		});
		assertEquals(size, file.length());
		for (long at = 0; at < size; at += size / 7) {
			assertEquals(Store.releaseByte(at), byteAt(file, at));
		}
	}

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
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.download_iv).performClick();
		VersionPublishActivity centre = open(VersionPublishActivity.class, shadowOf(main).getNextStartedActivity());
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		await(() -> list.getItems().size() == 1 ? true : null);
		DownloadInfo offered = (DownloadInfo) list.getItems().get(0);
		assertEquals("1.5", offered.getVersionName());

		row(list.getListView(), 0).findViewById(R.id.download_rlayout).performClick();
		Intent start = shadowOf(centre).getNextStartedService();
		while (start.getExtras() == null) {
			start = shadowOf(centre).getNextStartedService();
		}
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File file = new File(new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR),
				"com.example.game_5.apk");
		long size = backend.store().resource(6002).size;
		await(() -> file.exists() && byteAt(file, size - 1) == Store.releaseByte(size - 1) ? true : null);

		row(list.getListView(), 0).findViewById(R.id.version_publish_root).performClick();
		GroupResourceDetailActivity detail = open(GroupResourceDetailActivity.class, shadowOf(centre).getNextStartedActivity());
		await(() -> "乐檬游戏".equals(text(detail.getWindow().getDecorView(), R.id.group_name)) ? true : null);
	}

	@Test
	public void aPausedDownloadContinuesFromItsStoredLength() throws Exception {
		long size = backend.store().resource(6002).size;
		long half = size / 2;
		File file = new File(new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR),
				"com.example.game_5.apk");
		file.getParentFile().mkdirs();
		try (RandomAccessFile write = new RandomAccessFile(file, "rw")) {
			for (long at = 0; at < half; at++) {
				write.write(Store.releaseByte(at));
			}
		}
		android.content.ContentValues paused = new android.content.ContentValues();
		paused.put("resource_id", "6002");
		paused.put("download_url", backend.baseUrl() + "/download/game-5.apk?v=5");
		paused.put("package_name", "com.example.game");
		paused.put("version_code", 5);
		paused.put("download_length", half);
		paused.put("total_length", size);
		paused.put("download_status", 2);
		paused.put("network_status", 0);
		app.getContentResolver().insert(DownloadManager.CONTENT_URI, paused);

		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.download_iv).performClick();
		VersionPublishActivity centre = open(VersionPublishActivity.class, shadowOf(main).getNextStartedActivity());
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		await(() -> list.getItems().size() == 1 ? true : null);
		assertEquals(7, ((DownloadInfo) list.getItems().get(0)).getInstallStatus());
		row(list.getListView(), 0).findViewById(R.id.download_rlayout).performClick();
		Intent resume = shadowOf(centre).getNextStartedService();
		while (resume.getExtras() == null) {
			resume = shadowOf(centre).getNextStartedService();
		}
		Robolectric.buildService(DownloadService.class, resume).create().startCommand(0, 1);
		await(() -> byteAt(file, size - 1) == Store.releaseByte(size - 1) ? true : null);
		assertEquals(size, file.length());
		assertEquals(Store.releaseByte(half + 1), byteAt(file, half + 1));
		assertEquals(1, backend.count("/download/game-5.apk"));
		assertEquals("bytes=" + half + "-" + (size - 1), backend.lastRange);
	}

	@Test
	public void anIgnoredVersionIsNotOfferedAgain() {
		backend.store().resources.removeIf(resource -> resource.id != 6002);
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.download_iv).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		VersionPublishActivity centre = open(VersionPublishActivity.class, open);
		VersionPublishFragment list = (VersionPublishFragment) centre.getMgcContent();
		await(() -> list.getItems().size() == 1 ? true : null);
		row(list.getListView(), 0).findViewById(R.id.version_publish_root).performLongClick();
		confirm();
		confirm();
		await(() -> new DownloadNumPreferences(app).get("com.example.game").isEmpty() ? null : true);

		VersionPublishActivity again = open(VersionPublishActivity.class, open);
		VersionPublishFragment relisted = (VersionPublishFragment) again.getMgcContent();
		await(() -> backend.count("/hunter/resource/getMyResourceList") == 2 ? true : null);
		assertEquals(0, relisted.getItems().size());
	}

	private static void confirm() {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
