/*
 * Wraps a cursor on the account table so each row can be read as a UserInfo.
 */
package com.lorlenix.sdk.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.sdk.api.info.UserInfo;

public class AccountCursor extends CursorWrapper {
    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * The account of the current row.
     */
    public UserInfo getUserInfo() {
        // Columns are found by name, so the query's column order does not matter; the cursor must
        // be on a valid row, and a NULL text column gives a null field.
        return new UserInfo(getString(getColumnIndex(AccountDb.UID)), getString(getColumnIndex(AccountDb.NAME)),
                getString(getColumnIndex(AccountDb.PWD)), getString(getColumnIndex(AccountDb.TOKEN)),
                getString(getColumnIndex(AccountDb.LOGIN_TYPE)), getString(getColumnIndex(AccountDb.PHONE)),
                getLong(getColumnIndex(AccountDb.TIME)));
    }
}
