// Stand-in for a Firebase Storage task step: k() runs the step, a() marks it finished.
package com.google.firebase.storage;

public class u_2 {
    public final Runnable step;
    public volatile boolean finished;

    public u_2(Runnable step) {
        this.step = step;
    }

    public void k() {
        step.run();
    }

    public void a() {
        finished = true;
    }
}
