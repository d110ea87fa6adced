/*
 * Stand-in for the platform: a business error that ends the operation with its message.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
