/*
 * Exposes a native library's download controls (start, pause, resume, stop, status and block
 * reads) as Java methods. Instances are cached per key in a static map filled lazily under the
 * class lock, and each constructor tries to load the library, recording success in isAvailable.
 * The native methods are synchronized per instance, so calls on one downloader never overlap.
 */
package kr.co.belrator.mgrid;

import java.util.HashMap;
import java.util.Map;

public class Downloader {

    /**
     * Stays null until the first getInstance call creates it.
     */
    public static Map<String, Downloader> downloaders;
    public boolean isAvailable;

    public Downloader() {
        isAvailable = false;
        try {
            // The flag is set once the library loads; a failure is printed and leaves it false.
            System.loadLibrary("mgrid");
            isAvailable = true;
        } catch (UnsatisfiedLinkError e) {
            String message = "Load Downloader ERROR " + e;
            e.printStackTrace();
            System.err.println(message);
        } catch (SecurityException e) {
            String message = "Encountered a security issue when loading mgrid library: "
                    + e;
            System.err.println(message);
        } catch (Exception e) {
            String message = "Encountered a security issue when loading mgrid library: "
                    + e.getMessage();
            System.err.println(message);
        }
    }

    // One downloader per key, created on first request.
    public synchronized static Downloader getInstance(String key) {
        if (downloaders == null) {
            downloaders = new HashMap<>();
        }
        if (!downloaders.containsKey(key)) {
            Downloader ds = new Downloader();
            // A failed load returns null without caching, so the next call for that key tries
            // loading again.
            if (!ds.isAvailable) {
                return null;
            }
            downloaders.put(key, ds);
        }
        return downloaders.get(key);
    }

    public synchronized native String startDownload(int lvPortNo, String lpKeyParam);

    public synchronized native int stopDownload();

    public synchronized native String getDownInfo();

    public synchronized native byte[] readBlock(long blockSize);

    public synchronized native int pauseDownload();

    public synchronized native int resumeDownload();

}
