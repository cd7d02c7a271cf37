/*
 * A lazily created singleton that connects to a service through SvrManager and holds one instance
 * of each device helper. init must run first: it picks the Application, registers connection
 * callbacks that update initialized and wake waiting threads, and then builds the helpers. Until
 * init succeeds, every getter returns null. Most getters first call checkThread, which makes a
 * background caller wait up to five seconds for the connection outcome while main-thread callers
 * pass straight through.
 */
package com.welritor.vr.androidmanager;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welritor.vr.androidmanager.apk.ApkUtils;
import com.welritor.vr.androidmanager.app.AppUtils;
import com.welritor.vr.androidmanager.bluetooth.BluetoothUtils;
import com.welritor.vr.androidmanager.locale.LocaleUtils;
import com.welritor.vr.androidmanager.wfd.WifiDisplayUtils;
import com.welritor.vr.androidmanager.wifi.WifiUtils;
import com.welritor.vr.common.L;
import com.welritor.vr.common.Utils;
import com.welritor.vr.statistic.StatisticsUtils;
import com.welritor.vr.svrapi.ISvrService;
import com.welritor.vr.svrapi.SvrManager;
import com.unity3d.player.UnityPlayer;

public class AndroidInterface {

    private static final String TAG = "AndroidInterface";

    static {
        L.d(TAG, "Android interface branch: , version code: 19, version name: 0.1.19-2707ad2");
    }

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile AndroidInterface mInstance = null;
    private PackageManager mPackageManager;
    private Application mApp;

    private ApkUtils mApkUtils;
    private AppUtils mAppUtils;
    private BatteryUtils mBatteryUtils;
    private WifiUtils mWifiUtils;
    private BrightnessUtils mBrightnessUtils;
    private VolumeUtils mVolumeUtils;
    private TimeUtils mTimeUtils;
    private FotaUtils mFotaUtils;
    private WFDUtils mWFDUtils;
    private DeviceUtils mDeviceUtils;
    private StorageUtils mStorageUtils;
    private BluetoothUtils mBluetoothUtils;
    private PermissionUtils mPermissionUtils;
    private ProximitySensorUtils mProximitySensorUtils;
    private WifiDisplayUtils mWifiDisplayUtils;
    private WakeLockUtils mWakeLockUtils;
    private LocaleUtils mLocaleUtils;
    private StatisticsUtils mStatisticsUtils;

    /**
     * Written by the SvrManager callbacks and read by checkThread on caller threads, so it must be
     * visible across threads.
     */
    private volatile boolean initialized;
    private InitListener initListener;
    // 保证在主线程中不会阻塞
    private Object lock = new Object();

    private AndroidInterface() {
    }

    public static AndroidInterface getInstance() {
        if (mInstance == null) {
            synchronized (AndroidInterface.class) {
                if (mInstance == null) {
                    mInstance = new AndroidInterface();
                }
            }
        }

        return mInstance;
    }

    public void init(Application app) {
        init(app, null);
    }

    public void init(Application app, InitListener listener) {
        // mPackageManager acts as the done flag. A repeat call returns here and its listener is
        // dropped. When no Application could be found, init returns before this is set, so a later
        // call can retry.
        if (mPackageManager != null) {
            L.d(TAG, "It is already initialized.");
            return;
        }
        L.d(TAG, "init " + (app != null) + ", thread id=" + Thread.currentThread().getId() + ", main thread id=" + Looper.getMainLooper().getThread().getId());
        if (app == null) {
            this.mApp = UnityPlayer.currentActivity.getApplication();
        }else {
            this.mApp = app;
        }
        if (mApp != null) {
            initListener = listener;
        } else {
            // The exception is thrown and caught only to print a stack trace; init then returns
            // with every helper left null.
            try {
                throw new Exception("Application is null.");
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "init-Application is null.");
                return;
            }
        }
        // These callbacks can arrive after init has returned. Each one sets initialized, wakes any
        // thread in checkThread, and only then informs initListener.
        SvrManager.getInstance().init(mApp, new SvrManager.ConnectListener() {

            @Override
            public void onConnected(ISvrService svrService) {
                initialized = true;
                releaseLock();
                if (initListener != null) {
                    initListener.onInitialized();
                }
            }

            @Override
            public void onDisconnected() {
                initialized = false;
                releaseLock();
                if (initListener != null) {
                    initListener.onReleased();
                }
            }

            @Override
            public void onConnectError() {
                initialized = false;
                releaseLock();
                if (initListener != null) {
                    initListener.onInitError();
                }
            }
        });

        mPackageManager = mApp.getPackageManager();

