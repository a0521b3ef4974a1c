/*
 * Callback interface with one method per event: init, login, charge, user-info refresh, logout,
 * message, exit request and a MaiRequest.
 */
package com.pellalix.channelagent;

public interface IEventListener {
    void onInit(final String result);
    void onLogin(final LoginData account);
    void onCharge(final ChargeData chargeData);
    void onRefreshUserInfo(final UserInfo userInfo);
    void onLogout(final String result);
    void onMessage(final String result);
    void onRequestExit();
    void onMai(MaiRequest maiRequest);
}
