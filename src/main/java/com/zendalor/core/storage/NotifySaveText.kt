/*
 * Passes path.element to onSuccess; a null callback does nothing.
 */
package com.zendalor.core.storage

import kotlin.jvm.internal.Ref

fun notifySaveText(callback: MStorage.IStorageCallback<String>?, path: Ref.ObjectRef<String>) {
    callback?.onSuccess(path.element)
}
