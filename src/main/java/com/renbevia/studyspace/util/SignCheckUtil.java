/*
 * Checks that the installed app is signed with an expected certificate. It compares a formatted
 * SHA1 fingerprint of the first signing certificate with the Base64 string SHA1_ENCRYPT_CER,
 * decoded at call time. check() drives the flow: getCertificateSHA1Fingerprint reads the signers
 * from PackageManager and hashes their X.509 encoding with TYPE. byte2HexFormatted then turns the
 * digest into colon-separated uppercase hex.
 */
package com.renbevia.studyspace.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.renbevia.studyspace.App;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.jivesoftware.smack.util.stringencoder.Base64;

/**
 * APP签名校验
 */
public class SignCheckUtil {

	private static final String TYPE = "SHA1";

	/** BASE64编码的签名 */
	private static final String SHA1_ENCRYPT_CER = "NDg6ODM6NkE6RkY6NTg6ODA6REY6RTA6NTc6NEQ6MjA6QTI6OUI6MTc6RTg6RkU6NzE6OTI6QkY6RjI=";

	/**
	 * 获取当前签名信息进行校验
	 * 
	 * @return
	 */
	public static boolean check() {
		String correctSign = Base64.decodeToString(SHA1_ENCRYPT_CER);
		String checkSign = getCertificateSHA1Fingerprint(TYPE);
		// checkSign is never null, because the fingerprint method always returns a trimmed String,
		// including the empty one left after a caught failure.
		if (checkSign.equals(correctSign)) {
			LogUtil.I("cer===================", "Signature verification Success!");
			return true;
		} else {
			LogUtil.I("cer===================", "签名校验失败！");
			return false;
		}
	}

	/**
	 * 获取签名证书指纹
	 * 
	 * @param keyStoreName 摘要算法
	 * @return
	 */
	@SuppressWarnings({ "squid:S109", "squid:S2147" })
	private static String getCertificateSHA1Fingerprint(String keyStoreName) {
		PackageManager pm = App.get().getPackageManager();
		String packageName = App.get().getPackageName();
		Signature[] sig = null;
		String SHA1 = "";
		try {
			PackageInfo packageInfo;
			// API 29 and up read the signers through signingInfo; lower levels use the older
			// signatures field.
			if (VerUtil.isOverAndroid10_Q()) {
				packageInfo = App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
				sig = signatures;
			} else {
				packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				sig = packageInfo.signatures;
			}
			// Only the first signer is hashed, so additional signers do not affect the result.
			byte[] cert = sig[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate c = (X509Certificate)cf.generateCertificate(input);
			MessageDigest md = MessageDigest.getInstance(keyStoreName);
			byte[] publicKey = md.digest(c.getEncoded());
			SHA1 = byte2HexFormatted(publicKey);
		} catch (PackageManager.NameNotFoundException|NoSuchAlgorithmException|CertificateException e) {
			LogUtil.E(e);
		}
		return SHA1.trim();
	}

	private static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			// toHexString sign-extends negative bytes: (byte)0xAB gives "ffffffab", which is cut
			// to its last two chars "ab"; 0x05 gives "5", which is padded to "05".
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if(l == 1) {
				h = "0" + h;
			}
			if(l > 2) {
				h = h.substring(l - 2, l);
			}
			str.append(h.toUpperCase());
			// A colon goes only between bytes, so {0xAB, 0x05} becomes "AB:05".
			if(i < (arr.length - 1)) {
				str.append(':');
			}
		}
		return str.toString();
	}
}
