/*
 * Wraps a single SQLiteDatabase connection that is shared by the three DAOs created in the
 * constructor. Each DAO holds this manager and reaches the other DAOs through it. DAO methods call
 * openDB before their work and closeDB after it. insert, update, delete, query and the transaction
 * methods all assume the connection is already open. The nested helper creates the three tables.
 */
package com.obrelor.pungrow.entity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 数据库的管理类
 */
public class DataBaseManager {

    private Context context = null;
    private DatabaseHelper dbhelper = null;
    /**
     * Null until the first openDB; closeDB, isOpen and every data method dereference it, so openDB
     * must run first.
     */
    private SQLiteDatabase db;
    private EditablePictureDAO editablePictureDAO;
    private EditableVideoDAO editableVideoDAO;
    private EditableVoiceDAO editableVoiceDAO;

    public DataBaseManager(Context contex) {
        this.context = contex;
        // Each DAO gets this manager, so a nested DAO call uses the same connection as its caller.
        editablePictureDAO=new EditablePictureDAO(this);
        editableVideoDAO=new EditableVideoDAO(this);
        editableVoiceDAO=new EditableVoiceDAO(this);
    }

    public void openDB() {
        // Reopens only when there is no connection or it is closed, and builds a new helper each
        // time it does.
        if (db == null || !db.isOpen()) {
            dbhelper = new DatabaseHelper(context);
            db = dbhelper.getWritableDatabase();
        }
    }

    public void closeDB() {
        // Closes the one shared connection for every DAO, so any further work needs openDB again.
        if (db.isOpen()) {
            db.close();
        }
    }
    
    public boolean isOpen(){
    	return db.isOpen();
    }

    public void insert(String table_name, ContentValues values) {
        // replace deletes any row with the same primary key before inserting, so an existing id is
        // overwritten rather than rejected.
        db.replace(table_name, null, values);
    }

    public int update(String table_name, ContentValues values,int ID) {
        // SQLite column names are case-insensitive, so " ID = ? " matches the id column; the
        // method returns the number of rows changed.
        return db.update(table_name, values, " ID = ? ",
                new String[]{String.valueOf(ID)});
    }

    /**
     * Same as the int overload, but for long ids such as picture ids.
     */
    public int update(String table_name, ContentValues values,long ID) {
        return db.update(table_name, values, " ID = ? ",
                new String[]{String.valueOf(ID)});
    }

    public void delete(String table_name) {
        // A null where clause deletes every row in the table.
        db.delete(table_name, null, null);
    }


    public int delete(String table_name,String where,String[] whereValue) {
       // Returns the number of rows deleted.
       return db.delete(table_name,where, whereValue);
    }

    public Cursor query(String sql, String[] selectionArgs) {
        // The caller owns the returned Cursor and must close it.
        return db.rawQuery(sql, selectionArgs);
    }

    public void endTransaction(){
        // If setTransactionSuccessful was not called after beginTransaction, this rolls the
        // transaction back.
        db.endTransaction();
    }

    public void beginTransaction(){
        db.beginTransaction();
    }

    /**
     * Marks the open transaction successful, so endTransaction commits its writes instead of
     * rolling them back.
     */
    public void setTransactionSuccessful(){
        db.setTransactionSuccessful();
    }


    /**
     * 继承SQLiteOpenHelper类，负责创建数据库表
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * onUpgrade runs only when this number rises; it only adds tables that are missing and
         * leaves existing tables unchanged.
         */
        private static final int VERSION =1;
        private static final String NAME = "pungrow";

        public DatabaseHelper(Context context) {
            super(context, NAME, null, VERSION);
        }



        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(EditablePictureDAO.CREATE_TABLE);
            db.execSQL(EditableVideoDAO.CREATE_TABLE);
            // The voice table schema is written inline here, not taken from a DAO constant.
            db.execSQL("create table if not exists editable_voice( id long primary key,time_duration long,name text,path text,url text,order_number long)");
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(EditablePictureDAO.CREATE_TABLE);
            db.execSQL(EditableVideoDAO.CREATE_TABLE);
            db.execSQL("create table if not exists editable_voice( id long primary key,time_duration long,name text,path text,url text,order_number long)");
        }
    }

    public EditablePictureDAO getEditablePictureDAO() {
        return editablePictureDAO;
    }

    public EditableVideoDAO getEditableVideoDAO() {
        return editableVideoDAO;
    }

    public EditableVoiceDAO getEditableVoiceDAO() {
        return editableVoiceDAO;
    }
}
