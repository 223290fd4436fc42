/*
 * Checks which releases GroupVersionFilterUtils.getNewGroupVersion offers: each case builds one
 * release of com.example.game, version 5, from DataHelper JSON, and changes a single field
 * (minimum level, device list, minimum SDK, ROM bits or signature fields). The filter either
 * returns a home message counting one release or returns null when it holds the release back.
 */
package com.lenovo.mgc.utils;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv4.resource.PResourceDistribute;
import com.lenovo.mgc.AppTest;

import org.junit.Test;

import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class VersionFilterTest extends AppTest {

	@Test
	public void aReleaseIsHeldBackByLevelModelSdkAndRom() throws Exception {
		Store.User bob = backend.store().user("bob");
		storeLogin(bob, bob.password, 1);
		assertEquals(1, offered(0, "", 1, 15).getMsgNum());
		// The message's last content is the quoted app name and version followed by the release's
		// content: 'Game' and '1.5' with 'new' give "Game1.5"new.
		assertEquals("\"Game1.5\"new", offered(0, "", 1, 15).getLastContent());
		assertNull(offered(2, "", 1, 15));
		assertEquals(1, offered(1, "", 1, 15).getMsgNum());
		// Only a device list naming the model the test runs as ("robolectric,") is expected to let
		// the release through.
		assertNull(offered(0, "lenovo k5,", 1, 15));
		assertEquals(1, offered(0, "robolectric,", 1, 15).getMsgNum());
		assertNull(offered(0, "", 99, 15));
		// A ROM value of 7 is expected to hold the release back, while 8 and 15 pass.
		assertNull(offered(0, "", 1, 7));
		assertEquals(1, offered(0, "", 1, 8).getMsgNum());
	}

	@Test
	public void anInstalledAppTakesOnlyAReleaseOfItsOwnSignature() throws Exception {
		Store.User bob = backend.store().user("bob");
		storeLogin(bob, bob.password, 1);
		// With nothing installed under the package name, a mismatched serial is still expected to
		// pass.
		assertEquals(1, offered(0, "", 1, 15, ",verifySignature:true,signatureSerialNumber:'other'").getMsgNum());
		android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
		installed.packageName = "com.example.game";
		installed.versionCode = 4;
		installed.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature(
				java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/signature.der"))) };
		// Installs version 4 of the package, below the release's 5, so the signature comparison
		// applies to an older installed copy.
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(installed);
		assertEquals(1, offered(0, "", 1, 15, ",verifySignature:true,signatureSerialNumber:'1234abcd'").getMsgNum());
		assertNull(offered(0, "", 1, 15, ",verifySignature:true,signatureSerialNumber:'other'"));
		// With verifySignature false, the serial is expected to be ignored.
		assertEquals(1, offered(0, "", 1, 15, ",verifySignature:false,signatureSerialNumber:'other'").getMsgNum());
	}

	private com.lenovo.legc.protocolv4.home.PHomeMessage offered(int minLevel, String devices, int minSdk, int rom)
			throws Exception {
		return offered(minLevel, devices, minSdk, rom, "");
	}

	/** What the filter makes of a release for level, device list, SDK and ROM bits, and signature fields. */
	private com.lenovo.legc.protocolv4.home.PHomeMessage offered(int minLevel, String devices, int minSdk, int rom,
			String signature) throws Exception {
		// The signature text starts with its own comma, so it appends fields after vibeRomVersion,
		// and an empty string adds none.
		PResourceDistribute release = (PResourceDistribute) DataHelper.fromData("{className:'"
				+ PResourceDistribute.class.getName() + "',packageName:'com.example.game',versionCode:5,appName:'Game',"
				+ "appVersion:'1.5',content:'new',createTime:1000,minLevel:" + minLevel + ",deviceDescription:'" + devices
				+ "',minSdkInt:" + minSdk + ",vibeRomVersion:" + rom + signature + "}");
		return GroupVersionFilterUtils.getNewGroupVersion(app, Collections.singletonList(release));
	}
}
