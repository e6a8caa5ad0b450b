/*
 * Stand-in for the UnionPay payment plug-in entry (UPPayAssistEx), which no package registry
 * serves. There is no payment plug-in here: nothing is paid, as when the user cancels; the order
 * stays unpaid on the server, which the pay screen asks when the player comes back.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;

    /**
     * @param orderInfo the transaction number (tn) of the order
     * @param mode      "00" production, "01" test
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_VALID;
    }
}
