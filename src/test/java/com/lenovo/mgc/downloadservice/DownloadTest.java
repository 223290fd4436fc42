package com.lenovo.mgc.downloadservice;

import android.content.Intent;
import android.os.Environment;

import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.main.MainMenuActivity;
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
}
