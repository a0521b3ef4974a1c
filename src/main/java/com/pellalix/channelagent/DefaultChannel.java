/*
 * Fallback channel used when no channel class is configured or loading one fails; each overridden
 * method does nothing except logOut, which reports a logout with code 0 to the script through
 * Accessor.
 */
package com.pellalix.channelagent;

import com.pellalix.Bean.BehaveiousInfo;

final class DefaultChannel extends AccessorIF{
    @Override
    public void Init() {

    }

    @Override
    public void OnMessage(String type, String msg) {

    }

    @Override
    public void  Login() {

    }

    @Override
    public void Mai(MaiRequest maiRequest) {

    }

    @Override
    public void Behaveious(BehaveiousInfo obj) {

    }

    @Override
    public void FacebookActive(String activeType) {

    }

    @Override
    public void Advert(AdRequest ad) {

    }

    @Override
    public void logOut() {
        Accessor.OnLogOut();
    }
}
