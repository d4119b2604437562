/*
 * Builds Handlers whose messages are sent as asynchronous, falling back to an ordinary Handler
 * when that is not available. When the file loads, it tries to build one such handler on the main
 * looper.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

// Handler context on the main looper, null when it can't be created
private val mainHandlerContext: BaseHandlerContext? = runCatching {
    HandlerContext(createAsyncHandler(Looper.getMainLooper()))
}.getOrNull()


/**
 * From API 28 on, reflection calls the static Handler.createAsync. On earlier versions it calls
 * the three-argument constructor with true as the async flag, and returns a plain Handler(looper)
 * if that constructor is absent; any other reflection exception reaches the caller.
 */
fun createAsyncHandler(looper: Looper): Handler {
    return if (Build.VERSION.SDK_INT >= 28) {
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
    } else {
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
            )
        } catch (ignored: NoSuchMethodException) {
            return Handler(looper)
        }
        return constructor.newInstance(
                looper,
                null,
                true
        )
    }
}
