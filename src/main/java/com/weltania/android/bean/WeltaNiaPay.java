package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * 支付信息, filled by the game and passed back in the payment report.
 */
@Keep
public class WeltaNiaPay {
    public String orderId;
    public String productName;
    // in cents
    public int amount;
}
