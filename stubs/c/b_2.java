// Facade: RxJava 1's Observable under the name the code calls, handing on to io.reactivex:rxjava.
package c;

import rx.Observable;
import rx.Observer;

public final class b_2<T> {

    private final Observable<T> observable;

    public b_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** Subscribes on the given scheduler. */
    public b_2<T> b(e_2 scheduler) {
        return new b_2<>(observable.subscribeOn(scheduler.scheduler));
    }

    /** Observes on the given scheduler. */
    public b_2<T> a(e_2 scheduler) {
        return new b_2<>(observable.observeOn(scheduler.scheduler));
    }

    /** Shares one subscription among all observers. */
    public b_2<T> b() {
        return new b_2<>(observable.share());
    }

    /** Subscribes; the observer's type is the caller's to match. */
    @SuppressWarnings("unchecked")
    public i a(c_2<?> observer) {
        final c_2<T> target = (c_2<T>) observer;
        return new i(observable.subscribe(new Observer<T>() {
            @Override
            public void onCompleted() {
                target.d_();
            }

            @Override
            public void onError(Throwable error) {
                target.a(error);
            }

            @Override
            public void onNext(T value) {
                target.a(value);
            }
        }));
    }
}
