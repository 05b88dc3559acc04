// Stand-in for the index backfill scheduler: b the scheduled run, c the work queue, d the backfiller.
package com.razorpay;

public class d_2 {
    public Object b;
    public Object c;
    public Object d;

    public d_2(Object c, Object d) {
        this.c = c;
        this.d = d;
    }
}
