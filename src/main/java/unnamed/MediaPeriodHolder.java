package unnamed;

import android.util.Log;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Holds one media period with its streams and track selection, plus the offset between renderer
 * time and period time; next points to the following holder.
 */
final class MediaPeriodHolder {

    public final ga mediaPeriod;
    public final Object uid;
    public final gf[] sampleStreams;
    public final boolean[] mayRetainStreamFlags;

    public p info;
    public long rendererPositionOffset;
    public boolean prepared;
    public boolean hasEnabledTracks;
    public MediaPeriodHolder next;
    public TrackGroupArray trackGroups;
    public ks trackSelectorResult;

    private ks lastTrackSelectorResult;
    private final x[] rendererCapabilities;
    private final kr trackSelector;
    private final gb mediaSource;

    /**
     * Creates a new holder with information required to play it as part of a timeline.
     *
     * @param rendererCapabilities The renderer capabilities.
     * @param rendererPositionOffsetUs The renderer time of the start of the period.
     * @param trackSelector The track selector.
     * @param loadControl The load control.
     * @param mediaSource The media source that produced the media period.
     * @param uid The unique identifier for the corresponding timeline period.
     * @param info Information used to identify this media period in its timeline period.
     */
    public MediaPeriodHolder(x[] rendererCapabilities, long rendererPositionOffsetUs,
                             kr trackSelector, ku loadControl, gb mediaSource, Object uid,
                             p info) {
        this.rendererCapabilities = rendererCapabilities;
        // Chosen so that toRendererTime(info.b) equals rendererPositionOffsetUs. With 1,000,000
        // and info.b = 200,000 the offset is 800,000, so period time 200,000 maps to renderer time
        // 1,000,000.
        this.rendererPositionOffset = rendererPositionOffsetUs - info.b;
        this.trackSelector = trackSelector;
        this.mediaSource = mediaSource;
        this.uid = mh.a(uid);
        this.info = info;
        // Both arrays are indexed like rendererCapabilities, with one slot per renderer.
        sampleStreams = new gf[rendererCapabilities.length];
        mayRetainStreamFlags = new boolean[rendererCapabilities.length];
        ga mediaPeriod = mediaSource.a(info.a, loadControl);
        // When info.c is not Long.MIN_VALUE the period is wrapped in ft, and release() unwraps it
        // using the same test.
        this.mediaPeriod = info.c != Long.MIN_VALUE
                ? new ft(mediaPeriod, true, 0, info.c) : mediaPeriod;
    }

    /**
     * Converts a period time to the corresponding renderer time.
     *
     * @param periodTimeUs A period time, in microseconds.
     * @return The corresponding renderer time, in microseconds.
     */
    public long toRendererTime(long periodTimeUs) {
        return periodTimeUs + getRendererPositionOffset();
    }

    /**
     * Converts a renderer time to the corresponding period time.
     *
     * @param rendererTimeUs A renderer time, in microseconds.
     * @return The corresponding period time, in microseconds.
     */
    public long toPeriodTime(long rendererTimeUs) {
        return rendererTimeUs - getRendererPositionOffset();
    }

    /**
     * Returns the offset between renderer time and period time, in microseconds.
     */
    public long getRendererPositionOffset() {
        return rendererPositionOffset;
    }

    /**
     * Returns whether the period is fully buffered, meaning {@link #prepared} is true and, if it has
     * enabled tracks, {@link ga#d()} returns {@link Long#MIN_VALUE}.
     */
    public boolean isFullyBuffered() {
        // Once prepared, a period with no enabled tracks counts as fully buffered whatever d()
        // reports.
        return prepared && (!hasEnabledTracks || mediaPeriod.d() == Long.MIN_VALUE);
    }

