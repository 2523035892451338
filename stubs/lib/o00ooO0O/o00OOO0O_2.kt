// Stand-in for kotlinx.coroutines.Dispatchers under the obfuscated name the code calls
// (o00ooO0O.o00OOO0O_2): OooO0OO() is the IO dispatcher (image work, file writes), OooO0o0() the
// main dispatcher (result callbacks).
package o00ooO0O

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

object o00OOO0O_2 {

    @JvmStatic
    fun OooO0OO(): CoroutineContext = Dispatchers.IO

    @JvmStatic
    fun OooO0o0(): CoroutineContext = Dispatchers.Main
}
