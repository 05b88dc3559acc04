// Stand-in for AndroidX's process lifecycle owner: counts started (a) and resumed (b) activities;
// c and d say whether pause and stop were sent.
package androidx.lifecycle;

public class G_2 {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final LifecycleRegistry f = new LifecycleRegistry();
}
