package coroutine;

/**
 * The context a fused flow is asked to run in. This runtime resumes every call in place, on the
 * thread that lets it go on, so nothing is switched to it.
 */
public interface CoroutineContextHolder {
}
