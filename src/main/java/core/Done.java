package core;

/**
 * The one value of a call that has nothing to return (a finished collection, for instance).
 */
public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {
    }

    @Override
    public String toString() {
        return "Done";
    }
}
