// Stand-in for the Toasty library (not served by the registry): the calls the app makes, each
// giving a plain Android Toast with the message.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    @JvmStatic
    @JvmOverloads
    fun error(context: Context, message: CharSequence, duration: Int = LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun success(context: Context, message: CharSequence, duration: Int = LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)
}
