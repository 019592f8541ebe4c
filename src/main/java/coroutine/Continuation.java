package coroutine;

/**
 * The rest of a suspended call. resumeWith hands it the result of the call it waited for: a value,
 * or a failure(...) that carries the exception that call ended with.
 */
public interface Continuation {
    void resumeWith(Object result);

    static Object failure(Throwable exception) {
        return new Failure(exception);
    }

    /**
     * The value of a result; a failure's exception is thrown instead.
     */
    static Object valueOf(Object result) {
        if (result instanceof Failure) {
            throw rethrow(((Failure) result).exception);
        }
        return result;
    }

    /**
     * Throws the exception as it is, checked or not, as a failed result is rethrown.
     */
    static RuntimeException rethrow(Throwable exception) {
        throw Failure.<RuntimeException>sneaky(exception);
    }

    /**
     * A result that carries an exception.
     */
    final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> T sneaky(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}
