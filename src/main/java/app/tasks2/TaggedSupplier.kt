package app.tasks2

import persistence.GcParams
import persistence.LruCollector
import java.util.function.Supplier

/** 17 runs the LRU collection and returns how many documents it removed. */
class TaggedSupplier(tag: Int, private val collector: Any, private val params: Any) : Supplier<Any?> {
    /**
     * Both arguments are cast here, and a wrong type throws ClassCastException.
     */
    override fun get(): Any? = (collector as LruCollector).collect(params as GcParams)
}
