// Facade: RxJava 1's Scheduler under the name the code calls, handing on to io.reactivex:rxjava.
package c;

import rx.Scheduler;

public final class e_2 {

    final Scheduler scheduler;

    public e_2(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
