package com.google.ipc.invalidation.external.client.types;

/**
 * Stand-in for the invalidation library's Status: success, or a failure with its message.
 */
public final class Status {
    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
