/*
 * Stand-in for the OneSignal push SDK's Continue helper (see OneSignal.java): wraps the callback that
 * receives a request's result.
 */
package com.onesignal;

import java.util.function.Consumer;

public final class Continue {

    private Continue() {}

    public static <T> Consumer<T> with(Consumer<T> onFinished) {
        return onFinished;
    }
}
