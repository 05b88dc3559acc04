/*
 * A single-method callback taking one untyped argument, so a lambda can implement it.
 */
package operations

fun interface Operation {
    fun run(arg: Any?)
}
