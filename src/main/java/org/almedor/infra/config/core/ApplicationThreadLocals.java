package org.almedor.infra.config.core;

/**
 * Holds the signed-in user's id for the thread serving the current request.
 */
public final class ApplicationThreadLocals {

    private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();

    private ApplicationThreadLocals() {
    }

    public static Long getUserId() {
        return USER_ID.get();
    }

    public static void setUserId(final Long userId) {
        USER_ID.set(userId);
    }

    public static void clearValues() {
        USER_ID.remove();
    }
}
