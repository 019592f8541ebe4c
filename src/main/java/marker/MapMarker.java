package marker;

/**
 * Marks the builder map's views and iterators as map-backed.
 */
public interface MapMarker {
}
