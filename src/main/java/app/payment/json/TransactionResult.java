package app.payment.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import response.BaseResponse;
import response.ResponseCodeMapper;

/**
 * The reply to a batch close: {"code":..,"message":"..","data":{the BatchResponse fields}}, data
 * empty when the terminal did not answer.
 */
public final class TransactionResult extends BaseResponse {

    public TransactionResult(String message, int code, Object data) {
        super(message, code, data);
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("code", ResponseCodeMapper.map(code));
        json.addProperty("message", message);
        json.add("data", data == null ? new JsonObject() : new Gson().toJsonTree(data));
        return json.toString();
    }
}
