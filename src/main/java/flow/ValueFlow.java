package flow;

/**
 * A collectable source whose current value can also be read directly.
 */
public interface ValueFlow extends Collector {
    Object getValue();
}
