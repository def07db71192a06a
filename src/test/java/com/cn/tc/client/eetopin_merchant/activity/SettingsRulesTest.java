/*
 * Checks three settings rules. The first is how CommonUtils compares two version strings. The
 * second is the new-password pattern that ModifyPasswordActivity holds. The third is how the
 * notification screen's sound and vibrate toggles map onto a two-bit mode. Each test stands alone.
 * The third taps the screen's image views, then reads back both the static
 * EETOPINApplication.notifyMode and the "sharedpref_others" preferences file.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	@Test
	public void serverVersionIsNewerWhenItsFirstDifferingSegmentIsGreater() {
		assertTrue(CommonUtils.isVersionNewer("2.0", "1.9"));
		assertTrue(CommonUtils.isVersionNewer("1.1", "1.0"));
		// Segments compare as numbers, not as text: 10 beats 9 even though "10" sorts before "9".
		assertTrue(CommonUtils.isVersionNewer("1.0.10", "1.0.9"));
		// A leading "V" on the first version is accepted, so "V1.2" still compares as 1.2 against
		// 1.1.
		assertTrue(CommonUtils.isVersionNewer("V1.2", "1.1"));
		// Equal versions do not count as newer.
		assertFalse(CommonUtils.isVersionNewer("1.1", "1.1"));
		assertFalse(CommonUtils.isVersionNewer("1.0", "1.1"));
		assertFalse(CommonUtils.isVersionNewer("1.9", "2.0"));
		assertFalse(CommonUtils.isVersionNewer("1.1.0", "1.1.2"));
	}

	@Test
	public void passwordHas8To16CharactersOfAtLeastTwoKinds() {
		// The activity is only built, not created, so the pattern must already be set when its
		// fields are initialised.
		String rule = Robolectric.buildActivity(ModifyPasswordActivity.class).get().passwordPattern;
		for (String ok : new String[] {"abc12345", "abc!@#de", "1234%^&,", "Abcdefgh12345678"}) {
			assertTrue(ok, ok.matches(rule));
		}
		// These fail for one character kind only, for 7 or 17 characters, or for a space.
		// "abc1234*" has 8 characters of three kinds, so "*" is outside the allowed symbols.
		for (String bad : new String[] {"abcdefgh", "12345678", "!@#$%^&,", "abc1234", "Abcdefgh123456789", "abc 12345", "abc1234*"}) {
			assertFalse(bad, bad.matches(rule));
		}
	}

	@Test
	public void soundIsBitOneAndVibrateBitTwoOfTheStoredMode() {
		AppDriver app = new AppDriver();
		SharedPrefs others = new SharedPrefs("sharedpref_others", RuntimeEnvironment.getApplication());
		assertTrue(EETOPINApplication.notifyEnabled);
		// Mode 3 has both bits set: sound is 1 and vibrate is 2.
		assertEquals(3, EETOPINApplication.notifyMode);
		app.start(NotifySettingActivity.class);
		String[] clicks = {"audio", "vibrate", "audio"};
		// Starting from 3, tapping audio clears bit 1 (3 → 2). Vibrate then clears bit 2 (2 → 0),
		// and audio again sets bit 1 (0 → 1).
		int[] modes = {2, 0, 1};
		for (int i = 0; i < clicks.length; i++) {
			app.click("notify_setting_imageview_" + clicks[i]);
			assertEquals(modes[i], EETOPINApplication.notifyMode);
			// A default of -1 would show that no mode was written to the file.
			assertEquals(modes[i], others.getInt("notify_mode", -1));
		}
		// The enable flag stays true even while the mode passed through 0.
		assertTrue(others.getBoolean("notify_enable", false));
	}
}
