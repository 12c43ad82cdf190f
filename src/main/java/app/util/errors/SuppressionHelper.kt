/*
 * Puts two helpers behind open methods that subclasses can override: attaching a suppressed
 * exception through reflection, and creating a StoredRandom.
 */
package app.util.errors

import net.mivavan.StoredRandom
import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found, the ?. call skips invoke, so nothing is attached.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom(): Random {
        return StoredRandom()
    }

    object ThrowableMethods {
        /**
         * The Throwable.addSuppressed(Throwable) method, or null if it is not present.
         */
        val addSuppressedMethod: Method?

        init {
            // Looked up once, when ThrowableMethods is first used; this takes the first public
            // addSuppressed whose first parameter type is exactly Throwable.
            val throwableMethods = Throwable::class.java.methods
            var e: Method? = null

            for (m in throwableMethods) {
                if (m.name == "addSuppressed") {
                    val parameterTypes = m.parameterTypes
                    if (parameterTypes.first() == Throwable::class.java) {
                        e = m
                        break
                    }
                }
            }

            addSuppressedMethod = e

            for (m in throwableMethods) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
