/*
 * Callbacks a player fires during its lifecycle, each passing the reporting IPlayer so one
 * listener can serve several players; progress arrives as int positions, and errors and generic
 * events as int codes.
 */
package com.welritor.vr.playermanager.player;

public interface PlayerListener {

    void onPrepareStart(IPlayer player);

    void onPrepareFinish(IPlayer player);

    void onBufferingStart(IPlayer player);

    void onBufferingFinish(IPlayer player);

    void updatePlayingTime(IPlayer player, int position);

    void updateBufferedTime(IPlayer player, int buffered);

    void onVideoSizeChanged(IPlayer player, int videoWidth, int videoHeight);

    void onCompletion(IPlayer player);

    void onError(IPlayer player, int type, int what, String msg);

    void onEvent(IPlayer player, int type, int what, int arg1, Object object);
}
