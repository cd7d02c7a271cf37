/*
 * Checks that each StatisticsUtils call reaches the service as one command, using SvrCase's ai and
 * svr fixtures and its commands() log of codes with bracketed arguments joined by ";".
 */
package com.welritor.vr.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welritor.vr.androidmanager.SvrCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilsTest extends SvrCase {

    @Test
    public void loginAndEventsReachTheService() {
        StatisticsUtils stats = ai.getStatisticsUtils();
        // The service answers 1501, the code hasLogin sends, with true.
        svr.setAnswer(1501, true);
        stats.setBaseUrl("http://stats");
        assertTrue(stats.hasLogin());
        stats.login();
        stats.login("ann", "pw");
        stats.commonStatistic("open");
        stats.commonStatistic("play", "v1");
        stats.commonStatisticCollect("stop", "v2");
        assertEquals("1500[http://stats];1501;1502;1503[ann, pw];1504[open];1505[play, v1];1506[stop, v2]", commands());
    }
}
