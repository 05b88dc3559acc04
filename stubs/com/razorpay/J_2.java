// Stand-in for Razorpay's checkout state: GPU strings read from a WebView (as JSON literals), error log.
package com.razorpay;

import android.util.Log;

public class J_2 {
    // Set once the vendor is read: the WebView is not asked again.
    public static volatile boolean s;
    public static volatile String renderer;
    public static volatile String vendor;

    public static void E(String message, String code, String description) {
        Log.e("Razorpay", description + " [" + code + "]: " + message);
    }
}
