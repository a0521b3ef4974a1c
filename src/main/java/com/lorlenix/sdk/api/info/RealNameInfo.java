/*
 * Holds a player's real name and ID card number.
 */
package com.lorlenix.sdk.api.info;

public class RealNameInfo {
    private String realName;
    private String idCard;

    public RealNameInfo(String realName, String idCard) {
        this.realName = realName;
        this.idCard = idCard;
    }
}
