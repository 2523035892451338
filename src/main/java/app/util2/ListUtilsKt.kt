/*
 * Helpers for lists, arrays and maps that tolerate null receivers and bad indices. They return a
 * default, null or zero instead of throwing, and they silently skip mutations that are out of
 * range.
 */
package app.util2

fun <T : Any> List<T>?.getOrElse(position: Int, def: T) = if (this != null && !this.isEmpty() && position >= 0 && position < this.size) {
    this[position]
}else{
    def
}

//从一个数组中找到第一个小于reference的数
fun IntArray?.firstLessThan(reference: Int, def: Int): Int {
    if (this!=null && this.isNotEmpty()){
        // Returns the first match in the order asList() yields, not necessarily the smallest
        // value.
        this.asList().forEach {
            if (it < reference){
                return it
            }
        }
    }
    return def
}
fun IntArray?.firstLessThanOrNull(reference: Int): Int? {
    if (this!=null && this.isNotEmpty()){
        this.asList().forEach {
            if (it < reference){
                return it
            }
        }
    }
    return null
}

/**
 * A null list, an empty list or an out-of-range position is ignored; no exception is raised.
 */
fun <T> removeAtSafe(list: MutableList<T>?, position: Int) {
    if (list!=null && !list.isEmpty() && position>=0 && position<list.size){
        list.removeAt(position)
    }
}

fun <T> removeRange(list: MutableList<T>?, from: Int, to: Int) {
    // This only returns early when the list is null, or when (the list is empty or from is
    // negative) and (to is negative or from exceeds to). Every other range goes to the loop, where
    // removeAtSafe drops any index that is out of range.
    if (list==null || (list.isEmpty() || from<0) && (to<0 || from > to)){
        return
    }
    // remove from the end so that earlier removals do not shift the remaining indices
    for (x in to - 1 downTo from){
        removeAtSafe(list, x)
    }
}

fun <T> addAllIfNotEmpty(list: MutableList<T>?, collection: Collection<T>?){
    if (list!=null && collection != null && collection.isNotEmpty()){
        list.addAll(collection)
    }
}

fun <T> List<T>?.getOrNull(position: Int) = if (this!=null && !this.isEmpty() && position >= 0 && position<this.size){
    this[position]
}else{
    null
}

/**
 * def is returned only for a null or empty map. In a non-empty map, a missing key yields null, so
 * the result type is nullable.
 */
fun <K : Any, T : Any> Map<K, T>?.getOrDefaultValue(key: K, def : T) = if (this != null && !this.isEmpty()){
    this[key]
}else{
    def
}

fun <T> Array<T>?.getArrayOrNull(position: Int) = if (this != null && this.isNotEmpty() && position >= 0 && position < this.size){
    this[position]
}else{
    null
}

/**
 * 数组长度0兼容
 */
fun <T> List<T>?.sizeOrZero(): Int {
    return when {
        this.isNullOrEmpty() -> 0
        else -> size
    }
}

/**
 * 数组长度0兼容
 */
fun <T> Array<T>?.arraySizeOrZero(): Int {
    return when {
        this.isNullOrEmpty() -> 0
        else -> size
    }
}
