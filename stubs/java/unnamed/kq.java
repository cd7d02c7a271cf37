// Stand-in for ExoPlayer's class kq (the track selection array), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * One selection (or null) per renderer.
 */
public final class kq {
    private final kp[] selections;

    public kq(kp... selections) {
        this.selections = selections;
    }

    public kp[] a() {
        return selections.clone();
    }

    public kp a(int index) {
        return selections[index];
    }
}
