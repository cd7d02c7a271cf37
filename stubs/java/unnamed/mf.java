// Stand-in for ExoPlayer's class mf (the simple cache), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A cache in a folder; it stores nothing here (see {@link la}). A folder serves one cache at a time,
 * unless {@link #b()} lifts that rule.
 */
public class mf implements ls {
    private static final Set<File> usedFolders = new HashSet<>();
    private static boolean folderSharingAllowed;

    private final File folder;
    private boolean released;

    public mf(File folder, me evictor, byte[] secretKey) {
        synchronized (mf.class) {
            if (!usedFolders.add(folder.getAbsoluteFile()) && !folderSharingAllowed) {
                throw new IllegalStateException("Another cache uses the folder " + folder);
            }
        }
        this.folder = folder.getAbsoluteFile();
    }

    /**
     * Returns whether a cache already uses the folder.
     */
    public static synchronized boolean b(File folder) {
        return usedFolders.contains(folder.getAbsoluteFile());
    }

    /**
     * Lets more than one cache use a folder from now on.
     */
    public static synchronized void b() throws ls.a {
        folderSharingAllowed = true;
    }

    /**
     * Releases the cache, and its folder with it.
     */
    public void c() throws ls.a {
        synchronized (mf.class) {
            if (!released) {
                released = true;
                usedFolders.remove(folder);
            }
        }
    }
}
