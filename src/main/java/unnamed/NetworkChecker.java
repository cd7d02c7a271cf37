/*
 * Decides on a background thread whether the network can reach a server, reporting through a
 * callback and a latch. startCheck() stores the URL and streaming flag in static fields shared by
 * all instances, then starts a CheckThread that calls the static hasInternetAccess() and keeps its
 * result. awaitResult() blocks until that thread finishes and needs startCheck() first; cancel()
 * only suppresses the callback.
 */
package unnamed;

import android.content.Context;

import com.welritor.vr.common.L;
import com.welritor.vr.mediacommon.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLHandshakeException;

/**
 * function describe:检测网络是否可用
 */
public class NetworkChecker {
    private static final String TAG = NetworkChecker.class.getSimpleName();
    private volatile boolean cancelled = false;
    private volatile boolean hasInternetAccess = false;
	
	//httpUrl, or isStreaming for http link
    private static volatile String checkUrl = null;
    private static volatile boolean isStreaming = false;

    public interface InternetCheckCallback {
        void onResult(boolean hasInternetAccess);
    }

    /**
     * Created per startCheck and counted down once the check finishes, whether or not it was
     * cancelled.
     */
    private CountDownLatch doneLatch;

    class CheckThread extends Thread {
        private Context appContext;
        /**
         * Held weakly, so the callback is skipped if the caller keeps no other reference to it.
         */
        private WeakReference<InternetCheckCallback> callbackRef;

        public CheckThread(Context context, InternetCheckCallback cb) {
            this.appContext = context;
            this.callbackRef = new WeakReference<>(cb);
        }

        @Override
        public void run() {
            L.d(TAG, "start check");
            long start = System.currentTimeMillis();
            hasInternetAccess = NetworkChecker.hasInternetAccess(appContext);
            L.d(TAG, "check done hasInternetAccess = " + hasInternetAccess + ", elapse = " + (System.currentTimeMillis() - start));
            if (callbackRef.get() != null && !cancelled) {
                callbackRef.get().onResult(hasInternetAccess);
            }
            doneLatch.countDown();
        }
    }

    private Thread checkThread;

    /**
     * Without an active connection the result is false. RTMP, RTSP, local-network or flagged
     * streaming sources pass without a request; otherwise an HTTP video URL, or else a fixed probe
     * URL, is requested with 2 s timeouts. Any status below 400 counts, so 204 or 302 give true
     * and 404 gives false.
     */
    public static boolean hasInternetAccess(Context context) {
        if (NetworkUtils.isNetworkConnected(context)) {
			//for streaming, play directly without check
            if(checkUrl != null && (Utils.isRtmpVideo(checkUrl) || Utils.isRtspVideo(checkUrl) || isStreaming || Utils.isLocalNetworkVideo(checkUrl))) {
                return true;
            }
			
            String url = "https://www.google.cn/generate_204";
            if(checkUrl != null && Utils.isHttpVideo(checkUrl)){
                url = checkUrl;
            }

            try {
                HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(2000);
                urlc.setReadTimeout(2000);
                urlc.connect();
				
                boolean reached = urlc.getResponseCode() < 400;
                urlc.disconnect();
                return reached;
            } catch (IOException e) {
                // a failed TLS handshake still means the host was reached
                if (e instanceof SSLHandshakeException) {
                    return true;
                }
                // Other I/O errors, timeouts included, fall through to false.
                L.e(TAG, "Error checking internet connection", e);
            }
        } else {
            L.d(TAG, "No network available!");
        }

        return false;
    }

    /**
     * The static fields are overwritten, so a later startCheck on any instance changes what a
     * running check reads if it has not read them yet.
     */
    public void startCheck(Context context, InternetCheckCallback cb, String httpUrl, boolean streaming) {
        checkUrl = httpUrl;
        isStreaming = streaming;
        doneLatch = new CountDownLatch(1);
        checkThread = new CheckThread(context, cb);
        checkThread.start();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * An interrupt ends the wait silently, possibly before the result is stored.
     */
    public void awaitResult() {
        try {
            doneLatch.await();
        } catch (InterruptedException e) {
        }
    }

    public boolean getHasInternetAccess() {
        return hasInternetAccess;
    }
}
