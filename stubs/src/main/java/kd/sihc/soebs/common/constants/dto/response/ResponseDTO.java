/*
 * Stand-in for the cadre base application's response object: whether a call succeeded, its
 * result and its message.
 */
package kd.sihc.soebs.common.constants.dto.response;

public class ResponseDTO<T> {

    private final Boolean success;
    private final T result;
    private final String message;

    public ResponseDTO(Boolean success, T result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
