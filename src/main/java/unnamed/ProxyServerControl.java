package unnamed;

import com.welritor.vr.common.L;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * A local HTTP server on 127.0.0.1:8999 that serves files by their absolute path:
 * {@code http://127.0.0.1:8999/storage/a/x.m3u8} answers with {@code /storage/a/x.m3u8}, so a
 * local playlist and its segments load over HTTP.
 */
public class ProxyServerControl {
    private static final String TAG = "ProxyServerControl";
    private static final int PORT = 8999;
    private static SimpleWebServer server;

    /**
     * Starts the server unless it runs already.
     */
    public static synchronized void startServer() {
        if (server != null) {
            return;
        }
        SimpleWebServer webServer = new SimpleWebServer("127.0.0.1", PORT, new File("/"), true);
        try {
            webServer.start();
            server = webServer;
            L.d(TAG, "server started on port " + PORT);
        } catch (IOException e) {
            L.e(TAG, "start server failed", e);
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
            L.d(TAG, "server stopped");
        }
    }
}
