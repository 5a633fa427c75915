package R2

/** A future that its owner completes. */
class h_2 : w.h_2()
