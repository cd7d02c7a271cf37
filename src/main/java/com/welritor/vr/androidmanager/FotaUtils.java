/*
 * Drives firmware-over-the-air updates through the SvrManager singleton. Checking, downloading,
 * installing and the status queries each send one command id; goToFotaForceUpdate also passes a
 * url. Results arrive through FotaListenerDelegate, which setListener registers. Unlike the
 * single-event delegates elsewhere in this package, one callback here carries four kinds of event,
 * told apart by the cmd code.
 */
package com.welritor.vr.androidmanager;

import com.skyworthdigital.upgrade.port.UpgradeInfo;
import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class FotaUtils {

    public interface FotaListener {
        void onVersion(boolean hasNewVersion, boolean forceUpdate, String newVer, String curVer);

        void onDownloadProgress(int percent);

        void onDownloadError(int errorCode);

        void onDownloadFinish();
    }

    /**
     * Codes 1 to 4 must match the cmd values the sender uses; any other cmd falls out of the
     * switch and nothing is called.
     */
    public static final class FotaListenerDelegate extends SvrCallback {
        public static final int ON_VERSION = 1;
        public static final int ON_DOWNLOAD_PROGRESS = 2;
        public static final int ON_DOWNLOAD_ERROR = 3;
        public static final int ON_DOWNLOAD_FINISH = 4;

        private FotaListener listener;

        FotaListenerDelegate(FotaListener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            switch (cmd) {
                case ON_VERSION: {
                    // Needs at least four result strings, in this order: new-version flag, force
                    // flag, new version, current version. Fewer than four throws
                    // IndexOutOfBoundsException.
                    listener.onVersion(Boolean.parseBoolean(result.get(0)), Boolean.parseBoolean(result.get(1)), result.get(2), result.get(3));
                    break;
                }
                case ON_DOWNLOAD_PROGRESS: {
                    // Integer.parseInt turns "50" into 50 but throws NumberFormatException on text
                    // such as "50%" or an empty string.
                    listener.onDownloadProgress(Integer.parseInt(result.get(0)));
                    break;
                }
                case ON_DOWNLOAD_ERROR: {
                    listener.onDownloadError(Integer.parseInt(result.get(0)));
                    break;
                }
                case ON_DOWNLOAD_FINISH: {
                    listener.onDownloadFinish();
                    break;
                }
            }
        }
    }

    public void setListener(FotaListener l) {
        SvrManager.getInstance().setCallback(C.SET_FOTA_LISTENER, new FotaListenerDelegate(l));
    }

    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_FOTA);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_FOTA);
    }

    public void checkUpdate() {
        SvrManager.getInstance().doCommand(C.CHECK_UPDATE);
    }

    public void goToDownload() {
        SvrManager.getInstance().doCommand(C.GOTO_DOWNLOAD);
    }

    public boolean isDownloading() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_DOWNLOADING);
    }

    public boolean isDownloadingFinished() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_DOWNLOADING_FINISHED);
    }

    public boolean hasNewVersion() {
        return SvrManager.getInstance().doBooleanCommand(C.HAS_NEW_VERSION);
    }

    public UpgradeInfo getUpgradeInfo() {
        // Casts the parcel's value to UpgradeInfo; a value of another type throws
        // ClassCastException, and a null parcel throws NullPointerException at getValue.
        return (UpgradeInfo) SvrManager.getInstance().doParcelCommand(C.GET_UPGRADE_INFO).getValue();
    }

    public int getPackageSize() {
        return SvrManager.getInstance().doIntCommand(C.GET_PACKAGE_SIZE);
    }

    public void installPackage() {
        SvrManager.getInstance().doCommand(C.INSTALL_PACKAGE);
    }
    public int getDownloadedSize(){
        return SvrManager.getInstance().doIntCommand(C.GET_DOWNLOADED_SIZE);
    }

    public void goToFotaForceUpdate(String url) {
        // The url is passed on as given, with no null or format check.
        SvrManager.getInstance().doCommandWithParams(C.FORCE_UPDATE, url);
    }

}
