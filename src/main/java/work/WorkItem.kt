package work

import workimpl.SerialTaskExecutor

/** A piece of work and the serial executor that runs it (TaskRunner action 9). */
class WorkItem(@JvmField val executor: SerialTaskExecutor, @JvmField val work: Runnable)
