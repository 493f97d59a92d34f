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
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("CREATE TABLE").append(" IF NOT EXISTS").append(" zsdk_db_user (").append("_id")
        .append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT").append(", ")
        .append("user").append(" VARCHAR(16), ").append("pwd")
        .append(" VARCHAR(32), ").append("create_time").append(" INTEGER)");
    db.execSQL(stringBuffer.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (newVersion > oldVersion) {
      db.execSQL(new StringBuffer().append("DROP TABLE IF EXISTS ")
          .append("zsdk_db_user").toString());
      onCreate(db);
    }
  }

  @Override public void onDowngrade(SQLiteDatabase db , int oldVersion , int newVersion) {
    super.onDowngrade(db , oldVersion , newVersion);
  }
}