    /**
     * Returns the buffered position in microseconds. If the holder isn't fully buffered, this is an
     * estimate of the buffered position.
     *
     * @param bufferedPositionUnknown Whether to return the end position of the period instead of
     *     {@link Long#MIN_VALUE} when the period is buffered to its end.
     * @return An estimate of the absolute buffered position in microseconds.
     */
    public long getBufferedPositionUs(boolean bufferedPositionUnknown) {
        if (!prepared) {
            return info.b;
        }
        long bufferedPositionUs = mediaPeriod.d();
        return bufferedPositionUs == Long.MIN_VALUE
                ? (bufferedPositionUnknown ? info.e : Long.MIN_VALUE) : bufferedPositionUs;
    }

    /** Returns the next load time, or 0 if the period is not prepared. */
    public long getNextLoadPositionUs() {
        return !prepared ? 0 : mediaPeriod.e();
    }

    /**
     * Handles the media period being prepared.
     *
     * @param playbackSpeed The current playback speed.
     */
    public void handlePrepared(float playbackSpeed) {
        prepared = true;
        // trackGroups must be set before applyTrackSelection passes it to the selector. That call
        // must come before selectTracks, which reads the resulting trackSelectorResult.
        trackGroups = mediaPeriod.b();
        applyTrackSelection(playbackSpeed);
        long newStartPositionUs = selectTracks(info.b, false);
        // Adjust the offset to compensate for the new start position.
        rendererPositionOffset += info.b - newStartPositionUs;
        info = info.a(newStartPositionUs);
    }

    /**
     * Continues loading the media period if it is prepared.
     *
     * @param rendererPositionUs The current renderer position in microseconds.
     */
    public void continueLoading(long rendererPositionUs) {
        if (prepared) {
            mediaPeriod.a(toPeriodTime(rendererPositionUs));
        }
    }

    /**
     * Discards buffers for all tracks controlled by this period.
     *
     * @param rendererPositionUs The current renderer position in microseconds.
     */
    public void discardBuffer(long rendererPositionUs) {
        long periodTimeUs = toPeriodTime(rendererPositionUs);
        mediaPeriod.c(periodTimeUs);
    }

    /**
     * Applies a track selection to the period.
     *
     * @param playbackSpeed The current playback speed.
     * @return True if the selection was applied, false otherwise.
     */
    public boolean applyTrackSelection(float playbackSpeed) {
        ks newTrackSelectorResult =
                trackSelector.a(rendererCapabilities, trackGroups);
        // Only trackSelectorResult is stored here; lastTrackSelectorResult changes in
        // selectTracks. The comparison is therefore against the selection last handed to the media
        // period.
        if (newTrackSelectorResult.a(lastTrackSelectorResult)) {
            return false;
        }
        trackSelectorResult = newTrackSelectorResult;
        for (kp trackSelection : trackSelectorResult.c.a()) {
            if (trackSelection != null) {
                trackSelection.a(playbackSpeed);
            }
        }
        return true;
    }

    /**
     * Selects tracks for the holder with the media period.
     *
     * @param positionUs The target playback position in microseconds.
     * @param forceRecreateStreams Whether all streams should be recreated.
     * @return The actual position to which the media period was seeked, in microseconds.
     */
    public long selectTracks(long positionUs, boolean forceRecreateStreams) {
        return selectTracks(positionUs, forceRecreateStreams, new boolean[rendererCapabilities.length]);
    }

