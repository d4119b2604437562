package app.handler;

import android.os.Handler;

/**
 * A context that runs its work on the given handler.
 */
public final class HandlerContext extends BaseHandlerContext {
    public final Handler handler;

    public HandlerContext(Handler handler) {
        this.handler = handler;
    }
}
