// Facade: RxJava 1's Schedulers under the name the code calls, handing on to io.reactivex:rxjava.
package c.f;

import c.e_2;

import rx.schedulers.Schedulers;

public final class a_2 {

    /** The io scheduler, off the main thread. */
    public static e_2 a() {
        return new e_2(Schedulers.io());
    }

    /** The computation scheduler, also off the main thread. */
    public static e_2 b() {
        return new e_2(Schedulers.computation());
    }
}
