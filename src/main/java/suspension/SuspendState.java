package suspension;

/**
 * What a suspend call returns when it has suspended: its caller returns it too, and the call
 * resumes its continuation later. One object, compared by identity.
 */
public enum SuspendState {
    COROUTINE_SUSPENDED
}
