/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.MediaInfo: not the real native decoder's
 * info, a plain replacement so the SDK's code can run here. It names the stand-in decoders that
 * IjkMediaPlayer reports for a prepared stream.
 */
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    /** Name of the video decoder, null when the stream has no video. */
    public String mVideoDecoder;
    /** Name of the audio decoder, null when the stream has no audio. */
    public String mAudioDecoder;
}
