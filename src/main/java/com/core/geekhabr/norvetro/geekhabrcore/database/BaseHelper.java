package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class BaseHelper {

    public SQLiteDatabase db;

    public BaseHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public long insert(String table, ContentValues cv) {
        return db.insert(table, null, cv);
    }
}
