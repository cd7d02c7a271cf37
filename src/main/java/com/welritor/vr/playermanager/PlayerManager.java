/*
 * A process-wide singleton that sets up shared player state and builds Player instances wired to
 * native code. init must run first: it keeps the Application, registers a receiver that tells the
 * native side about volume and headset changes, and creates the media directory that clearCache
 * empties. createVideoPlayer gives each player a listener that forwards events and exceptions to
 * NativeInterface, tagged with the player's id. release only unregisters the receiver.
 */
package com.welritor.vr.playermanager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welritor.vr.common.L;
import com.welritor.vr.playermanager.jni.NativeInterface;

import java.io.File;

/**
 * 音视频播放管理类
 */

public class PlayerManager {

    static {
        L.d("PlayerManager", "player branch: master, version code: 26, version name: 1.0.25");
    }

    private static PlayerManager instance;
    private Application application;
    private AudioStateReceiver audioStateReceiver;
    private File mediaDirectory;

    private PlayerManager() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        L.d("PlayerManager", "init");
        this.application = application;
        registerAudioStateReceiver();
        mediaDirectory = createMediaDirectory();
    }

    /**
     * Does nothing if init never ran, because the application field is still null.
     */
    public void release() {
        unregisterAudioStateReceiver();
    }

    public void clearCache() {
        L.d("PlayerManager", "clear cache start");
        // Requires init, since mediaDirectory is set there. Only direct entries are removed;
        // File.delete returns false for a non-empty subdirectory, and that result is ignored.
        if (mediaDirectory.exists() && mediaDirectory.isDirectory()) {
            for (File file : mediaDirectory.listFiles()) {
                file.delete();
            }
        }
        L.d("PlayerManager", "clear cache end");
    }

    public Player createVideoPlayer() {
        Player player = new Player(application);
        L.d("PlayerManager", "createVideoPlayer, player id is " + player.getId());
        // The native side tells players apart by the id passed with each call, which is the same
        // id logged above.
        player.setOnUnityEventListener(new Player.PlayerEventListener() {
            @Override
            public void onPlayerEvent(Player player, int type, int arg, String data) {
                NativeInterface.getInstance().nativeOnPlayerEvent(player.getId(), type, arg, data);
            }

            @Override
            public void onPlayerException(Player player, int type, int arg, String data) {
                NativeInterface.getInstance().nativeOnExceptionEvent(player.getId(), type, arg, data);
            }
        });
        return player;
    }

    public void destroyVideoPlayer(Player player) {
        L.d("PlayerManager", "destroyVideoPlayer, player id is " + player.getId());
        player.release();
    }

    private File createMediaDirectory() {
        // A folder named media under the app's private files directory; mkdirs also creates any
        // missing parents.
        File mediaDirectory = new File(application.getApplicationContext().getFilesDir(), "media");
        if (!mediaDirectory.exists()) {
            mediaDirectory.mkdirs();
        }
        return mediaDirectory;
    }

    private void registerAudioStateReceiver() {
        audioStateReceiver = new AudioStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        application.registerReceiver(audioStateReceiver, filter);
    }

    private void unregisterAudioStateReceiver() {
        if (application != null && audioStateReceiver != null) {
            application.unregisterReceiver(audioStateReceiver);
        }
    }

    /**
     * Every branch ends in the same nativeOnVolumeChanged call; the branches only decide whether a
     * broadcast gets reported.
     */
    class AudioStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                NativeInterface.getInstance().nativeOnVolumeChanged();
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                // Reports only settled headset profile states; the connecting and disconnecting
                // transitions are skipped.
                if ((defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        == BluetoothAdapter.STATE_DISCONNECTED)
                        || (BluetoothAdapter.STATE_CONNECTED ==
                        defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET))) {
                    NativeInterface.getInstance().nativeOnVolumeChanged();
                }
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // A plug broadcast counts only if it carries the state extra; the extra's value is
                // not read.
                if (intent.hasExtra("state")) {
                    NativeInterface.getInstance().nativeOnVolumeChanged();
                }
            }
        }
    }

}
