package S2

/** Sorted map of documents to index. */
class c_2