        mApkUtils = new ApkUtils();
        mAppUtils = new AppUtils(mApp);
        mBatteryUtils = new BatteryUtils();
        mWifiUtils = new WifiUtils();
        mBrightnessUtils = new BrightnessUtils();
        mVolumeUtils = new VolumeUtils();
        mTimeUtils = new TimeUtils();
        mFotaUtils = new FotaUtils();
        mWFDUtils = new WFDUtils();
        mDeviceUtils = new DeviceUtils();
        mStorageUtils = new StorageUtils();
        mBluetoothUtils = new BluetoothUtils();
        mPermissionUtils = new PermissionUtils();
        mProximitySensorUtils = new ProximitySensorUtils();
        mWifiDisplayUtils = new WifiDisplayUtils();
        mWakeLockUtils = new WakeLockUtils(mApp);
        mLocaleUtils = new LocaleUtils(mApp);
        mStatisticsUtils = new StatisticsUtils();
    }

    /**
     * Clears initialized and wakes waiters before SvrManager is released. mPackageManager stays
     * set, so a later init call returns early without reconnecting.
     */
    public void release() {
        L.d(TAG, "release");
        initialized = false;
        releaseLock();
        SvrManager.getInstance().release();
    }

    private void startControllerService() {
        mApp.sendBroadcast(new Intent("com.welritor.start_controller_service"));
    }

    private void releaseLock() {
        // notifyAll must be called while holding lock, otherwise it throws
        // IllegalMonitorStateException; it wakes every thread blocked in checkThread.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void checkThread() {
        synchronized (lock) {
            long threadID = Thread.currentThread().getId();
            long mainThreadID = Looper.getMainLooper().getThread().getId();
            L.d(TAG, "caller name=" + Utils.getMethodName() + ", caller thread id=" + threadID + ", main thread id=" + mainThreadID);
            // The flag is tested under lock, and the callbacks set it before taking lock to
            // notify, so a notify cannot slip in between this test and the wait. After a connect
            // error initialized stays false, so each later background call waits the full 5000 ms.
            if (threadID == mainThreadID || initialized) {
                // do nothing
            } else {
                try {
                    // wait releases lock while blocked. A wake-up, a timeout or an interrupt all
                    // let the caller continue, so a helper can be returned while the service is
                    // not connected.
                    lock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        L.d(TAG, "call " + Utils.getMethodName() + " done");
    }

    public ApkUtils getApkUtils() {
        checkThread();
        return mApkUtils;
    }

    public AppUtils getAppUtils() {
        checkThread();
        return mAppUtils;
    }

    public BatteryUtils getBatteryUtils() {
        checkThread();
        return mBatteryUtils;
    }

    public WifiUtils getWifiUtils() {
        checkThread();
        return mWifiUtils;
    }

    public BrightnessUtils getBrightnessUtils() {
        checkThread();
        return mBrightnessUtils;
    }

    public VolumeUtils getVolumeUtils() {
        checkThread();
        return mVolumeUtils;
    }

    public TimeUtils getTimeUtils() {
        checkThread();
        return mTimeUtils;
    }

    public FotaUtils getFotaUtils() {
        checkThread();
        return mFotaUtils;
    }

    public WFDUtils getWFDUtils() {
        checkThread();
        return mWFDUtils;
    }

    public DeviceUtils getDeviceUtils() {
        checkThread();
        return mDeviceUtils;
    }

    public StorageUtils getStorageUtils() {
        checkThread();
        return mStorageUtils;
    }

    public BluetoothUtils getBluetoothUtils() {
        checkThread();
        return mBluetoothUtils;
    }

    public PermissionUtils getPermissionUtils() {
        checkThread();
        return mPermissionUtils;
    }

    public ProximitySensorUtils getProximitySensorUtils() {
        checkThread();
        return mProximitySensorUtils;
    }

    public WifiDisplayUtils getWifiDisplayUtils() {
        checkThread();
        return mWifiDisplayUtils;
    }

    /**
     * This getter and getLocaleUtils skip checkThread and return at once on any thread.
     */
    public WakeLockUtils getWakeLockUtils() {
        return mWakeLockUtils;
    }

    public LocaleUtils getLocaleUtils() {
        return mLocaleUtils;
    }

    public StatisticsUtils getStatisticsUtils() {
        checkThread();
        return mStatisticsUtils;
    }

    /**
     * One method runs for each SvrManager connection outcome: onInitialized on connect,
     * onInitError on a connect error and onReleased on disconnect.
     */
    public interface InitListener {
        void onInitialized();

        void onInitError();

        void onReleased();
    }
}
