/*
 * Saves ad bitmaps as PNG files and finds or decodes them again by URL. saveImage tries external
 * storage, the app files directory and the cache directory in turn. loadImage walks the same three
 * places in StorageLocation order, while findImagePath returns a path only from the files or cache
 * directory. Each file name comes from UrlFileNames.toFileName, so ImageDownloader's raw downloads
 * are found by the same lookups.
 */
package rm.com.android.sdk.a.images;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.ErrorReport;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.core.util.UrlFileNames;

/**
 * Stores ad bitmaps as PNG files in "<dir>/ads". The lookup methods share the mutable fileSuffix
 * field, so findImagePath and loadImage must set it before any path is built.
 */
public class ImageStorage {

    private final String saveFailedMessage = "Failed to save downloaded image";
    private Context context;
    private String fileSuffix;

    /**
     * The declaration order sets the search order: EXTERNAL, then INTERNAL (the files directory),
     * then CACHE.
     */
    enum StorageLocation {
        EXTERNAL, INTERNAL, CACHE
    }

    public ImageStorage(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the ads directory itself is missing, so callers report no image. Otherwise
     * it returns the file object, which may not exist, for example "<files>/ads" plus
     * "/banner.png".
     */
    private File fileInDirectory(String dataDir, String suffix) {
        File dir = new File(dataDir);
        if (!dir.exists()) return null;
        return new File(dir.getPath() + suffix);
    }

    private String findFirstPath() {
        for (StorageLocation location : StorageLocation.values()) {
            String path = pathFor(location);
            if (path != null) return path;
        }
        return null;
    }

    /**
     * EXTERNAL yields no path, so findImagePath reports only files held in the files or cache
     * directory.
     */
    private String pathFor(StorageLocation location) {
        switch (location) {
            case INTERNAL: return internalPath();
            case CACHE: return cachePath();
            case EXTERNAL:
            default:
                return null;
        }
    }

    private void ensureDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    /**
     * Registers the saved PNG with the shared image collection. The bucket id is the hash of the
     * lowercased parent directory path, and both dates are set to the current time in
     * milliseconds.
     */
    private void addToMediaStore(File file, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime());
        values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, file.toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        File dirFile = file.getParentFile();
        String dirPath = dirFile.toString().toLowerCase();
        String dirName = dirFile.getName().toLowerCase();
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dirPath.hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dirName);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean saveToFilesDir(Bitmap bitmap, String url, Context context) {
        File filesDir = context.getFilesDir();
        return saveToFolder(filesDir, url, bitmap, context);
    }

    /**
     * Always returns false, so saveImage moves on to the files directory.
     */
    private boolean saveToExternal(Bitmap bitmap, String url, Context context, boolean addToMedia) {
        Environment.getExternalStorageDirectory();
        return false;
    }

    /**
     * Passes addToMedia as false, so files saved through this method are never added to the media
     * store.
     */
    private boolean saveToFolder(File dir, String url, Bitmap bitmap, Context context) {
        return saveBitmap(dir, url, bitmap, context, false);
    }

