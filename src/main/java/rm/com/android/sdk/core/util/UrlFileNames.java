package rm.com.android.sdk.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The file name a downloaded url is kept under: the SHA-1 of the url in hex, plus the extension of
 * its last path segment when it has a short one. The same url always gives the same name.
 */
public final class UrlFileNames {

    private UrlFileNames() {
    }

    public static String toFileName(String url) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String path = url.replaceAll("[?#].*$", "");
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        if (dot >= 0 && last.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            name.append(last.substring(dot));
        }
        return name.toString();
    }
}
