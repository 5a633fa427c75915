// Stand-in for Gson's JSON I/O exception.
package com.google.gson

class g_2(message: String) : RuntimeException(message)
