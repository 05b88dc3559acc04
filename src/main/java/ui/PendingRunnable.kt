package ui

/** Holds one runnable until it has run (TaskRunner action 14). */
class PendingRunnable(@JvmField var pending: Runnable?)
