// Stand-in for Razorpay's callback that keeps the WebGL renderer string.
package com.razorpay;

import android.webkit.ValueCallback;

public class S_2 implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        J_2.renderer = value;
    }
}
