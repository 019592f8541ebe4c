package response;

import com.google.gson.JsonObject;

/**
 * A result with its code (0 for success), message and optional data. Its text is
 * {"code":..,"message":".."}, the form of the error replies.
 */
public class BaseResponse implements Response {
    public final String message;
    public final int code;
    public final Object data;

    public BaseResponse(String message, int code, Object data) {
        this.message = message;
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("code", ResponseCodeMapper.map(code));
        json.addProperty("message", message);
        return json.toString();
    }
}
