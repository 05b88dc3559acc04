package records

/** One batch's writes: document path to new contents (null deletes). */
class MutationBatch(@JvmField val writes: MutableMap<String, String?>) {
    /**
     * A live view of the keys in writes, so later changes to the map show up here.
     */
    fun keys() = writes.keys
}