    /**
     * fileName is only the media-store title: it is the text after the last "/" ("banner.png" for
     * ".../img/banner.png"), or "default.png" when the URL has no slash. The file on disk is named
     * by UrlFileNames.toFileName so that lookups can rebuild the same name from the URL. Each
     * failure is reported under its step ("save1", "compressed", "save2", "save3") and returns
     * false, so saveImage can try the next directory.
     */
    private boolean saveBitmap(File dataDir, String urlString, Bitmap downloadedBitmap, Context context, boolean addToMedia) {
        String fileName = "default.png";
        int index = urlString.lastIndexOf("/");
        if (index != -1) {
            fileName = urlString.substring(index + 1);
        }
        String outFileName = UrlFileNames.toFileName(urlString);
        ensureDirectory(new File(dataDir + "/ads"));
        File file = new File(dataDir + "/ads", outFileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream( file );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.BANNER).withDetail(outFileName).withLocation("save1").build().send();
            return false;
        }
        // PNG is lossless, so compress ignores the quality value 100.
        if (!downloadedBitmap.compress( Bitmap.CompressFormat.PNG, 100, fos)) {
            new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.BANNER).withDetail(outFileName).withLocation("compressed").build().send();
            return false;
        }
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport(e).withAdUnit(Rm.AdUnit.BANNER).withDetail(outFileName).withLocation("save2").build().send();
            return false;
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport(e).withAdUnit(Rm.AdUnit.BANNER).withDetail(outFileName).withLocation("save3").build().send();
            return false;
        }
        if (addToMedia) {
            addToMediaStore(file, fileName);
        }
        return true;
    }

    private Bitmap loadFirstAvailable() {
        for (StorageLocation location : StorageLocation.values()) {
            Bitmap bitmap = loadFrom(location);
            if (bitmap != null) return bitmap;
        }
        return null;
    }

    /**
     * Returns null for a null file, and BitmapFactory yields null for a missing or undecodable
     * file. On OutOfMemoryError it retries at a quarter and then an eighth of each dimension, and
     * reports and returns null if the third attempt also fails.
     */
    private Bitmap decodeFile( File file )
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (file == null) return null;
        String path = file.getAbsolutePath();
        if (path == null) return null;
        try
        {
            bitmap = BitmapFactory.decodeFile( path );
        }
        catch( OutOfMemoryError err )
        {
            try {
                options.inSampleSize = 4;

                bitmap = BitmapFactory.decodeFile( path, options );
            }
            catch (OutOfMemoryError err2) {
                try {
                    options.inSampleSize = 8;

                    bitmap = BitmapFactory.decodeFile( path, options );
                }
                catch (OutOfMemoryError err3) {
                    new ErrorReport(err3).withDetail(path).withLocation("getBitmapFromFile").build().send();
                }
            }
        }
        return bitmap;
    }

    private Bitmap loadFrom(StorageLocation location) {
        switch (location) {
            case INTERNAL: return loadInternal();
            case CACHE: return loadCache();
            case EXTERNAL: return loadExternal();
            default: return null;
        }
    }

    private boolean saveToCache(Bitmap bitmap, String url, Context context) {
        File cacheDir = context.getCacheDir();
        return saveToFolder(cacheDir, url, bitmap, context);
    }

    /**
     * Unlike pathFor, loading does look in "<external storage>/ads", and it looks there first.
     */
    private Bitmap loadExternal() {
        String dataDir = Environment.getExternalStorageDirectory().toString();
        File file = fileInDirectory(adsDirPath(dataDir), fileSuffix);
        return decodeFile(file);
    }

    private String existingPath(File file) {
        if (file == null) return null;
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    private String adsDirPath(String dataDir) {
        return new File( dataDir + "/ads" ).toString();
    }

    private String internalPath() {
        File file = fileInDirectory(adsDirPath(context.getFilesDir().toString()), fileSuffix);
        return existingPath(file);
    }

    private String cachePath() {
        File file = fileInDirectory(adsDirPath(context.getCacheDir().toString()), fileSuffix);
        return existingPath(file);
    }

    private Bitmap loadInternal() {
        File file = fileInDirectory(adsDirPath(context.getFilesDir().toString()), fileSuffix);
        return decodeFile(file);
    }

    private Bitmap loadCache() {
        File file = fileInDirectory(adsDirPath(context.getCacheDir().toString()), fileSuffix);
        return decodeFile(file);
    }

    /**
     * Throws CacheException only after every location has returned false.
     */
    public void saveImage(Bitmap bitmap, String url, boolean addToMedia) throws CacheException {
        if(saveToExternal(bitmap, url, context, addToMedia)) {
            return;
        }
        if (saveToFilesDir(bitmap, url, context)) {
            return;
        }
        if (saveToCache(bitmap, url, context)) {
            return;
        }
        throw new CacheException(saveFailedMessage);
    }

    public String findImagePath(String imageUrl) {
        // Sets the shared fileSuffix that every path helper appends, giving "<dir>/ads/<name>".
        fileSuffix = "/"+UrlFileNames.toFileName(imageUrl);
        return findFirstPath();
    }

    /**
     * Returns the first decodable copy in external, files, then cache order, or null when none is
     * found.
     */
    public Bitmap loadImage(String imageUrl) {
        fileSuffix = "/"+UrlFileNames.toFileName(imageUrl);
        return loadFirstAvailable();
    }
}
