/*
 * Six public string fields filled straight from JSON, with no checks.
 */
package com.pellalix.channelagent;

/**
 * The player's role as the game sends it in SetUserInfo; Gson reads numbers into these Strings.
 */
public class UserInfo {
    public String userId;
    public String serverId;
    public String serverName;
    public String level;
    public String roleName;
    public String roleId;
}
