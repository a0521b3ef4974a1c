/*
 * Presenter for the first login screen: it binds itself to the view on construction, reads stored
 * accounts from the account database, and sends every other action straight back to a view show*
 * method.
 */
package com.lorlenix.sdk.user.login.first;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.db.AccountCursor;
import com.lorlenix.sdk.db.AccountDb;

import java.util.ArrayList;
import java.util.List;

public class FirstLoginPresenterImpl implements FirstLoginPresenter {

    private FirstLoginView view;


    public FirstLoginPresenterImpl(FirstLoginView view, FirstLoginModel model) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public List<UserInfo> getLocalAccounts() {
        List<UserInfo> userInfoList = new ArrayList<>();
        // The cursor is closed in finally, so it is released even if reading a row throws.
        AccountCursor cursor = new AccountCursor(AccountDb.queryAccounts());
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                userInfoList.add(cursor.getUserInfo());
            }
        } finally {
            cursor.close();
        }
        return userInfoList;
    }

    @Override
    public void loginByWxCode(String code) {
        view.showWxVisitorRegister(code);
    }

    @Override
    public void loginBoxVisitor(String uid, String token) {
        view.showBoxVisitorRegister(uid,token);
    }

    @Override
    public void start() {

    }

    @Override
    public void openAccountLogin() {
        view.showAccountLogin(true);
    }

    @Override
    public void openVisitorLogin() {
        view.showVisitorLogin();
    }

    @Override
    public void openPhoneLogin() {
        view.showPhoneLogin();
    }

}
