// Stand-in for ExoPlayer's class ks (the track selector result), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import java.util.Objects;

/**
 * Which of {@link #a} renderers are enabled, and their selections {@link #c}.
 */
public final class ks {
    public final int a;
    public final kq c;
    private final boolean[] rendererEnabled;

    public ks(boolean[] rendererEnabled, kq selections) {
        a = rendererEnabled.length;
        c = selections;
        this.rendererEnabled = rendererEnabled;
    }

    /**
     * Returns whether the renderer is enabled.
     */
    public boolean a(int index) {
        return rendererEnabled[index];
    }

    /**
     * Returns whether the other result selects the same for every renderer.
     */
    public boolean a(ks other) {
        if (other == null || other.a != a) {
            return false;
        }
        for (int i = 0; i < a; i++) {
            if (!a(other, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether the other result selects the same for one renderer.
     */
    public boolean a(ks other, int index) {
        return other != null && rendererEnabled[index] == other.rendererEnabled[index]
                && Objects.equals(c.a(index), other.c.a(index));
    }
}
