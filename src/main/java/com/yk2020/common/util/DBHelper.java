/*
 * Opens a SQLite database under the given name and, when the database is first created, builds one
 * contact table. Every column except the auto-increment id is a varchar. The shorter constructors
 * default the version to 1 and the cursor factory to null.
 */
package com.yk2020.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yk2020.common.logger.Logger;

public class DBHelper extends SQLiteOpenHelper{
    /**
     * Version used by the two-argument constructor. SQLiteOpenHelper calls onUpgrade when an
     * existing database is opened with a higher number.
     */
    private static final int ORIGINVERSION = 1;

    public DBHelper(Context context,String dbName){
        this(context,dbName,ORIGINVERSION);
    }

    public DBHelper(Context context,String dbName, int version){
        this(context, dbName,null,version);
    }

    public DBHelper(Context context,String dbName, SQLiteDatabase.CursorFactory factory,int version) {
        super(context, dbName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("oncreate");

        // onCreate runs only for a new database, so this drop normally finds nothing. It keeps the
        // create below from failing if a contact table already exists.
        String drop_person = "drop table if exists contact";
        db.execSQL(drop_person);

        String create_person = "create table contact (id integer primary key AUTOINCREMENT,oid varchar(32),name varchar(128), " +
                "gender varchar(11),id_type varchar(11),id_num " +
                "varchar(128),password varchar(128),role " +
                "varchar(32),is_admin varchar(11),tel_num " +
                "varchar(32),email varchar(320),icon_url " +
                "varchar(128),is_key_contact varchar(11),remark varchar(128))";

        db.execSQL(create_person);//create person records
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising the version leaves the existing contact table and its rows as they
        // were.
        Logger.i("onupdate : oldversion " + oldVersion +" newVersion " + newVersion);
    }
}
