/*
 * Reads a TypedBox value, using the requested type as the lookup key.
 */
package typed

/**
 * Reified T turns the caller's type argument into the Class passed to get.
 */
private inline fun <reified T> resolveAs(box: TypedBox): T =
    box.get(T::class.java)
