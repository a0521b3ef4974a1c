package com.lorlenix.sdk.account;

import com.lorlenix.sdk.db.AccountDb;

public class AccountStorage {
    public static void save(String uid, String name, String pwd, String token, String loginType, String phone) {
        AccountDb.saveAccount(uid, name, pwd, token, loginType, phone);
    }
}
