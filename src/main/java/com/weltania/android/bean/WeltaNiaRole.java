package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * 角色信息, filled by the game and passed back in the role-upload report.
 */
@Keep
public class WeltaNiaRole {
    public String roleId;
    public String roleName;
    public int roleLevel;
}
