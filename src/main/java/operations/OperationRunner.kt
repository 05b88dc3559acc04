/*
 * Runs its stored Operation with the argument it is given.
 */
package operations

class OperationRunner(private val operation: Operation) {
    fun execute(arg: Any?) = operation.run(arg)
}
