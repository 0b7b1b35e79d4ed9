/*
 * Exposes one SQLite database through a content provider whose authority is the package name plus
 * a fixed suffix, with the first path segment of each URI naming the table. Standard query,
 * insert, update and delete run against that table, and call offers raw SQL execution and
 * insert-or-update helpers driven by Bundles. All data methods share one DatabaseHelper singleton
 * and are synchronized on the provider, so calls made in this process run one at a time. onCreate
 * must register the URI pattern before any URI-based method can match.
 */
package com.dorrezo.space.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.dorrezo.space.code.ErrorLogger;
import com.dorrezo.space.common.DeviceIdsManager;
import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.DorrezoModuleManager;
import com.dorrezo.space.common.LifeCycleManager;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.ReferrerManager;
import com.dorrezo.space.common.util.SQLUtils;
import com.dorrezo.space.common.util.log.DevLog;

import org.json.JSONArray;

public class DorrezoProvider extends ContentProvider {
    public static final String TAG = "DorrezoProvider";
    /**
     * Holds one pattern, added in onCreate; until then every URI gives NO_MATCH and the URI-based
     * methods return their failure values.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getUri(Context context, String table){
        Uri.Builder builder = Uri.parse("content://" + context.getPackageName() +".ow.database.AUTHORITY").buildUpon();
        builder.appendPath(table);
        return builder.build();
    }

    /**
     * Inserts one row and, if the insert is ignored, updates instead using the condition carried
     * in the same Bundle; returns the new row id (-1 when ignored) and the updated-row count.
     */
    private Bundle insertOrUpdate(final SQLiteDatabase db, final String table, final Bundle data) {
        long id = 0;
        int affected = 0;
        if (data != null) {
            String sqlCondition = null;
            if (data.containsKey("sqlCondition")) {
                sqlCondition = data.getString("sqlCondition");
                // The condition is removed from the Bundle so it is not turned into a column
                // value; this changes the caller's extras.
                data.remove("sqlCondition");
            }
            ContentValues cv = SQLUtils.getContentValues(data);
            // With CONFLICT_IGNORE a constraint clash returns -1 rather than throwing, which is
            // the signal to fall back to update.
            id = db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            // Without a condition nothing is updated, so a clashing row leaves id -1 and affected
            // 0.
            if(id == -1 && sqlCondition != null){
                affected = db.update(table, cv, sqlCondition, null);
            }
        }
        Bundle result = new Bundle(2);
        result.putLong("id", id);
        result.putInt("affected", affected);
        return result;
    }

