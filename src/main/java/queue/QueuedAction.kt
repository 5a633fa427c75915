/*
 * Holds a single Runnable in a field and does nothing else.
 */
package queue

class QueuedAction(@JvmField val action: Runnable)
