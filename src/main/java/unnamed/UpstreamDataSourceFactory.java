package unnamed;

import android.content.Context;

/**
 * The network {@link la.a}: it hands out the data sources of an {@link lh} made with the app's
 * user agent.
 */
public class UpstreamDataSourceFactory implements la.a {
    private final lh httpFactory;

    public UpstreamDataSourceFactory(Context context) {
        httpFactory = new lh(context, ni.a(context, context.getPackageName()));
    }

    @Override
    public la a() {
        return httpFactory.a();
    }
}
