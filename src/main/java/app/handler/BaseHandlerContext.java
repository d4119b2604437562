package app.handler;

/**
 * Base of the contexts that run work through a Handler.
 */
public abstract class BaseHandlerContext {
}
