/*
 * Fetches ad images and other ad files over HTTP or HTTPS and keeps them on disk under
 * "<dir>/ads", using ImageStorage for bitmap lookup and saving. fetchAndCache returns early when a
 * bitmap is already stored; otherwise it downloads the image, decodes it with downsampling on
 * memory errors, and saves it. prefetch instead copies the raw body to the files or cache
 * directory when findCachedFile finds no copy. Both paths name files through
 * UrlFileNames.toFileName, so ImageStorage finds the bytes written by the video downloads. Each
 * HTTPS request first installs ReportingTrustManager as the process-wide default socket factory,
 * and failures are sent as ErrorReports rather than thrown, except in fetchAndCache.
 */
package rm.com.android.sdk.a.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.ErrorReport;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.core.util.UrlFileNames;

public class ImageDownloader {

    /**
     * Message of the CacheException that fetchAndCache throws when no bitmap could be downloaded.
     */
    private final String downloadFailedMessage = "Failed to download image from url";
    private Context context;
    private ImageStorage imageStorage;

    public ImageDownloader(Context context) {
        this.context = context;
        imageStorage = new ImageStorage(context);
    }

    /**
     * Returns the whole megabytes available to the app on the volume holding path, rounded down.
     * The block count is widened to long before multiplying so that large volumes do not overflow
     * int. For example, 512 free blocks of 4096 bytes give 2097152 bytes, which is 2.
     */
    public static long getFreeSpaceMb(final File path) {
        final StatFs stats = new StatFs(path.getAbsolutePath());
        return (long) stats.getAvailableBlocks() * stats.getBlockSize() / (1024 * 1024);
    }

    /**
     * Nothing reads this verifier.
     */
    static final HostnameVerifier allowAllHostnames = new AllowAllHostnameVerifier();

    /**
     * The stream is marked at its start, so each smaller retry after an OutOfMemoryError decodes
     * the image from its first byte again.
     */
    private Bitmap decodeStream(URL url, InputStream in) throws IOException {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        in = new BufferedInputStream(in);
        in.mark(Integer.MAX_VALUE);
        try {
            bitmap = BitmapFactory.decodeStream( in );
        } catch (OutOfMemoryError err) {
            try {
                in.reset();
                // inSampleSize 4 decodes every fourth pixel in each direction, so a 2000x1000
                // image becomes 500x250 and needs a sixteenth of the memory; 8 gives 250x125.
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeStream( in, null, options );
            } catch (OutOfMemoryError err2) {
                try {
                    in.reset();
                    options.inSampleSize = 8;
                    bitmap = BitmapFactory.decodeStream( in, null, options );
                } catch (OutOfMemoryError err3) {
                    // After the third OutOfMemoryError the error is reported and bitmap stays
                    // null, which is what the caller receives.
                    new ErrorReport(err3).withLocation("createBitmapFromInputStream").withDetail(url.toString()).build().send();
                }
            }
        }
        return bitmap;
    }

