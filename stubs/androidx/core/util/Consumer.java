// Stand-in for androidx.core's Consumer (Google Maven only, not served): takes one value.
package androidx.core.util;

public interface Consumer<T> {
    void accept(T value);
}
