// Stand-in for ExoPlayer's class lh (the default data source factory), as the SDK's code names it:
// not the real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.content.Context;

/**
 * Makes data sources for a user agent. The sources read nothing here (see {@link la}).
 */
public class lh implements la.a {

    public lh(Context context, String userAgent) {
    }

    @Override
    public la a() {
        return new la() {
        };
    }
}
