/*
 * Stand-in for the Heepay payment plug-in entry, which no package registry serves. There is no
 * payment plug-in here: nothing is paid, as when the user cancels; the order stays unpaid on the
 * server, which the pay screen asks when the player comes back.
 */
package com.heepay.plugin.api;

import android.app.Activity;

public class HeepayPlugin {

    /**
     * @param params the order's token and pay type, comma separated
     */
    public static void pay(Activity activity, String params) {
    }
}