    /**
     * Selects new tracks for the holder.
     *
     * @param positionUs The target playback position in microseconds.
     * @param forceRecreateStreams Whether all streams should be recreated.
     * @param streamResetFlags Track-indexed array which will be filled to indicate which of the
     *     renderers should be reset if a discontinuity was required.
     * @return The actual position to which the media period was seeked, in microseconds.
     */
    public long selectTracks(long positionUs, boolean forceRecreateStreams,
                             boolean[] streamResetFlags) {
        // Check whether we can retain the current track selection.
        for (int i = 0; i < trackSelectorResult.a; i++) {
            // Must compare with lastTrackSelectorResult before setTrackSelectorResult below
            // replaces it. forceRecreateStreams clears every flag.
            mayRetainStreamFlags[i] = !forceRecreateStreams
                    && trackSelectorResult.a(lastTrackSelectorResult, i);
        }

        // Clear existing stream references for all renderers.
        clearNoSampleStreams(sampleStreams);

        // Update the stored track selector result.
        setTrackSelectorResult(trackSelectorResult);

        // Select the period for the new selection. This may modify the selection specified by the
        // track selector.
        kq trackSelections = trackSelectorResult.c;
        // Renderers whose a() is 5 have null entries at this point. mediaPeriod.a may move
        // positionUs, and the moved value is what gets returned.
        positionUs = mediaPeriod.a(trackSelections.a(),
                mayRetainStreamFlags, sampleStreams, streamResetFlags, positionUs);

        // Recomputed on every selection: true only when a renderer whose a() is not 5 receives a
        // stream.
        hasEnabledTracks = false;
        // Create new streams for the new selection.
        createSampleStreams(sampleStreams);
        for (int i = 0; i < sampleStreams.length; i++) {
            if (sampleStreams[i] != null) {
                // A non-null stream is expected only where trackSelectorResult enables the
                // renderer, and a null one only where no selection exists.
                mh.b(trackSelectorResult.a(i));
                if (rendererCapabilities[i].a() != 5) {
                    hasEnabledTracks = true;
                }
            } else {
                mh.b(trackSelections.a(i) == null);
            }
        }
        return positionUs;
    }

    /** Releases the media period. */
    public void release() {
        // Null disables the current tracks without enabling any.
        setTrackSelectorResult(null);
        // A RuntimeException from releasing is logged, not rethrown.
        try {
            // Must match the wrapping test in the constructor, so mediaSource gets back the period
            // it created.
            if (info.c != Long.MIN_VALUE) {
                mediaSource.a(((ft) mediaPeriod).a);
            } else {
                mediaSource.a(mediaPeriod);
            }
        } catch (RuntimeException e) {
            Log.e("MediaPeriodHolder", "Period release failed.", e);
        }
    }

    // Internal methods.

    private void setTrackSelectorResult(ks trackSelectorResult) {
        // Old tracks are disabled before new ones are enabled. Both loops visit the same entries,
        // so each d() has a matching e().
        if (lastTrackSelectorResult != null) {
            disableTracks(lastTrackSelectorResult);
        }
        lastTrackSelectorResult = trackSelectorResult;
        if (lastTrackSelectorResult != null) {
            enableTracks(lastTrackSelectorResult);
        }
    }

    private void enableTracks(ks trackSelectorResult) {
        for (int i = 0; i < trackSelectorResult.a; i++) {
            boolean rendererEnabled = trackSelectorResult.a(i);
            kp trackSelection = trackSelectorResult.c.a(i);
            if (rendererEnabled && trackSelection != null) {
                trackSelection.d();
            }
        }
    }

    private void disableTracks(ks trackSelectorResult) {
        for (int i = 0; i < trackSelectorResult.a; i++) {
            boolean rendererEnabled = trackSelectorResult.a(i);
            kp trackSelection = trackSelectorResult.c.a(i);
            if (rendererEnabled && trackSelection != null) {
                trackSelection.e();
            }
        }
    }

    /**
     * Clears all sample streams of renderers whose {@link x#a()} is 5.
     *
     * @param sampleStreams The {@link gf}s to update.
     */
    private void clearNoSampleStreams(gf[] sampleStreams) {
        for (int i = 0; i < rendererCapabilities.length; i++) {
            if (rendererCapabilities[i].a()
                    == 5) {
                sampleStreams[i] = null;
            }
        }
    }

    /**
     * Creates sample streams for all {@link x}s whose {@link x#a()} is 5 and that are enabled
     * in the current track selection.
     *
     * @param sampleStreams The {@link gf}s to update.
     */
    private void createSampleStreams(gf[] sampleStreams) {
        for (int i = 0; i < rendererCapabilities.length; i++) {
            if (rendererCapabilities[i].a()
                    == 5 && trackSelectorResult.a(i)) {
                sampleStreams[i] = new fx();
            }
        }
    }
}
