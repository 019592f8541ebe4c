/*
 * Defines a single contract that produces an object from a target and a ResolveContext.
 */
package app.resolve;

import context.ResolveContext;

public interface ValueResolver {
    Object getValue(Object target, ResolveContext resolveContext);
}
