package app.tasks2

/** Target of TaskRunner action 22, which does nothing with it. */
class NoOpTarget
