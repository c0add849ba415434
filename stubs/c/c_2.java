// Facade: RxJava 1's Observer under the name the code calls; b_2 hands it on to io.reactivex:rxjava.
package c;

public interface c_2<T> {

    void d_();

    void a(Throwable error);

    void a(T value);
}
