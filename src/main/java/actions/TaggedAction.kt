package actions

import persistence.Backfiller
import work.WorkItem
import java.util.function.Supplier

/** 11 runs a work item's work; 24 runs a backfill and returns how many documents it indexed. */
class TaggedAction(@JvmField val target: Any?, @JvmField val tag: Int) : Runnable, Supplier<Any?> {
    /**
     * Any tag other than 11 casts to Backfiller, so a target that does not match its tag throws.
     */
    override fun get(): Any? = if (tag == 11) (target as WorkItem).work.run() else (target as Backfiller).backfill()

    override fun run() {
        get()
    }
}
