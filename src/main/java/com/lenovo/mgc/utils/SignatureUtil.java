package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Installed packages and the serial numbers of their signing certificates.
 */
public class SignatureUtil {

	public static PackageInfo getPackageInfo(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	}

	/**
	 * The serial number, in hex, of the certificate that signed the package; null when the package
	 * is not installed or not signed.
	 */
	public static String getSignatureSN(Context context, String packageName) {
		try {
			PackageInfo info = getPackageInfo(context, packageName);
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));
			return certificate.getSerialNumber().toString(16);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (CertificateException e) {
			return null;
		}
	}
}
