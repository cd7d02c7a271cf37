// Stand-in for ExoPlayer's class ku (the allocator), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Gives memory for loading.
 */
public interface ku {
}
