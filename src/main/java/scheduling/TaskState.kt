/*
 * Volatile flags, so cancel and done set on one thread are seen on others.
 */
package scheduling

class TaskState {
    @Volatile
    @JvmField
    var cancelled = false
    @Volatile
    @JvmField
    var done = false
}
