/*
 * Keeps the device's accounts in the SQLite table account in wy_account.db, opened lazily with the
 * SDK's application context. A uid primary key and a save time per row let saveAccount replace an
 * account's row and queryAccounts list the newest first. All methods are static and share one
 * helper, so SdkUtils must have its context before the first call.
 */
package com.lorlenix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.sdk.utils.SdkUtils;

/**
 * Accounts used on this device, one row per uid, newest login first.
 */
public class AccountDb {
    static final String TABLE = "account";
    static final String UID = "uid";
    static final String NAME = "name";
    static final String PWD = "pwd";
    static final String TOKEN = "token";
    static final String LOGIN_TYPE = "login_type";
    static final String PHONE = "phone";
    static final String TIME = "time";
    /**
     * Created on the first db() call and then reused for the process.
     */
    private static Helper sHelper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Database version 1; the helper's onCreate runs the first time the file does not
            // exist yet.
            super(context, "wy_account.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // uid as primary key is what makes the replace in saveAccount overwrite an account's
            // old row instead of adding a second one.
            db.execSQL("CREATE TABLE " + TABLE + " (" + UID + " TEXT PRIMARY KEY, " + NAME + " TEXT, " + PWD + " TEXT, "
                    + TOKEN + " TEXT, " + LOGIN_TYPE + " TEXT, " + PHONE + " TEXT, " + TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * synchronized so two threads cannot each create a helper; SQLiteOpenHelper reuses its open
     * database on later calls.
     */
    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new Helper(SdkUtils.getAppContext());
        }
        return sHelper.getWritableDatabase();
    }

    public static Cursor queryAccounts() {
        // All columns, newest first by time, so the last account saved or updated comes first; the
        // caller must close the cursor.
        return db().query(TABLE, null, null, null, null, null, TIME + " DESC");
    }

    /**
     * where and args go straight to SQLite; a null where deletes every row.
     */
    public static void deleteAccounts(String where, String[] args) {
        db().delete(TABLE, where, args);
    }

    /**
     * Stores the account as the latest login, replacing any row with the same uid.
     */
    public static void saveAccount(String uid, String name, String pwd, String token, String loginType, String phone) {
        ContentValues values = new ContentValues();
        values.put(UID, uid);
        values.put(NAME, name);
        values.put(PWD, pwd);
        values.put(TOKEN, token);
        values.put(LOGIN_TYPE, loginType);
        values.put(PHONE, phone);
        values.put(TIME, System.currentTimeMillis());
        // Saving uid "7" again replaces its row as a whole, so every column, time included, takes
        // the new values.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * Sets a new token on the row of this uid and marks it as the latest login.
     */
    public static void updateToken(String uid, String token) {
        ContentValues values = new ContentValues();
        values.put(TOKEN, token);
        values.put(TIME, System.currentTimeMillis());
        // When no row has this uid, nothing changes and no row is added.
        db().update(TABLE, values, UID + " = ?", new String[]{uid});
    }

    public static void updatePassword(String account, String pwd) {
        ContentValues values = new ContentValues();
        values.put(PWD, pwd);
        // Matches by account name, so every row with that name changes, and time is left alone, so
        // the list order stays the same.
        db().update(TABLE, values, NAME + " = ?", new String[]{account});
    }
}
