// Stand-in for the app-update library (packages update/updater), not served on Maven Central:
// only the members the app calls. A ContentProvider that keeps the application context at
// start-up (it must be declared in the manifest), read by AppUtils.globalContext(), and from then
// on the activity last resumed, which AppUpdater shows its offer over.
package updater;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class GlobalContextProvider extends ContentProvider {

    private static volatile Context globalContext;
    private static volatile Activity resumedActivity;

    /** The application context, or null before the provider was created. */
    public static Context getGlobalContext() {
        return globalContext;
    }

    /** The activity last resumed and not destroyed since, or null. */
    static Activity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            Context app = context.getApplicationContext();
            globalContext = app != null ? app : context;
            if (globalContext instanceof Application) {
                ((Application) globalContext).registerActivityLifecycleCallbacks(new ResumedActivity());
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Keeps the activity last resumed. */
    private static final class ResumedActivity implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
