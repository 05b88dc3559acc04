package messaging

import android.os.Handler
import android.os.Looper

/** A Handler on [looper] whose messages go to the caller's [callback]. */
class MessageHandler(looper: Looper, callback: Handler.Callback) : Handler(looper, callback)
