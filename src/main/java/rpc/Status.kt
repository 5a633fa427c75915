/*
 * An RPC status with an integer code, plus checked and unchecked exceptions that carry one.
 */
package rpc

class Status(@JvmField val code: Int, @JvmField val description: String?)

class CheckedStatusError(@JvmField val status: Status) : Exception(status.description)

class UncheckedStatusError(@JvmField val status: Status) : RuntimeException(status.description)
