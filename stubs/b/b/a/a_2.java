// Stand-in: Retrofit 2's RxJava call adapter factory under the name the code calls: b.l's calls become c.b_2.
package b.b.a;

import java.util.concurrent.Callable;

import rx.Observable;

public final class a_2 {

    public static a_2 a() {
        return new a_2();
    }

    /** An observable that makes the call when subscribed and emits its result. */
    public <T> c.b_2<T> a(Callable<T> call) {
        return new c.b_2<>(Observable.fromCallable(call));
    }
}
