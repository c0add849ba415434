/*
 * Checks how Logger.logDebug formats messages and how it falls back on bad formats, reading back
 * what it logged through Robolectric's ShadowLog.
 */
package com.miretix.soundbar.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Logger.enabled is static, so it is set back after each test; otherwise a failure would leave
     * logging off for later tests.
     */
    @After
    public void enable() {
        Logger.enabled = true;
    }

    private String last() {
        // Null when nothing was logged under tag T.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    // A good format formats; an unknown conversion or too few arguments logs the message with the arguments appended; disabled logs nothing.
    @Test
    public void debugLinesFormatOrFallBackAndStopWhenDisabled() {
        Logger.logDebug("T", "n=[%d] %s", 5, "ok");
        assertEquals("n=[5] ok", last());
        Logger.logDebug("T", "x=%q", 1);
        assertEquals("x=%q, 1", last());
        Logger.logDebug("T", "a=%s b=%s", "1");
        assertEquals("a=%s b=%s, 1", last());
        Logger.enabled = false;
        Logger.logDebug("T", "off");
        // Three entries remain, so the disabled call added none.
        assertEquals(3, ShadowLog.getLogsForTag("T").size());
    }
}
