// Stand-in for Razorpay's callback that keeps the WebGL vendor string; both GPU strings go to preferences.
package com.razorpay;

import android.content.Context;
import android.webkit.ValueCallback;

public class T_2 implements ValueCallback<String> {
    private final Context context;

    public T_2(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveValue(String value) {
        J_2.vendor = value;
        J_2.s = true;
        context.getSharedPreferences("rzp_device", Context.MODE_PRIVATE).edit()
                .putString("gpu_renderer", J_2.renderer).putString("gpu_vendor", J_2.vendor).apply();
    }
}
