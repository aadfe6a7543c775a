/*
 * Mutable holder for a game role's server, identity, level and two time strings, filled through
 * setters before being passed to the role report or to the pay data builder.
 */
package com.mj.sdk.bean;

/**
 * 描述：上报角色参数
 */
public class MJRoleParam {
    private String mServerId;
    /**
     * Read by CommonController.submitRoleInfo but not by PayController.getDataString.
     */
    private String mServerName;
    private String mRoleId;
    private String mRoleName;
    /**
     * Defaults to 0 when never set, and both request builders send it as its decimal string.
     */
    private int mRoleLevel;
    /**
     * Neither CommonController.submitRoleInfo nor PayController.getDataString reads this field or
     * mRoleLevelTime.
     */
    private String mRoleCreateTime;
    private String mRoleLevelTime;

    public MJRoleParam() {
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public int getRoleLevel() {
        return mRoleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        mRoleLevel = roleLevel;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        mRoleCreateTime = roleCreateTime;
    }

    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public void setRoleLevelTime(String roleLevelTime) {
        mRoleLevelTime = roleLevelTime;
    }

    public String getRoleLevelTime() {
        return mRoleLevelTime;
    }
}
