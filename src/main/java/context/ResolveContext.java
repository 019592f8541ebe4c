package context;

/**
 * What a ValueResolver reads its value against.
 */
public interface ResolveContext {
}
