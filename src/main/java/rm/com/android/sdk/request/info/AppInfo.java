/*
 * Collects the host app's package name, display name, version code and name, and requested
 * permissions, and serves them as a JSON object. Everything is read once, when the first context
 * arrives, and cached in one shared instance. Later changes to the app are not read again.
 */
package rm.com.android.sdk.request.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.cache.ErrorReport;
import rm.com.android.sdk.cache.JsonUtils;

public class AppInfo {
    private String packageName;
    private String appName;
    private String versionCode;
    private String versionName;
    private JSONArray permissions;
    private static AppInfo instance;
    private Context context;

    private AppInfo(Context context){
        init(context);
    }

    /**
     * The first caller's application context is kept and used for all later reads. Contexts passed
     * on later calls are ignored.
     */
    public static AppInfo getInstance(Context context){
        if (instance == null){
            synchronized (AppInfo.class) {
                if (instance == null)
                    instance = new AppInfo(context);
            }
        }
        return instance;
    }

    /**
     * The package name must load first, because both the app-name lookup and the package query use
     * it.
     */
    private void init(Context context){
        this.context = context.getApplicationContext();
        loadPackageName();
        loadAppName();
        loadVersionAndPermissions();
    }

    private void loadPackageName(){
        packageName = context.getPackageName();
    }

    private void loadAppName() {
        Resources resources = context.getResources();
        // Looks up the host app's "app_name" string resource by name. If that resource is absent,
        // the app's label is taken instead.
        CharSequence applicationName = resources.getText(resources.getIdentifier("app_name", "string", packageName),
                context.getApplicationInfo().loadLabel(context.getPackageManager()));
        appName = applicationName.toString();
    }

    /**
     * The version code is stored as a string, so 42 becomes "42". Permissions become a JSON array
     * in the order the package manager returns them.
     */
    private void loadVersionAndPermissions() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("getAppVersionAndPermissions").build().send();
        }
        // requestedPermissions is null when the app declares no permissions, which gives an empty
        // list.
        String[] requestedPermissions = packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions : new String[0];
        versionCode = Integer.toString(packageInfo.versionCode);
        versionName = packageInfo.versionName;
        permissions = new JSONArray(Arrays.asList(requestedPermissions));
    }

    /**
     * AdRequest calls this and builds no request when it returns true.
     */
    public boolean isPackageNameMissing(){
        return packageName == null;
    }

    /**
     * Puts the cached fields under the keys the request's app section expects.
     */
    public JSONObject toJson(){
        JSONObject applicationInformationJson = new JSONObject();
        JsonUtils.put(applicationInformationJson, "bundle_identifier", packageName);
        JsonUtils.put(applicationInformationJson, "app_name", appName);
        JsonUtils.put(applicationInformationJson, "app_version", versionCode);
        JsonUtils.put(applicationInformationJson, "app_version_name", versionName);
        JsonUtils.put(applicationInformationJson, "permissions", permissions);
        return applicationInformationJson;
    }
}
