package unnamed;

import android.content.Context;

import java.io.File;

/**
 * A {@link la.a} that produces {@link la} instances
 * reading through the cache from the given upstream factory, by default an
 * {@link UpstreamDataSourceFactory}
 */
public class CacheDataSourceFactory implements la.a {
    private mf cache;
    private final la.a upstreamFactory;

    public CacheDataSourceFactory(Context context, long maxCacheSize) {
        // Passes no directory, encryption key or upstream factory, so the cache lives in the
        // default media directory.
        this(context, null, maxCacheSize, null, null);
    }

    /**
     *  CacheDataSourceFactory的构造方法
     * @param context 问切面上下文
     * @param cacheDir 缓存文件路径
     * @param maxCacheSize 缓存文件最大值
     * @param cacheEncryptKey 缓存加密密钥
     * @param upstreamDataSourceFactory 上游数据源的工厂类
     */
    public CacheDataSourceFactory(Context context,
                                  String cacheDir,
                                  long maxCacheSize,
                                  byte[] cacheEncryptKey,
                                  la.a upstreamDataSourceFactory) {
        if (cacheDir == null) {
            //如果没有指定缓存目录，使用默认目录
            File rootDir = new File(context.getApplicationContext().getFilesDir(), "media");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            if (mf.b(rootDir)) {
                // An ls.a thrown here is only printed; the constructor still goes on to create the
                // cache.
                try {
                    if (cache != null) {
                        cache.c();
                    } else {
                        mf.b();
                    }
                } catch (ls.a e) {
                    e.printStackTrace();
                }
            }
            //初始化mf对象
            cache = new mf(rootDir, new me(maxCacheSize), cacheEncryptKey);
        } else {
            //如果传入了缓存目录，只初始化mf
            cache = new mf(new File(cacheDir), new me(maxCacheSize), cacheEncryptKey);
        }
        // Without an upstream factory, an UpstreamDataSourceFactory is made.
        this.upstreamFactory = upstreamDataSourceFactory != null
                ? upstreamDataSourceFactory : new UpstreamDataSourceFactory(context);
    }

    /**
     * Every call builds a new lu over the same cache, with a fresh source from upstreamFactory.
     */
    @Override
    public la a() {
        //通过CacheDataSourceFactory自身的cache变量和upstreamFactory来创建DataSource
        return new lu(cache, upstreamFactory.a(), 0);
    }
}
