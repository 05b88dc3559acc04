package app.tasks2

/** Target of K22, which does nothing with it. */
class NoOpTarget
