// Stand-in for the obfuscated Kotlin stdlib extension IntArray.oo00ooO() that ListUtilsKt calls:
// the array's values as a list, in array order.
package app.util2

fun IntArray.oo00ooO(): List<Int> = this.asList()
