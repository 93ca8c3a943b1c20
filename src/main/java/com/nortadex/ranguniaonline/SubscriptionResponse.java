/*
 * Gson model holding a success flag and message, keyed by field names.
 */
package com.nortadex.ranguniaonline;

public class SubscriptionResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
}
