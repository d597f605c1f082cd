/*
 * Checks one launch on a fresh app through AppStart.run: the launcher is SplashActivity, it opens
 * DashboardActivity and is finishing, and the dashboard shows exactly four tiles.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    @Test
    public void splashOpensTheDashboardWithItsTiles() throws Exception {
        AppStart.Result result = AppStart.run();
        assertEquals("SplashActivity", result.shown.get(0));
        assertEquals("DashboardActivity", result.shown.get(1));
        assertEquals(4, result.tiles.size());
        assertTrue(result.splashFinished);
    }
}
