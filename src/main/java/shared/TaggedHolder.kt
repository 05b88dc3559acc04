package shared

import combined.CombinedOps
import persistence.OverlayCache

/**
 * Holds a typeface with its emoji metadata, or (tag 26) a user's documents view that rebuilds overlays.
 */
class TaggedHolder(@JvmField val typeface: Any?, @JvmField val metadata: Any?) {
    private var mutations: CombinedOps? = null
    private var overlays: OverlayCache? = null

    /**
     * remoteDocuments, indexManager and tag are accepted but not kept. The other two arguments
     * must have these types, or the casts throw.
     */
    constructor(remoteDocuments: Any?, mutationQueue: Any?, overlayCache: Any?, indexManager: Any?, tag: Int) : this(null, null) {
        mutations = mutationQueue as CombinedOps
        overlays = overlayCache as OverlayCache
    }

    /** Writes each document's overlay: its contents in the user's last batch that writes it. */
    fun rebuild(docs: Map<*, *>) {
        val batches = mutations!!.allBatches()
        for (key in docs.keys) {
            // last() throws NoSuchElementException when no batch writes the key. A null write
            // saves null contents.
            overlays!!.save(key as String, batches.last { it.writes.containsKey(key) }.writes[key])
        }
    }
}
