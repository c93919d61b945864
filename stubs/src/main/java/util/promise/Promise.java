/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package util.promise;

import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A lazy promise: nothing runs until queue() or complete(). A step's result is passed on as it is,
 * so a Promise that a step returns runs only if the step completes it.
 */
public class Promise<T> {
    private final Supplier<T> supplier;

    private Promise(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> Promise<T> of(T value) {
        return new Promise<>(() -> value);
    }

    /** The function is called with null when the promise runs. */
    public static <T> Promise<T> async(Function<Object, T> function) {
        return new Promise<>(() -> function.apply(null));
    }

    public static <T> T awaitT(Promise<T> promise) {
        return promise.complete();
    }

    public <R> Promise<R> then(Function<T, R> step) {
        return new Promise<>(() -> step.apply(supplier.get()));
    }

    /** Runs on this thread and returns the value; a failure is rethrown unchecked. */
    public T complete() {
        return supplier.get();
    }

    /** Runs in the background; a failure is printed. */
    public void queue() {
        ForkJoinPool.commonPool().execute(() -> {
            try {
                complete();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        });
    }
}
