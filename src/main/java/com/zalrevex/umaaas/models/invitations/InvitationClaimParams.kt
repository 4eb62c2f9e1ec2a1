/*
 * Carries the invitation code and the UMA address of the user who claims it. Only inviteeUma goes
 * into the body, while invitationCode is kept apart from it as an internal value.
 */
package com.zalrevex.umaaas.models.invitations

import com.zalrevex.umaaas.core.checkRequired

class InvitationClaimParams
private constructor(
    internal val invitationCode: String?,
    private val inviteeUma: String,
) {

    // The body holds inviteeUma alone.
    internal fun _body(): Map<String, String> = mapOf("inviteeUma" to inviteeUma)

    fun toBuilder(): Builder = Builder(invitationCode, inviteeUma)

    companion object {

        fun builder(): Builder = Builder()
    }

    class Builder
    internal constructor(
        private var invitationCode: String? = null,
        private var inviteeUma: String? = null,
    ) {

        fun invitationCode(invitationCode: String) = apply { this.invitationCode = invitationCode }

        /** The UMA address of the user who claims the invitation. */
        fun inviteeUma(inviteeUma: String) = apply { this.inviteeUma = inviteeUma }

        // inviteeUma must be set or this throws IllegalStateException; invitationCode may be left
        // null.
        fun build(): InvitationClaimParams =
            InvitationClaimParams(
                invitationCode,
                checkRequired("inviteeUma", inviteeUma),
            )
    }
}
