/*
 * Opens version 1 of the zsdk_db.db database and creates the account table on first use; SQLite
 * does not enforce the VARCHAR lengths given.
 */
package com.garmevex.sdklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {

  public UserDbHelper(Context context) {
    this(context, "zsdk_db.db", 1);
  }

  public UserDbHelper(Context context, String name, int version) {
    super(context, name, null, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // 创建用户表
    db.execSQL("CREATE TABLE IF NOT EXISTS zsdk_db_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "user VARCHAR(16), pwd VARCHAR(32), create_time INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A higher version drops the table and recreates it empty, so every saved account is lost on
    // upgrade.
    if (newVersion > oldVersion) {
      db.execSQL("DROP TABLE IF EXISTS zsdk_db_user");
      onCreate(db);
    }
  }

  @Override public void onDowngrade(SQLiteDatabase db , int oldVersion , int newVersion) {
    // The default behaviour throws, so opening with a lower version than the stored one fails.
    super.onDowngrade(db , oldVersion , newVersion);
  }
}
