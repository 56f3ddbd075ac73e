package com.obdaro.android.mln.kotlin

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Property delegate that holds its value weakly: reading gives the value, or null once it has been
 * collected, so declare the property with a nullable type.
 */
class WeakRef<T>(initial: T) {
    private var ref = WeakReference(initial)

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = ref.get() as T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        ref = WeakReference(value)
    }
}