    @Override
    public synchronized Bundle call(final String method, final String arg, final Bundle extras) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            switch (method){
                case "execSQL" : return execSQL(db, arg, extras);
                case "insertOrUpdateMultiple" :  return insertOrUpdateMultiple(db, arg, extras);
                case "execSQLS" : return execSQLS(db, arg, extras);
                case "insertOrUpdate" : return insertOrUpdate(db, arg, extras);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(", call error: "));
        }
        return null;
    }

    /**
     * Each entry is a nested Bundle keyed by its decimal index, so keys "0", "1", "2" give count 3
     * and are read in that order. A missing index is skipped, and entries past the Bundle's size
     * are never read. Null data throws, which call turns into a null result.
     */
    private Bundle insertOrUpdateMultiple(SQLiteDatabase db, String table, Bundle data) {
        try {
            db.beginTransaction();
            Bundle bundle;
            int count = data.size();
            int index = 0;
            while (index < count) {
                bundle = data.getBundle(String.valueOf(index));
                if (bundle != null) {
                    String sqlCondition = null;
                    if (bundle.containsKey("sqlCondition")) {
                        sqlCondition = bundle.getString("sqlCondition");
                        bundle.remove("sqlCondition");
                    }
                    ContentValues cv = SQLUtils.getContentValues(bundle);
                    long rowId = db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                    if(rowId == -1 && sqlCondition != null){
                        db.update(table, cv, sqlCondition, null);
                    }
                }
                index++;
            }
            // Reached only when every row succeeded; if anything threw, endTransaction in the
            // finally block rolls all rows back.
            db.setTransactionSuccessful();
            bundle = new Bundle(1);
            bundle.putInt("code", 0);
            return bundle;
        } finally {
            try {
                // Errors from ending the transaction are swallowed so they cannot replace an
                // exception already in flight.
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * arg holds a JSON array of statements run one by one with no transaction, so a failure keeps
     * the earlier statements applied and returns null.
     */
    private Bundle execSQLS(SQLiteDatabase db, String table, Bundle extras) {
        try {
            JSONArray jsonArray = new JSONArray(table);
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                db.execSQL(jsonArray.optString(i));
            }
            Bundle bundle = new Bundle(1);
            bundle.putInt("code", 0);
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs arg as a single statement; an error propagates to call, which logs it and returns null.
     */
    private Bundle execSQL(SQLiteDatabase db, String table, Bundle extras) {
        db.execSQL(table);
        Bundle bundle = new Bundle(1);
        bundle.putInt("code", 0);
        return bundle;
    }

    @Override
    public synchronized int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final Context context = getContext();
        if (context == null) {
            return -1;
        }
        try {
            final int match = mUriMatcher.match(uri);
            switch (match) {
                // The single registered pattern matches a one-segment path, so that segment is the
                // table name.
                case DorrezoBaseConstants.MATCHER_CODE:
                    final String tableName = (uri.getPathSegments().get(0));
                    if (tableName != null) {
                        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                        db.beginTransaction();
                        try {
                            // Passing "1" when no selection is given deletes every row while still
                            // letting SQLite report how many were removed.
                            final int count = db.delete(tableName, (selection == null)? "1" : selection, selectionArgs);
                            DevLog.logI(TAG + ", Deleted " + count + " records from " + tableName);
                            db.setTransactionSuccessful();
                            return count;
                        } finally {
                            db.endTransaction();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(", delete error: "));
        }
        // Returned for a missing context, a URI that does not match, or an error.
        return -1;
    }

    @Override
    public String getType(final Uri uri) {
        try {
            final Context context = getContext();
            if (context != null) {
                final String authority = context.getPackageName() + ".ow.database.AUTHORITY";
                return "vnd.android.cursor.item/vnd." + authority + ".item";
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(", getType error: "));
        }
        return null;
    }

    @Override
    public synchronized Uri insert(final Uri uri, final ContentValues values) {
        DevLog.logD(TAG + ", Method DatabaseContentProvider.insert is called");
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            final int match = mUriMatcher.match(uri);
            switch (match) {
                case DorrezoBaseConstants.MATCHER_CODE:
                    final String tableName = (uri.getPathSegments().get(0));
                    if (tableName != null) {
                        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                        final long n = db.insert(tableName, null, values);
                        DevLog.logI(TAG + ", insert table to " + tableName + ", " + values);
                        // A failed insert returns -1, so only a real row id produces an appended
                        // URI and a change notification.
                        if (n > 0) {
                            final Uri withAppendedId = ContentUris.withAppendedId(uri, n);
                            this.getContext().getContentResolver().notifyChange(withAppendedId, null);
                            return withAppendedId;
                        }
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(", insert error: "));
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        if (context != null) {
            try {
                LifeCycleManager.registerLifecycleCallback(ContextUtils.getApplication());
            } catch (final Throwable t) {
            }
            ReferrerManager.getReferrer(context);
            ExecutorUtils.execute(() -> DeviceIdsManager.prepareIds(context));
            DorrezoModuleManager.getInstance().install(context);
            // "*" matches any single path segment, so every table name maps to MATCHER_CODE, while
            // paths with more segments do not match.
            this.mUriMatcher.addURI(this.getContext().getPackageName() + ".ow.database.AUTHORITY", "*", DorrezoBaseConstants.MATCHER_CODE);
            return true;
        }
        DevLog.logE(TAG + ", Could not add uri match because context is null");
        // Returning false reports that the provider could not initialise.
        return false;
    }

    @Override
    public synchronized Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        try {
            final Context context = getContext();
            if (context != null) {
                final int match = mUriMatcher.match(uri);
                switch (match) {
                    case DorrezoBaseConstants.MATCHER_CODE:
                        final String tableName = uri.getPathSegments().get(0);
                        if (tableName != null) {
                            final SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
                            return db.query(tableName, projection, selection, selectionArgs,
                                    null, null, sortOrder);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(", query error: "));
        }
        return null;
    }

    @Override
    public synchronized int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        final Context context = getContext();
        if (context == null) {
            return -1;
        }
        try {
            final int match = mUriMatcher.match(uri);
            switch (match) {
                case DorrezoBaseConstants.MATCHER_CODE:
                    final String tableName = (uri.getPathSegments().get(0));
                    if (tableName != null) {
                        final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                        db.beginTransaction();
                        try {
                            // A null selection updates every row in the table.
                            final int n = db.update(tableName, values, selection, selectionArgs);
                            db.setTransactionSuccessful();
                            return n;
                        } finally {
                            db.endTransaction();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append(TAG).append(", update error: "));
        }
        // Returned for a missing context, a URI that does not match, or an error.
        return -1;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Created lazily under the class lock; the Context passed on the first call is the one the
         * helper keeps.
         */
        public static DatabaseHelper sInstance;
        public DatabaseHelper(Context context) {
            super(context, DorrezoBaseConstants.DB_NAME, null, DorrezoBaseConstants.DB_VERSION);
            // Write-ahead logging lets reads proceed while a write transaction is open.
            setWriteAheadLoggingEnabled(true);
        }

        public static DatabaseHelper getInstance(Context context) {
            synchronized (DatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseHelper(context);
                }
                return sInstance;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
