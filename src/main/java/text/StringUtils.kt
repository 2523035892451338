/*
 * Null-safe emptiness check on text; whitespace-only text does not count as empty.
 */
package text

object StringUtils {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
