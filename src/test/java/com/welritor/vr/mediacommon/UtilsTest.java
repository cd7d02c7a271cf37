/*
 * Checks the Utils URL classifiers by packing their seven answers for each input into a digit
 * string, and checks that jsonToVideoInfo reads uri, path and isLive.
 */
package com.welritor.vr.mediacommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welritor.vr.mediacommon.bean.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Each URL with its answers: http, rtsp, rtmp, network, local server, local network, remote. */
    @Test
    public void urlClasses() {
        String[][] cases = {
                {"HTTPS://example.com/a.mp4", "1001001"},
                {"http://127.0.0.1:8999/storage/a.m3u8", "1001110"},
                {"http://LOCALHOST/a", "1001110"},
                {"rtsp://10.1.2.3/live", "0101010"},
                {"rtmp://172.16.0.1/live", "0011010"},
                {"http://172.31.255.1/a", "1001010"},
                {"http://172.32.0.1/a", "1001001"},
                {"http://192.168.1.2/a", "1001010"},
                {"http://10.example.com/a", "1001001"},
                {"/storage/10.0.0.1/a.mp4", "0000000"},
                {"file:///sdcard/a.mp4", "0000000"},
                {null, "0000000"}};
        for (String[] c : cases) {
            String p = c[0];
            String got = "" + b(Utils.isHttpVideo(p)) + b(Utils.isRtspVideo(p)) + b(Utils.isRtmpVideo(p))
                    + b(Utils.isNetWorkVideo(p)) + b(Utils.isLocalServer(p))
                    + b(Utils.isLocalNetworkVideo(p)) + b(Utils.isRemoteNetWorkVideo(p));
            assertEquals(p, c[1], got);
        }

        VideoInfo info = Utils.jsonToVideoInfo("{\"uri\":\"u\",\"path\":\"p\",\"isLive\":true}");
        assertEquals("u", info.getUri());
        assertEquals("p", info.getPath());
        assertTrue(info.isLive());
        // Null input and truncated JSON both return null instead of throwing.
        assertNull(Utils.jsonToVideoInfo(null));
        assertNull(Utils.jsonToVideoInfo("{\"uri\":"));
    }

    private static int b(boolean v) {
        return v ? 1 : 0;
    }
}
