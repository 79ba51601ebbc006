/*
 * When run, this Runnable forwards to execute() on the owner of the OuterTaskHost it wraps, and it
 * reads that owner at run time.
 */
package com.apptimize;

class DelegateRunnable implements Runnable {
    final OuterTaskHost outer;

    DelegateRunnable(OuterTaskHost outerTaskHost) {
        this.outer = outerTaskHost;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.outer.owner.execute();
    }
}
