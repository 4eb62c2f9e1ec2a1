/*
 * Carries the inviting user's UMA address, the only field of the create body.
 */
package com.zalrevex.umaaas.models.invitations

import com.zalrevex.umaaas.core.checkRequired

class InvitationCreateParams private constructor(private val inviterUma: String) {

    internal fun _body(): Map<String, String> = mapOf("inviterUma" to inviterUma)

    fun toBuilder(): Builder = Builder(inviterUma)

    companion object {

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor(private var inviterUma: String? = null) {

        /** The UMA address of the user who invites. */
        fun inviterUma(inviterUma: String) = apply { this.inviterUma = inviterUma }

        /**
         * Throws IllegalStateException naming inviterUma when it was never set, so built params
         * always have a body value.
         */
        fun build(): InvitationCreateParams =
            InvitationCreateParams(checkRequired("inviterUma", inviterUma))
    }
}
