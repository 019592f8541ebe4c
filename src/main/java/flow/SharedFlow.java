/*
 * Joins a value flow, a collector and an emitter into one type.
 */
package flow;

public interface SharedFlow extends ValueFlow, Collector, Emitter {
}
