package fusion;

/**
 * What one collection of a flow holds as its own: a state flow gives each collector a slot
 * (flow.SharedRefHolder), and a take marks the abort that ends its collection with one, so that it
 * stops only its own.
 */
public class FlowSlot {
}
