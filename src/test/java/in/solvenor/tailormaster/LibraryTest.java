/*
 * Runs library helpers that no screen reaches, each from a short caller under Robolectric. The
 * PBKDF2 generator is checked against fixed hex keys, including keys that span two blocks or are
 * cut short. The string helpers are checked for parsing and matching, with a mask argument that
 * picks which passed values give way to defaults. The app set id client must keep one id across
 * client instances, and the rewarded interstitial loader must log or rethrow an exception thrown
 * by its callback, depending on its type.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ads.RewardedInterstitialLoader;
import app.appset.AppSetIdClient;
import app.crypto.Pbkdf2Generator;
import app.crypto.Pbkdf2Params;
import q8.StringFunctions;

/** The library pieces no screen calls, each run from a short caller. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Ad unit id passed unchanged to both loader tests; both tests check only the failure path,
     * where the callback gets one error.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/5354046379";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    /**
     * Derives a key with HMAC-SHA1 and renders it as lowercase hex, so expected keys can be
     * written as strings; the password goes in as chars and the salt as String.getBytes bytes.
     */
    private static String pbkdf2(String password, String salt, int iterations, int keyLength) {
        Pbkdf2Params params = new Pbkdf2Params("HmacSHA1", "test", salt.getBytes(), iterations);
        StringBuilder hex = new StringBuilder();
        for (byte b : new Pbkdf2Generator(params).generateKey(password.toCharArray(), keyLength)) {
            // With a Byte argument, %02x prints a negative byte as its unsigned value, so every
            // byte gives exactly two digits; for example, (byte) -12 gives f4.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void pbkdf2GivesTheRfc6070Keys() {
        // The same password and salt with one iteration and then two give unrelated keys, so the
        // iteration count changes the output.
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", pbkdf2("password", "salt", 1, 20));
        assertEquals("ea600e44311f192490414fa62d3027f05da0c066", pbkdf2("password", "salt", 2, 20));
        // keyLength 0 gives one MAC length (20 bytes for SHA-1).
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", pbkdf2("password", "salt", 1, 0));
    }

    @Test
    public void pbkdf2JoinsAndTrimsBlocksAndKeepsNulChars() {
        // 25 bytes: a second block (index 2) cut to 5 bytes.
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                pbkdf2("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
        // 16 bytes: one block cut short; the NUL chars are password and salt bytes.
        assertEquals("56fa6aa75548099dcc37d7f03425e0c3", pbkdf2("pass\0word", "sa\0lt", 4096, 16));
    }

    @Test
    public void stringHelpersParseMatchAndCut() {
        assertEquals(Long.valueOf(12345), StringFunctions.toLongOrNull("12345"));
        assertTrue(StringFunctions.startsWith$default("Hello", "he", true, 0, null));
        // Mask 6 drops both the passed start index 3 and ignoreCase, so the search starts at 0 and
        // finds the b at index 1 rather than at 3.
        assertEquals(1, StringFunctions.indexOf$default("abcb", 'b', 3, true, 6, null));
        // Mask 2 drops the null missing-delimiter value; the cut is after the first '=', while
        // substringAfterLast below cuts after the last '/'.
        assertEquals("b=c", StringFunctions.substringAfter$default("a=b=c", "=", null, 2, null));
        assertEquals("c", StringFunctions.substringAfterLast$default("a/b/c", '/', null, 2, null));
        assertEquals("key", StringFunctions.substringBefore$default("key:val", ':', null, 2, null));
        // A string delimiter cuts at its first occurrence, giving a rather than a--b.
        assertEquals("a", StringFunctions.substringBefore$default("a--b--c", "--", null, 2, null));
        // Spaces, tab and newline go from both ends, but the inner space stays.
        assertEquals("x y", StringFunctions.trim(" \tx y \n").toString());
    }

    @Test
    public void parseHandlesSignsBoundsAndBadText() {
        assertEquals(Long.valueOf(-42), StringFunctions.toLongOrNull("-42"));
        assertEquals(Long.valueOf(7), StringFunctions.toLongOrNull("+7"));
        assertEquals(Long.valueOf(Long.MAX_VALUE), StringFunctions.toLongOrNull("9223372036854775807"));
        assertEquals(Long.valueOf(Long.MIN_VALUE), StringFunctions.toLongOrNull("-9223372036854775808"));
        // One past Long.MAX_VALUE and one below Long.MIN_VALUE give null rather than a wrapped
        // value, as does a 21-digit number.
        assertNull(StringFunctions.toLongOrNull("9223372036854775808"));
        assertNull(StringFunctions.toLongOrNull("-9223372036854775809"));
        assertNull(StringFunctions.toLongOrNull("123456789012345678901"));
        // An empty string, a lone sign, a trailing non-digit and a leading space each give null,
        // so no trimming happens before parsing.
        assertNull(StringFunctions.toLongOrNull(""));
        assertNull(StringFunctions.toLongOrNull("-"));
        assertNull(StringFunctions.toLongOrNull("+"));
        assertNull(StringFunctions.toLongOrNull("12a"));
        assertNull(StringFunctions.toLongOrNull(" 1"));
    }

    @Test
    public void startsWithMaskAndMissingDelimitersTakeTheDefaults() {
        // Mask bit 2 drops the passed ignoreCase: matching is case-sensitive.
        assertFalse(StringFunctions.startsWith$default("Hello", "he", true, 2, null));
        assertTrue(StringFunctions.startsWith$default("Hello", "He", true, 2, null));
        assertFalse(StringFunctions.startsWith$default("He", "Hello", true, 0, null));
        // Missing delimiters give the text itself by default, or the value passed without the mask.
        assertEquals("abc", StringFunctions.substringAfter$default("abc", "=", null, 2, null));
        assertEquals("none", StringFunctions.substringBefore$default("abc", "-", "none", 0, null));
        // In indexOf, mask 2 drops only the start index and keeps the passed ignoreCase, so 'B' is
        // missing case-sensitively and found at 1 case-insensitively.
        assertEquals(-1, StringFunctions.indexOf$default("abc", 'B', 0, false, 2, null));
        assertEquals(1, StringFunctions.indexOf$default("abc", 'B', 0, true, 2, null));
    }

    @Test
    public void appSetIdFallsBackToTheLocalIdAndKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The task completes asynchronously, so the test polls isComplete before reading the
        // result; the failure message carries the task's exception.
        final Task<AppSetIdInfo> first = new AppSetIdClient(context).getAppSetIdInfo();
        TestSupport.waitFor(first::isComplete, 10000);
        assertTrue(String.valueOf(first.getException()), first.isSuccessful());
        String id = first.getResult().getId();
        // Round-tripping through UUID.fromString checks that the id is a canonical lowercase UUID
        // string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(AppSetIdInfo.SCOPE_APP, first.getResult().getScope());
        // A second client on the same context must return the same id, so the first id outlives
        // the client that made it.
        final Task<AppSetIdInfo> second = new AppSetIdClient(context).getAppSetIdInfo();
        TestSupport.waitFor(second::isComplete, 10000);
        assertEquals(id, second.getResult().getId());
    }

    /**
     * Records every load failure, then throws the preset exception if one is set, so a test can
     * check how the loader treats exceptions from its callback.
     */
    private static final class Callback extends RewardedInterstitialAdLoadCallback {
        final List<LoadAdError> errors = new ArrayList<>();
        RuntimeException thrown;

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Recording comes before the throw, so the failure is counted even when the callback
            // then fails.
            errors.add(loadAdError);
            if (thrown != null) {
                throw thrown;
            }
        }
    }

    @Test
    public void rewardedInterstitialLoadAnswersWithNoAd() {
        Callback callback = new Callback();
        // run delivers the failure before returning, so the error list can be checked right after
        // it without waiting.
        new RewardedInterstitialLoader(RuntimeEnvironment.getApplication(), UNIT, new AdRequest.Builder().build(), callback).run();
        assertEquals(1, callback.errors.size());
        assertNotNull(callback.errors.get(0));
    }

    @Test
    public void loadReportsAnIllegalStateAndPassesOthersOn() {
        Callback callback = new Callback();
        callback.thrown = new IllegalStateException("callback failed");
        Runnable loader = new RewardedInterstitialLoader(RuntimeEnvironment.getApplication(), UNIT, new AdRequest.Builder().build(), callback);
        loader.run();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        // An IllegalStateException from the callback is caught and logged once under tag Ads, with
        // the load call's name and the same throwable, and run returns normally.
        assertEquals(1, logs.size());
        assertEquals("RewardedInterstitialAd.load", logs.get(0).msg);
        assertSame(callback.thrown, logs.get(0).throwable);
        callback.thrown = new IllegalArgumentException("not reported");
        try {
            // The same loader is run again with an IllegalArgumentException: it escapes run and
            // adds no log entry, so only illegal states are reported.
            loader.run();
            fail("IllegalArgumentException swallowed");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        }
    }
}
