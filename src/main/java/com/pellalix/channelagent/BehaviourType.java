/*
 * String constants for role events; each constant's value is identical to its field name.
 */
package com.pellalix.channelagent;

public final class BehaviourType {
    /**创建角色*/
    public final static String CreatRole = "CreatRole";
    /**角色上线*/
    public final static String RoleLogin = "RoleLogin";
    /**角色下线*/
    public final static String RoleLogout = "RoleLogout";
    /**角色升级*/
    public final static String LevelUp = "LevelUp";
    /**进入游戏服务器*/
    public final static String EnterServer = "EnterServer";
    public final static String roleExtend = "roleExtend";
}
