/*
 * Carries the id of the token to delete; build() accepts an unset id, and none() gives params
 * whose tokenId is null.
 */
package com.zalrevex.umaaas.models.tokens

class TokenDeleteParams private constructor(internal val tokenId: String?) {

    fun toBuilder(): Builder = Builder(tokenId)

    companion object {

        fun none(): TokenDeleteParams = builder().build()

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor(private var tokenId: String? = null) {

        fun tokenId(tokenId: String) = apply { this.tokenId = tokenId }

        fun build(): TokenDeleteParams = TokenDeleteParams(tokenId)
    }
}
