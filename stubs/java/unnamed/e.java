// Stand-in for ExoPlayer's class e (the renderers factory), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.content.Context;

/**
 * Makes the renderers. Nothing is decoded here.
 */
public class e {

    public e(Context context, int extensionRendererMode) {
    }
}
