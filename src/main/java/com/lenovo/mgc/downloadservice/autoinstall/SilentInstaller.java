package com.lenovo.mgc.downloadservice.autoinstall;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Installs a package without asking, through the package manager's shell command; that needs
 * privileges that an app mostly lacks.
 */
public class SilentInstaller {

	/**
	 * 0 installed; 1 refused by the package manager; 4 the file is missing; -1 the command could not
	 * run. Internal installs to the device's own storage.
	 */
	public static int install(Context context, String apkPath, boolean internal) {
		if (apkPath == null || !new java.io.File(apkPath).exists()) {
			return 4;
		}
		try {
			ProcessBuilder command = internal ? new ProcessBuilder("pm", "install", "-r", "-f", apkPath)
					: new ProcessBuilder("pm", "install", "-r", apkPath);
			Process process = command.redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				StringBuilder output = new StringBuilder();
				for (String line; (line = reader.readLine()) != null;) {
					output.append(line);
				}
				process.waitFor();
				return output.toString().contains("Success") ? 0 : 1;
			} finally {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
				process.destroy();
			}
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			return -1;
		}
	}
}