    private static void installTrustManager()
    {
        // Create a trust manager that reports invalid certificates and checks the chain
        TrustManager[] trustManagers = new TrustManager[]
                {
                        new ReportingTrustManager()
                };

        // Install it as the default for HTTPS connections
        try
        {
            // Builds a fresh TLS context on every call and makes its factory the default for every
            // HttpsURLConnection created afterwards in the process, not only those opened by this
            // class.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init( null, trustManagers, new java.security.SecureRandom() );
            HttpsURLConnection.setDefaultSSLSocketFactory( sslContext.getSocketFactory() );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the previous default socket factory stays in place and the request still
            // goes ahead.
            new ErrorReport(e).withAdUnit(Rm.AdUnit.BANNER).withLocation("trustAllHosts").build().send();
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset and ends every line with "\n"
     * whatever terminator it had, so "a\r\nb" yields "a\nb\n". On a read error the text gathered
     * so far is returned, and the stream is closed in every case.
     */
    private static String readStream( InputStream is )
    {
        BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
        StringBuilder sb = new StringBuilder();
        String line;
        try
        {
            while( (line = br.readLine()) != null )
            {
                sb.append( line + "\n" );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * mkdir creates only the last path element and its result is ignored, so the parent directory
     * must already exist.
     */
    private void ensureDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    private static InputStream openHttpStream( URL url ) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        return con.getInputStream();
    }

    private static InputStream openHttpsStream( URL url ) throws IOException {
        // The trust manager is installed before the connection is opened, as on every HTTPS path
        // in this class.
        installTrustManager();
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        return con.getInputStream();
    }

    /**
     * Downloads a page's text off the main thread and delivers it to listener on the main thread
     * through onPostExecute.
     */
    public static class PageDownloadTask extends AsyncTask
    {
        public interface PageCallback
        {
            void onPageLoaded( String html );
        }
        /**
         * Receives the page text, or an empty string if the URL was malformed or the request
         * failed.
         */
        public PageCallback listener;
        public String url;

        public PageDownloadTask(String url, PageCallback listener)
        {
            this.listener = listener;
            this.url = url;
        }

        /**
         * Picks the opener by the URL's scheme: https goes through the trust manager path, and any
         * other scheme is opened through the plain HttpURLConnection cast.
         */
        protected String downloadPage(Void... params)
        {
            URL url = null;
            String page = "";
            try
            {
                url = new URL( this.url );
                if (url.getProtocol().equals("https")) {
                    page = readStream( openHttpsStream( url ) );
                } else {
                    page = readStream( openHttpStream( url ) );
                }
            }
            catch( MalformedURLException e )
            {
                e.printStackTrace();
                new ErrorReport(e).withLocation("downloadPageMalformed").withDetail(this.url).build().send();
            }
            catch( IOException e )
            {
                e.printStackTrace();
                new ErrorReport(e).withLocation("downloadPageIOException").withDetail(url.toString()).build().send();
            }
            return page;
        }

        protected void deliverResult(String res)
        {
            super.onPostExecute(res);
            // A cancelled task drops its result without calling the listener.
            if (!isCancelled())
            {
                listener.onPageLoaded(res);
            }
        }

        @Override protected Object doInBackground(Object[] params)
        {
            return downloadPage( (Void[]) params );
        }

        @Override protected void onPostExecute(Object o) {
            deliverResult((String) o);
        }
    }


    /**
     * Returns the decoded bitmap only for a 200 response and null on every failure. If reading the
     * status code throws, response stays 0 and the else branch reports "AWSIMAGEHTTP:0". Any other
     * status, for example 404, is reported with its code.
     */
    private Bitmap downloadHttp( URL url ) {

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("downloadHttp1").withDetail(url.toString()).build().send();
            return null;
        }

        int response = 0;
        Bitmap image = null;

        try {
            response = con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("downloadHttp2").withDetail(url.toString()).build().send();
        }
        if (response == HttpURLConnection.HTTP_OK) {
            try {
                image = decodeStream(url, con.getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport(e).withLocation("downloadHttp3").withDetail(url.toString()).build().send();
            }
        } else {
            new ErrorReport(new Exception()).withLocation("AWSIMAGEHTTP:" + response).withDetail(url.toString()).build().send();
        }
        con.disconnect();
        return image;
    }

    /**
     * Chooses the files directory when it has more than 1 whole MB free (2 MB or more after
     * rounding down). Otherwise it applies the same test to the cache directory, and it skips the
     * download when neither has room. It returns true in all three cases, so the result does not
     * show whether anything was saved.
     */
    private boolean saveToStorage(String url) {
        File targetDir;
        if (getFreeSpaceMb(context.getFilesDir()) > 1) {
            targetDir = context.getFilesDir();
        } else if (getFreeSpaceMb(context.getCacheDir()) > 1) {
            targetDir = context.getCacheDir();
        } else {
            return true;
        }

        downloadVideo(url, targetDir);
        return true;
    }

    private Bitmap loadCachedBitmap(String url) {
       return imageStorage.loadImage(url);
    }

    /**
     * Works like downloadHttp, but installs the trust manager before the connection is opened; a
     * failed status read is reported as "AWSIMAGEHTTPS:0".
     */
    private Bitmap downloadHttps( URL url ) {

        HttpsURLConnection con = null;
        try {
            installTrustManager();
            con = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("downloadHttps1").withDetail(url.toString()).build().send();
            return null;
        }

        int response = 0;
        Bitmap image = null;

        try {
            response = con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("downloadHttps2").withDetail(url.toString()).build().send();
        }
        if (response == HttpURLConnection.HTTP_OK) {
            try {
                image = decodeStream(url, con.getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport(e).withLocation("downloadHttps3").withDetail(url.toString()).build().send();
            }
        } else {
            new ErrorReport(new Exception()).withLocation("AWSIMAGEHTTPS:" + response).withDetail(url.toString()).build().send();
        }
        con.disconnect();
        return image;
    }

    /**
     * Returns null for a malformed URL or for any download or decode failure.
     */
    private Bitmap downloadBitmap( String urlString ) {

        URL url = null;
        Bitmap image = null;

        try {
            url = new URL( urlString );
            if (url.getProtocol().equals("https")) {
                image = downloadHttps(url);
            } else {
                image = downloadHttp(url);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("download").withDetail(urlString).build().send();
        }
        return image;
    }

    /**
     * Downloads only when no stored copy exists, and never adds the image to the media store.
     */
    public void fetchImage(String imageUrl) throws CacheException {
        fetchAndCache(imageUrl, false);
    }

    public  void downloadVideo( String urlString, File dataDir) {

        URL url = null;

        try {
            url = new URL( urlString );
            if (url.getProtocol().equals("https")) {
                downloadVideoHttps(urlString, dataDir);
            } else {
                downloadVideoHttp(urlString, dataDir);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("download").withDetail(urlString).build().send();
        }
    }

    /**
     * A stored copy found by ImageStorage ends the call with nothing downloaded. Otherwise a
     * failed download is reported and thrown as CacheException. A successful download is passed to
     * saveImage, which throws its own CacheException when no directory accepts the file.
     */
    public void fetchAndCache(String url, boolean addToMedia) throws CacheException {
        Bitmap bitmap = loadCachedBitmap(url);
        if(bitmap == null) {
            bitmap = downloadBitmap(url);
            if(bitmap == null) {
                new ErrorReport(new Exception()).withLocation("downloadAndSaveImage").withDetail(url).build().send();
                throw new CacheException(downloadFailedMessage);
            }
            imageStorage.saveImage(bitmap, url, addToMedia);
        }
    }

    /**
     * findCachedFile looks in the files directory and then the cache directory, the same two
     * places saveToStorage writes, so a file already fetched is not downloaded again.
     */
    public void prefetch(String url) {
        String path = findCachedFile(url);
        if (path == null) {
            saveToStorage(url);
        }
    }

    public   void downloadVideoHttps( String urlString, File dataDir )
    {

        File file = null;
        try
        {
            // The name comes from UrlFileNames.toFileName, the same mapping ImageStorage uses, so
            // findImagePath and loadImage can find this file.
            String fileName = UrlFileNames.toFileName(urlString);
            URL url = new URL( urlString );
            installTrustManager();
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            ensureDirectory(new File(dataDir + "/ads"));
            file = new File(dataDir + "/ads", fileName);


            if (!file.exists()) {
                file.createNewFile();
            }

            // This truncates any existing file before the response code is known.
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());

            // Only a 200 response is copied. Any other status is reported with its code, and the
            // empty file is deleted, as is a partial one when the copy fails, so that the video is
            // not taken from it.
            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                // Copies the body in 1 KB chunks straight to disk, so the whole file is never held
                // in memory.
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                is.close();
            } else {
                new ErrorReport(new Exception()).withLocation("AWSVIDEOHTTPS:" + response).withDetail(url.toString()).build().send();
                file.delete();
            }

            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any I/O failure, including a failed connect, deletes the file once its path has been
            // built; file is still null when the error comes before that.
            if (file != null) file.delete();
        }
    }

    /**
     * Returns the absolute path of the stored copy, or null when neither the files nor the cache
     * "ads" directory holds one.
     */
    public String findCachedFile(String url) {
        return imageStorage.findImagePath(url);
    }

    /**
     * Plain HTTP twin of downloadVideoHttps, with the same file naming, status handling and
     * cleanup; it reports non-200 codes as "AWSVIDEOHTTP:" plus the code.
     */
    public   void downloadVideoHttp( String urlString, File dataDir)
    {

        File file = null;
        try
        {
            String fileName = UrlFileNames.toFileName(urlString);
            URL url = new URL( urlString );
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            ensureDirectory(new File(dataDir + "/ads"));
            file = new File(dataDir + "/ads", fileName);


            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());

            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                is.close();
            } else {
                new ErrorReport(new Exception()).withLocation("AWSVIDEOHTTP:" + response).withDetail(url.toString()).build().send();
                file.delete();
            }

            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (file != null) file.delete();
        }
    }

    /**
     * Reads only from storage and returns null if the image has not been fetched or cannot be
     * decoded.
     */
    public Bitmap getBitmap(String imageUrl) {
        return loadCachedBitmap(imageUrl);
    }
}
