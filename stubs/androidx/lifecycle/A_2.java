// Stand-in for AndroidX's LiveData: a value set on the main thread.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class A_2 {
    public volatile Object value;

    // On the main thread only.
    public void j(Object newValue) {
        value = newValue;
    }

    public void h(Object newValue) {
        new Handler(Looper.getMainLooper()).post(() -> j(newValue));
    }
}
