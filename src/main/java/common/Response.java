/*
 * A plain holder for one decoded server answer, with public mutable fields that mirror the keys of
 * the server's JSON.
 */
package common;

/**
 * A server's answer: code 0 means success; message tells why not; data is the answer's value
 * (an uploaded file's URL, the newest firmware version), or null.
 */
public class Response {
    public int code;
    public String message;
    public String data;

    public Response(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
