/*
 * Checked exception whose toString returns only the stored message, or null when built without
 * one.
 */
package rm.com.android.sdk.cache.error;

public class CacheException extends Exception {
    private String message;
    public CacheException() {}
    public CacheException(String message) {
        this.message = message;
    }
    @Override
    public String toString(){
        return message;
    }
}
