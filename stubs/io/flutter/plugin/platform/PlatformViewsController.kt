// Stand-in for the Flutter engine's platform views controller: c() counts its runs.
package io.flutter.plugin.platform

class PlatformViewsController {
    @JvmField
    var runs = 0

    companion object {
        @JvmStatic
        fun c(controller: PlatformViewsController) {
            controller.runs++
        }
    }
}
