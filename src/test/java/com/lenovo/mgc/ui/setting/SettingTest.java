/*
 * Exercises the settings screen and what it opens, each test starting as alice from the main menu.
 * Tests click a control, then check the next intent, a toast, saved preferences, the store's
 * release data or files on external storage. The restart test clears the chat SDK's singleton by
 * reflection and reruns the application's onCreate. That makes it depend on the field name and on
 * onCreate reapplying the saved options.
 */
package com.lenovo.mgc.ui.setting;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.easemob.chat.EMChatManager;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.ui.about.AboutActivity;
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.update.UpdateNotifyActivity;
import com.lenovo.mgc.utils.SettingPreferences;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {

	/**
	 * Logout must start the login screen and set the stored login status to 2, and the splash
	 * entry must then lead to login.
	 */
	@Test
	public void logoutClearsTheLoginAndTheSplashThenAsksToLogIn() {
		SettingActivity settings = settings("alice");
		settings.findViewById(R.id.btn_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, new LoginManager(app).getLoginInfo().getStatus());
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	/**
	 * The first check finds the store's release newer and opens the update prompt. With
	 * versionCode set to 0 the release is no longer newer, so the second check must toast that the
	 * app is current.
	 */
	@Test
	public void checkingForUpdatesOffersTheNewerVersionOrSaysItIsTheLatest() {
		SettingActivity settings = settings("alice");
		settings.findViewById(R.id.checkUpdate).performClick();
		assertEquals(UpdateNotifyActivity.class.getName(), nextScreen(settings).getComponent().getClassName());
		backend.store().appRelease.versionCode = 0;
		settings.findViewById(R.id.checkUpdate).performClick();
		assertEquals("已是最新版本！", await(ShadowToast::getTextOfLatestToast));
	}

	/**
	 * Flips three options, then checks them on a reopened screen and, for sound, after a simulated
	 * process restart.
	 */
	@Test
	public void optionsAreKeptAcrossARestart() throws Exception {
		SettingActivity settings = settings("alice");
		// Starting values are captured so the assertions hold whatever the defaults are.
		boolean wifi = ((CheckBox) settings.findViewById(R.id.download_wifi_step)).isChecked();
		boolean sound = EMChatManager.getInstance().getChatOptions().getNoticedBySound();
		settings.findViewById(R.id.download_wifi_step).performClick();
		settings.findViewById(R.id.del_app_package).performClick();
		settings.findViewById(R.id.rl_switch_sound).performClick();

		SettingActivity again = open(SettingActivity.class, new Intent(app, SettingActivity.class));
		assertEquals(!wifi, ((CheckBox) again.findViewById(R.id.download_wifi_step)).isChecked());
		// The checkbox and the stored preference must agree.
		assertEquals(!wifi, new SettingPreferences(app).getValue(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY));
		assertEquals(!sound, ((CheckBox) again.findViewById(R.id.rl_switch_sound)).isChecked());

		// a new process: the chat SDK's options are new, and the app's start gives them the saved ones
		java.lang.reflect.Field chat = EMChatManager.class.getDeclaredField("instance");
		chat.setAccessible(true);
		// Nulling the static field drops the current options object; the field name must match the
		// SDK's.
		chat.set(null, null);
		app.onCreate();
		SettingActivity restarted = open(SettingActivity.class, new Intent(app, SettingActivity.class));
		assertEquals(!sound, ((CheckBox) restarted.findViewById(R.id.rl_switch_sound)).isChecked());
	}

	/**
	 * Cleaning crashes must delete the crash file and keep the download; cleaning downloads
	 * deletes it and starts a service whose intent carries request status 8.
	 */
	@Test
	public void cleaningEmptiesTheTemporaryFolders() throws Exception {
		SettingActivity settings = settings("alice");
		settings.findViewById(R.id.cleanTempFile).performClick();
		CleanTempFileContentActivity clean = open(CleanTempFileContentActivity.class, shadowOf(settings).getNextStartedActivity());
		File root = Environment.getExternalStorageDirectory();
		File crash = new File(root, "legc/crash/" + app.getPackageName() + "/crash.txt");
		File download = new File(root, "legc/download/old.apk");
		// Files.write does not create parent folders, so the legc crash and download folders must
		// already exist.
		Files.write(crash.toPath(), new byte[100]);
		Files.write(download.toPath(), new byte[100]);
		clean.findViewById(R.id.clean_tmp_crash).performClick();
		// This supplier is inverted: null while the file still exists.
		await(() -> crash.exists() ? null : true);
		assertTrue(download.exists());
		clean.findViewById(R.id.clear_download_file).performClick();
		await(() -> download.exists() ? null : true);
		Intent stop = shadowOf(clean).getNextStartedService();
		assertEquals(8, stop.getIntExtra("com.sqnc.mgc.intent.requeststatus", 0));
	}

	/**
	 * Help must load a bundled HTML asset in its WebView. About must show the installed
	 * versionName and open both link rows as ACTION_VIEW intents.
	 */
	@Test
	public void helpAndAboutShowTheirPages() {
		SettingActivity settings = settings("alice");
		settings.findViewById(R.id.help).performClick();
		HelpActivity help = open(HelpActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("file:///android_asset/certificationDoc.html",
				shadowOf((android.webkit.WebView) help.findViewById(R.id.verify_text)).getLastLoadedUrl());
		settings.findViewById(R.id.btn_about).performClick();
		AboutActivity about = open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals(versionName(),
				text(about.getWindow().getDecorView(), R.id.version));
		about.findViewById(R.id.about_website).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		about.findViewById(R.id.about_weibo).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		assertFalse(text(about.getWindow().getDecorView(), R.id.weibo_tv).isEmpty());
	}

	/**
	 * A lookup failure becomes an AssertionError, so the test fails without declaring the checked
	 * exception.
	 */
	private String versionName() {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Settings is reached from a fresh main screen for the given user.
	 */
	private SettingActivity settings(String user) {
		MainMenuActivity main = mainScreen(user);
		main.findViewById(R.id.settings_layout).performClick();
		return open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
	}
}
