/*
 * Builds a gb media source for a URI, picking its builder from the integer ni.b returns for that
 * URI. One overload reads through two disk caches whose size is clamped against the data
 * partition; the other reads straight from upstream factories with no cache. Any other type value
 * throws IllegalStateException.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.welritor.vr.common.L;

/**
 * A MediaSourceBuilder is a MediaSource factory.
 * This class is mainly used to setup the cache.
 */
public class MediaSourceBuilder {
    private static final String TAG = MediaSourceBuilder.class.getSimpleName();

    /**
     * @param uri MediaItem uri.
     * @param cacheSize cache size, in MiB.
     */
    public static gb createMediaSource(
            Context context, Uri uri, long cacheSize) {
        // The floor applies first and the cap second, so the cap wins on a small partition: a 2000
        // MiB partition caps at 1600 (integer division), overriding the 2048 floor.
        if (cacheSize < 2048) {
            cacheSize = 2048;
        }
        if (cacheSize > getDataPartitionSizeMb() * 4 / 5) {
            cacheSize = getDataPartitionSizeMb() * 4 / 5;
        }
        L.d(TAG, "set cache is " + cacheSize + " MB");
        // cache size unit is mb, but CacheDataSourceFactory expect byte.
        cacheSize *= 1024 * 1024;
        //构造两个CacheDataSourceFactory对象
        CacheDataSourceFactory videoCacheFactory = new CacheDataSourceFactory(context, cacheSize);
        // Both factories get no cache directory, so each opens the default media directory under
        // the app files dir with its own mf instance.
        CacheDataSourceFactory audioCacheDataSourceFactory = new CacheDataSourceFactory(context, cacheSize);

        int type = ni.b(uri);
        // Cases 0 and 1 wrap the first factory and pass the second separately; cases 2 and 3 use
        // only the first.
        switch (type) {
            case 0:
                return new ha.c(
                                new hd.a(videoCacheFactory), audioCacheDataSourceFactory)
                        .a(uri);
            case 1:
                return new iq.a(
                                new in.a(videoCacheFactory),
                                audioCacheDataSourceFactory)
                        .a(uri);
            case 2:
                return new ib.a(videoCacheFactory)
                        .a(uri);
            case 3:
                return new fz.a(videoCacheFactory).a(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    public static gb createMediaSource(
            Context context, Uri uri) {
        // No cache here: the first factory goes straight upstream and the second is an lh built
        // from the context and ni.a of the package name.
        UpstreamDataSourceFactory videoDataSourceFactory = new UpstreamDataSourceFactory(context);
        lh audioDataSourceFactory = new lh(context,
                ni.a(context, context.getPackageName()));

        int type = ni.b(uri);
        switch (type) {
            case 0:
                return new ha.c(
                        new hd.a(videoDataSourceFactory), audioDataSourceFactory).a(uri);
            case 1:
                return new iq.a(
                        new in.a(videoDataSourceFactory), audioDataSourceFactory)
                        .a(uri);
            case 2:
                return new ib.a(videoDataSourceFactory).a(uri);
            case 3:
                return new fz.a(videoDataSourceFactory).a(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Use android api to get data partition size.
     *
     * @return partition size in MiB.
     */
    private static int getDataPartitionSizeMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Shifting right by 20 divides by 1024 * 1024, giving whole MiB rounded down; 64 GiB gives
        // 65536.
        long totalSizeInMiB = stat.getTotalBytes() >> 20;
        return (int) totalSizeInMiB;
    }
}
