/*
 * Opens the analytics event database AnalyzeEvent.db at version 1 with the default cursor factory,
 * creating tb_event on first use. The autoincrement _id gives EventDao its insertion order, and
 * uuid and content are plain text columns with no uniqueness rule.
 */
package com.valderia.core.func.analysis.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {

    EventDbHelper(Context context) {
        this(context, null);
    }

    EventDbHelper(Context context, DatabaseErrorHandler databaseErrorHandler) {
        super(context, "AnalyzeEvent.db", null, 1, databaseErrorHandler);
    }

    /**
     * 创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table if not exists tb_event(_id integer primary key autoincrement,uuid text,content text)");
    }

    /**
     * 版本升级，预留
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
