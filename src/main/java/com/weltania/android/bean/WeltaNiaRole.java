/*
 * Carries a role's id to the game's onUpRole report.
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

@Keep
public class WeltaNiaRole {
    public String roleId;
}
