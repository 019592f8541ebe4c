package response;

/**
 * The code sent to the Dart side: 0 for success, 1 for any failure, as the error replies use.
 */
public final class ResponseCodeMapper {
    private ResponseCodeMapper() {
    }

    public static int map(int code) {
        return code == 0 ? 0 : 1;
    }
}
