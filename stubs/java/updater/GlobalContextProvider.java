// Stand-in for the app-update library (packages update/updater), not served on Maven Central:
// only the members the app calls. A ContentProvider whose only job is to keep the application
// context at start-up (it must be declared in the manifest), read by AppUtils.globalContext().
package updater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GlobalContextProvider extends ContentProvider {

    private static volatile Context globalContext;

    /** The application context, or null before the provider was created. */
    public static Context getGlobalContext() {
        return globalContext;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            Context app = context.getApplicationContext();
            globalContext = app != null ? app : context;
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
}
