/*
 * Reports whether the running device's API level, Build.VERSION.SDK_INT read at each call, is at
 * or above a fixed level, with one method per named release. Each comparison is inclusive.
 */
package com.renbevia.studyspace.util;

/**
 * Android版本相关信息工具类
 */
public class VerUtil {

	public static boolean isOverAndroid3_0_H() {
		// For example, on API 19 this and every check up to isOverAndroid4_4_K return true, and
		// every later one returns false.
		return android.os.Build.VERSION.SDK_INT >= 11;
	}

	public static boolean isOverAndroid3_1_H() {
		return android.os.Build.VERSION.SDK_INT >= 12;
	}

	public static boolean isOverAndroid3_2_H() {
		return android.os.Build.VERSION.SDK_INT >= 13;
	}

	public static boolean isOverAndroid4_0_I() {
		return android.os.Build.VERSION.SDK_INT >= 14;
	}

	public static boolean isOverAndroid4_0_3_I() {
		return android.os.Build.VERSION.SDK_INT >= 15;
	}

	public static boolean isOverAndroid4_1_J() {
		return android.os.Build.VERSION.SDK_INT >= 16;
	}

	public static boolean isOverAndroid4_2_J() {
		return android.os.Build.VERSION.SDK_INT >= 17;
	}

	public static boolean isOverAndroid4_3_J() {
		return android.os.Build.VERSION.SDK_INT >= 18;
	}

	public static boolean isOverAndroid4_4_K() {
		return android.os.Build.VERSION.SDK_INT >= 19;
	}

	public static boolean isOverAndroid5_L() {
		// Level 20 is skipped, so API 20 returns false here while isOverAndroid4_4_K returns true.
		return android.os.Build.VERSION.SDK_INT >= 21;
	}

	public static boolean isOverAndroid5_1_L() {
		return android.os.Build.VERSION.SDK_INT >= 22;
	}

	public static boolean isOverAndroid6_M() {
		return android.os.Build.VERSION.SDK_INT >= 23;
	}

	public static boolean isOverAndroid7_N() {
		return android.os.Build.VERSION.SDK_INT >= 24;
	}

	public static boolean isOverAndroid7_1_1_N() {
		return android.os.Build.VERSION.SDK_INT >= 25;
	}

	public static boolean isOverAndroid8_O() {
		return android.os.Build.VERSION.SDK_INT >= 26;
	}

	public static boolean isOverAndroid8_1_O() {
		return android.os.Build.VERSION.SDK_INT >= 27;
	}

	public static boolean isOverAndroid9_P() {
		return android.os.Build.VERSION.SDK_INT >= 28;
	}

	public static boolean isOverAndroid10_Q() {
		// SignCheckUtil uses this to choose between signingInfo and the older signatures field.
		return android.os.Build.VERSION.SDK_INT >= 29;
	}

	public static boolean isOverAndroid11_R() {
		return android.os.Build.VERSION.SDK_INT >= 30;
	}

	public static boolean isOverAndroid12_S() {
		return android.os.Build.VERSION.SDK_INT >= 31;
	}

	public static boolean isOverAndroid13_T() {
		// Level 32 is skipped, so API 32 returns false here and true from isOverAndroid12_S.
		return android.os.Build.VERSION.SDK_INT >= 33;
	}
}
