// Stand-in for the desugared library's ConcurrentHashMap.
package `j$`.util.concurrent

class ConcurrentHashMap<K : Any, V : Any> : java.util.concurrent.ConcurrentHashMap<K, V>()
