// Stand-in for ExoPlayer's class mh (the assertions), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Argument and state checks.
 */
public final class mh {

    private mh() {
    }

    /**
     * Returns the reference, or throws when it is null.
     */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Throws when the expression is false.
     */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
