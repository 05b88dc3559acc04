package ui

/** Holds one runnable until it has run (K14). */
class PendingRunnable(@JvmField var pending: Runnable?)
