/*
 * Carries a payment's order id to the game's onPayment report.
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

@Keep
public class WeltaNiaPay {
    public String orderId;
}
