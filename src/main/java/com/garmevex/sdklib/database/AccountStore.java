/*
 * Keeps saved login accounts, one username and password per row, in the zsdk_db_user table through
 * a single shared instance built on UserDbHelper. Every method opens the writable database from
 * the helper and returns a row id, a count, a flag or a list built from the rows.
 */
package com.garmevex.sdklib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garmevex.sdklib.auth.UserInfo;
import com.garmevex.sdklib.utils.IOUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

public class AccountStore {
    private final String tag = AccountStore.class.getSimpleName();

    private UserDbHelper dbHelper;
    private static volatile AccountStore instance;

    private AccountStore(final Context ctx) {
        dbHelper = new UserDbHelper(ctx);
    }

    /**
     * Double-checked locking on the volatile field builds the store only once. It keeps the
     * application context so the long-lived instance does not hold on to an Activity.
     */
    public static AccountStore getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new row id, -1 if SQLite fails, or 0 for a null user; no AUTOINCREMENT id is 0,
     * since ids start at 1. There is no duplicate check, so the same name can be inserted twice
     * unless hasUser is checked first.
     */
    public long insertUser(UserInfo userInfo) {
        if (userInfo == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user", userInfo.getUsername());
        values.put("pwd", userInfo.getPassword());
        values.put("create_time", System.currentTimeMillis());
        return db.insert("zsdk_db_user", null, values);
    }

    /**
     * Rows come back newest first by _id. With no rows the result is null, not an empty list, so
     * callers must check for null.
     */
    public List<UserInfo> getAllUsers() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM zsdk_db_user ORDER BY _id DESC", null);
        List<UserInfo> dataList = null;
        if (cursor != null && cursor.getCount() > 0) {
            dataList = new ArrayList<>();

            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo(cursor.getString(cursor.getColumnIndex("user"))
                        , cursor.getString(cursor.getColumnIndex("pwd")));
                dataList.add(userInfo);
            }
        }
        IOUtils.closeCursor(cursor);
        return dataList;
    }

    /**
     * Removes every row with exactly that name and returns how many were removed, or 0 if none
     * matched.
     */
    public int deleteUser(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("zsdk_db_user", "user=?", new String[]{username});
    }

    /**
     * An empty name gives false without a query. Otherwise one matching row is enough for true,
     * and the cursor is closed on both paths.
     */
    public boolean hasUser(String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM zsdk_db_user WHERE user=?", new String[]{username});
        if (cursor != null && cursor.moveToNext()) {
            IOUtils.closeCursor(cursor);
            return true;
        }
        IOUtils.closeCursor(cursor);
        return false;
    }

    /**
     * Changes the password on every row with that name. The count of changed rows is only logged,
     * so the caller cannot tell when the user is missing.
     */
    public void updatePassword(String username, String password) {
        ZLog.e(tag, "updatePassword()->username:" + username);
        if (TextUtils.isEmpty(username)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pwd", password);
        int row = db.update("zsdk_db_user", values, "user =?", new String[]{username});
        ZLog.e(tag, "updatePassword()->row:" + row);
    }
}
