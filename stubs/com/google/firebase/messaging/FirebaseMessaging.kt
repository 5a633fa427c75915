// Stand-in for the messaging service: l() starts a sync, which it counts.
package com.google.firebase.messaging

class FirebaseMessaging {
    @JvmField
    var syncs = 0

    fun l() {
        syncs++
    }
}
