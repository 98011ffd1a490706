/*
 * Robolectric tests of PreferenceHelper: that account, password and token values never appear in
 * plain form in the default shared preferences yet read back intact, that a value written under a
 * lost key reads as null, how token expiry and validity are derived, and that a location counts as
 * valid only once both coordinates are set. Each test works on the application context's default
 * preferences through the one helper field.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PreferenceHelper helper = new PreferenceHelper(context);

    @Test
    public void protectedValuesAreEncryptedAndReadBack() {
        helper.setUserAccount(context, "alice");
        helper.setUserPassword(context, "secret-pw");
        helper.setToken(context, "token-1");
        helper.setRefreshToken(context, "refresh-1");

        // Turning the whole preference map into one string lets a single contains check catch a
        // plain value stored under any key.
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getAll().toString();
        for (String plain : new String[] {"alice", "secret-pw", "token-1", "refresh-1"}) {
            assertFalse(plain + " stored in plain text", stored.contains(plain));
        }
        // A second helper instance must read the account back too, not only the one that wrote it.
        assertEquals("alice", new PreferenceHelper(context).getUserAccount(context));
        assertEquals("secret-pw", helper.getUserPassword(context));
        assertEquals("token-1", helper.getToken(context));
        assertEquals("refresh-1", helper.getRefreshToken(context));
        assertTrue(helper.hasUserAccount(context));

        // An empty value removes the entry.
        helper.setUserPassword(context, "");
        assertNull(helper.getUserPassword(context));
        // hasUserAccount turns false once the password is gone, so it needs the password as well
        // as the account.
        assertFalse(helper.hasUserAccount(context));
    }

    @Test
    public void valueEncryptedWithLostKeyDoesNotDecrypt() {
        helper.setToken(context, "token-1");
        // The stored ciphertext is copied out, the key is dropped, and the same text is written
        // back, so the read below meets a value the current key cannot decrypt.
        String encrypted = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_token", null);
        helper.setSecretKey(null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_token", encrypted).apply();
        assertNull(helper.getToken(context));
        assertFalse(helper.isTokenValid(context));
    }

    @Test
    public void tokenExpiry() {
        assertTrue("never stored counts as expired", helper.isTokenExpired());
        helper.setToken(context, "token-1");
        helper.setTokenExpiredTime(3600);
        // A 3600 s lifetime is expected to land 60 s short of the full span, at now + 3540 s, with
        // 2 s of slack for the time taken between the calls.
        long expected = System.currentTimeMillis() + 3540 * 1000L;
        assertTrue(Math.abs(helper.getTokenExpiredTime() - expected) < 2000);
        assertTrue(helper.isTokenValid(context));

        helper.setTokenExpiredTime(30);
        // With a 30 s lifetime the 60 s margin is not taken off in full: the expiry still lies
        // more than 28 s ahead.
        assertTrue(helper.getTokenExpiredTime() > System.currentTimeMillis() + 28000);

        helper.makeTokenExpired();
        assertTrue(helper.isTokenExpired());
        assertFalse(helper.isTokenValid(context));
        // Expiring the token leaves its value stored; only its validity changes.
        assertEquals("token-1", helper.getToken(context));
    }

    @Test
    public void latLonValidity() {
        assertFalse(helper.isLatLonValid());
        helper.setLatitude(25.03);
        assertFalse("one coordinate is not enough", helper.isLatLonValid());
        helper.setLatLon(25.03, 121.56);
        assertTrue(helper.isLatLonValid());
        assertEquals(121.56, helper.getLongitude(), 0.0001);
        helper.resetLatLon();
        assertFalse(helper.isLatLonValid());
    }
}
