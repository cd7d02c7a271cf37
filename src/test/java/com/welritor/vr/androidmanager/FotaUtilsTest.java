/*
 * Checks FotaUtils against the SVR service. Each method sends its own command number and returns
 * the preset reply, and goToFotaForceUpdate logs its URL as its only argument. Callbacks on
 * command 704 are mapped by event number onto the FotaListener methods.
 */
package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.skyworthdigital.upgrade.port.UpgradeInfo;
import com.welritor.vr.svrapi.SvrParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FotaUtilsTest extends SvrCase {

    @Test
    public void commandsAndEvents() throws Exception {
        FotaUtils fota = ai.getFotaUtils();
        final List<String> got = new ArrayList<>();
        // Setting the listener logs the first command, 704, which is also the command its
        // callbacks arrive on.
        fota.setListener(new FotaUtils.FotaListener() {
            public void onVersion(boolean hasNew, boolean force, String newVer, String curVer) {
                got.add("version " + hasNew + " " + force + " " + newVer + " " + curVer);
            }

            public void onDownloadProgress(int percent) {
                got.add("progress " + percent);
            }

            public void onDownloadError(int errorCode) {
                got.add("error " + errorCode);
            }

            public void onDownloadFinish() {
                got.add("finish");
            }
        });
        // The UpgradeInfo wrapped in an SvrParcel is expected back as the same instance, per
        // assertSame.
        UpgradeInfo info = new UpgradeInfo();
        svr.setAnswer(706, true);
        svr.setAnswer(708, true);
        svr.setAnswer(709, SvrParcel.wrap(info));
        svr.setAnswer(710, 4096);
        svr.setAnswer(712, 1024);
        // From here each call logs one command in sequence, 701 through 713.
        fota.resume();
        fota.pause();
        fota.checkUpdate();
        fota.goToDownload();
        assertTrue(fota.isDownloading());
        // 707 has no preset answer, and isDownloadingFinished is expected to report false.
        assertFalse(fota.isDownloadingFinished());
        assertTrue(fota.hasNewVersion());
        assertSame(info, fota.getUpgradeInfo());
        assertEquals(4096, fota.getPackageSize());
        fota.installPackage();
        assertEquals(1024, fota.getDownloadedSize());
        fota.goToFotaForceUpdate("http://fota/u.zip");
        assertEquals("704;701;702;703;705;706;707;708;709;710;711;712;713[http://fota/u.zip]", commands());

        // Event 1 carries four strings, read as hasNew, force, new version and current version;
        // event 2 carries a percentage, event 3 an error code and event 4 signals finish; event 5
        // adds nothing to the expected list.
        fire(704, 1, "true", "false", "2.1", "2.0");
        fire(704, 2, "45");
        fire(704, 3, "7");
        fire(704, 4);
        fire(704, 5, "x");
        assertEquals("[version true false 2.1 2.0, progress 45, error 7, finish]", got.toString());
    }
}
