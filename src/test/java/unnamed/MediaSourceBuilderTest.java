/*
 * Checks which media source class MediaSourceBuilder picks for each file extension, and that a
 * CacheDataSourceFactory calls the upstream supplier it is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaSourceBuilderTest {

    @Test
    public void sourceKindFollowsContentType() {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder kinds = new StringBuilder();
        for (String name : new String[] {"a.mpd", "a.ism", "a.m3u8", "a.mp4"}) {
            Uri uri = Uri.parse("http://127.0.0.1:1/" + name);
            kinds.append(MediaSourceBuilder.createMediaSource(app, uri).getClass().getSimpleName())
                    .append(MediaSourceBuilder.createMediaSource(app, uri, 4096).getClass().getSimpleName())
                    .append(' ');
        }
        // Both overloads give the same class for each URL, and each of the four extensions gives a
        // different class.
        assertEquals("haha iqiq ibib fzfz ", kinds.toString());
    }

    @Test
    public void cacheReadsFromTheGivenUpstream() {
        int[] sources = {0};
        CacheDataSourceFactory factory = new CacheDataSourceFactory(RuntimeEnvironment.getApplication(), null,
                1 << 20, null, () -> {
                    sources[0]++;
                    return null;
                });
        // The lambda counts its calls, so this single call of a() must invoke it exactly once.
        factory.a();
        assertEquals(1, sources[0]);
    }
}
