// Stand-in for a Flutter platform view controller: f(boolean) sets whether it is enabled.
package io.flutter.plugin.platform;

public class r_2 {
    public volatile boolean enabled = true;

    public void f(boolean enabled) {
        this.enabled = enabled;
    }
}
