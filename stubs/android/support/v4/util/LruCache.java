package android.support.v4.util;

/**
 * Replacement for the old support library's LruCache (served only by Google's repository), which
 * the job queue's SQLite cache extends: the platform's LruCache does the same work.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
