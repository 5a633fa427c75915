package N4

/** Thrown for a state that no rule expects. */
class e_2 : IllegalStateException()
