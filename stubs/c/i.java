// Facade: RxJava 1's Subscription under the name the code calls, handing on to io.reactivex:rxjava.
package c;

import rx.Subscription;

public final class i {

    private final Subscription subscription;

    i(Subscription subscription) {
        this.subscription = subscription;
    }

    public boolean b() {
        return subscription.isUnsubscribed();
    }

    public void c_() {
        subscription.unsubscribe();
    }
}
