// Stand-in for ExoPlayer's class h (the player factory), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Makes players.
 */
public final class h {

    private h() {
    }

    /**
     * Makes a player whose callbacks come on the looper of the calling thread (the main looper when
     * the thread has none). Renderers, track selection and load control play no part here.
     */
    public static ab a(e renderersFactory, kr trackSelector, c loadControl) {
        return new ab();
    }
}
