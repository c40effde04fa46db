/*
 * Parses the server's ISO-8601 times with NetworkUtils and formats them with TimeUtils patterns.
 * It checks that bad or missing input gives null and that Group shows the raw text when its time
 * does not parse.
 */
package com.garsarel.yanxue.rules;

import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.utils.TimeUtils;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How the server's ISO times become the dates shown on home, group and incident screens. */
public class TimeFormatTest {

    @Test
    public void isoTimesFormatAndBadOnesGiveNull() {
        Date date = NetworkUtils.getNetworkTime("2018-05-01T08:00:00Z");
        assertEquals("2018.05.01", TimeUtils.getTime(date, "yyyy.MM.dd"));
        assertEquals("2018.05.01 08:00", TimeUtils.getTime(date, "yyyy.MM.dd HH:mm"));
        // 1 May 2018 was a Tuesday, shown as 周二 after the date.
        assertEquals("2018.05.01 周二", TimeUtils.getTimeAndWeek(date, "yyyy.MM.dd"));

        assertNull(NetworkUtils.getNetworkTime(null));
        assertNull(NetworkUtils.getNetworkTime(""));
        // Month 13 gives null rather than rolling over into January 2019, so the parse is strict.
        assertNull(NetworkUtils.getNetworkTime("2018-13-01T08:00:00Z"));
        assertNull(NetworkUtils.getNetworkTime("待定"));
        assertNull(TimeUtils.getTime((Date) null, "yyyy.MM.dd"));
        assertNull(TimeUtils.getTimeAndWeek(null, "yyyy.MM.dd"));
    }

    @Test
    public void groupDatesFallBackToTheServersText() {
        Group group = new Group();
        group.setStart_time("2018-05-01T08:00:00Z");
        group.setEnd_time("待定");
        assertEquals("2018.05.01", group.getStartTime("yyyy.MM.dd"));
        // 待定 does not parse, so the end date is the server's text unchanged.
        assertEquals("待定", group.getEndTime("yyyy.MM.dd"));
    }
}
