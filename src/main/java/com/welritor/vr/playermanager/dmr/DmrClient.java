/*
 * Wraps one MediaControlBroadcastFactory whose receiver is live from construction until release
 * and delivers server play, pause, stop and seek broadcasts to the given listener.
 */
package com.welritor.vr.playermanager.dmr;

import android.app.Application;

import com.welritor.vr.common.L;

/**
 * DMR 客户端，创建时注册播放控制广播接收，释放时注销
 */
public class DmrClient {
    private MediaControlBroadcastFactory factory = null;

    public DmrClient(Application application,
                     MediaControlBroadcastFactory.IMediaControlListener listener) {
        factory = new MediaControlBroadcastFactory(application);
        factory.register(listener);
        L.d("DmrClient", "create DmrClient");
    }

    public void release() {
        factory.unregister();
        L.d("DmrClient", "release DmrClient");
    }
}
