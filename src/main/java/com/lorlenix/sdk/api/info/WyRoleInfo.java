/*
 * Carries the role data that the game sets field by field and passes to WySDK's role calls.
 */
package com.lorlenix.sdk.api.info;

import java.util.Map;

/**
 * Role data the game reports on role creation, server entry and level-up.
 */
public class WyRoleInfo {
    /**
     * Every field starts null until its setter runs; WyRoleInfo itself checks nothing.
     */
    private String uid;
    private String gameServerId;
    private String gameServerName;
    private String roleId;
    private String roleName;
    /**
     * The level is kept as a string.
     */
    private String roleLev;
    /**
     * The map is kept by reference, so later changes to it by the caller show up here.
     */
    private Map<String, Object> extend;

    public WyRoleInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Fields never set print as null; extend prints through the map's own toString.
        return "WyRoleInfo{uid='" + this.uid + "', gameServerId='" + this.gameServerId + "', gameServerName='"
                + this.gameServerName + "', roleId='" + this.roleId + "', roleName='" + this.roleName
                + "', roleLev='" + this.roleLev + "', extend=" + this.extend + "}";
    }
}
