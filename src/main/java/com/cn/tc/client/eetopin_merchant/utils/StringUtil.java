package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.security.MessageDigest;
import java.text.DecimalFormat;

public class StringUtil {
	/** SHA-1 of the release signing certificate (placeholder: no key is made for it). */
	private static final String RELEASE_CERT_SHA1 = "RELEASE_CERT_SHA1_PLACEHOLDER";

	/**
	 * True when the app is signed with the release certificate.
	 */
	public static boolean checkSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// No signatures means no match.
			if (info.signatures == null) {
				return false;
			}
			// digest() resets the instance, so one MessageDigest serves every signature in the
			// loop.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (Signature signature : info.signatures) {
				StringBuilder hex = new StringBuilder();
				for (byte b : md.digest(signature.toByteArray())) {
					// Upper-case hex, two digits per byte, no separators: RELEASE_CERT_SHA1 must
					// be written in this exact form.
					hex.append(String.format("%02X", b));
				}
				// One matching certificate out of several is enough.
				if (RELEASE_CERT_SHA1.equals(hex.toString())) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Card number in groups of four digits: "6222020200112233" -> "6222 0202 0011 2233".
	 * Spaces already in the text are dropped first, so formatting twice gives the same text.
	 */
	public static String formatCardNumber(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		// Only spaces are removed; a '-' or other character is kept and counted in the groups of
		// four.
		String digits = cardNo.replace(" ", "");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				out.append(' ');
			}
			out.append(digits.charAt(i));
		}
		return out.toString();
	}

	/** Two decimals: 12.5 -> "12.50". */
	public static String formatAmount(double amount) {
		// DecimalFormat rounds half-even and uses the default locale's decimal separator: 0.125
		// gives "0.12".
		return new DecimalFormat("#0.00").format(amount);
	}

	/** The amount with its leading sign in bold. */
	public static CharSequence highlightSymbols(Context context, String amount) {
		SpannableString text = new SpannableString(amount);
		if (amount.startsWith("-") || amount.startsWith("+")) {
			// Only the first character is styled: "-12.50" bolds just the '-'.
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
}
