package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * VIP信息, reported by the channel.
 */
@Keep
public class LdVip {
    public String openId;
    public int vipLevel;
}
