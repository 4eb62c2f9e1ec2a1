/*
 * Carries the name for a new token, the only field of the create body; build() throws
 * IllegalStateException when the name was never set.
 */
package com.zalrevex.umaaas.models.tokens

import com.zalrevex.umaaas.core.checkRequired

class TokenCreateParams private constructor(private val name: String) {

    /**
     * Sent as a one-entry object keyed "name".
     */
    internal fun _body(): Map<String, String> = mapOf("name" to name)

    fun toBuilder(): Builder = Builder(name)

    companion object {

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor(private var name: String? = null) {

        /** The name the token is listed under. */
        fun name(name: String) = apply { this.name = name }

        fun build(): TokenCreateParams =
            TokenCreateParams(checkRequired("name", name))
    }
}
