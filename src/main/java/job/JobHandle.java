package job;

/**
 * The job a collection runs under. This runtime has no cancellation: a collection ends by an
 * exception (a take's abort, a failed emit), so no job is set.
 */
public interface JobHandle {
}
