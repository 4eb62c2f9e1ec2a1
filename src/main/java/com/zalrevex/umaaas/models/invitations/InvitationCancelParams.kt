/*
 * Carries the code of the invitation to cancel; build() accepts an unset code and leaves
 * invitationCode null, and toBuilder() copies it back.
 */
package com.zalrevex.umaaas.models.invitations

class InvitationCancelParams private constructor(internal val invitationCode: String?) {

    fun toBuilder(): Builder = Builder(invitationCode)

    companion object {

        // Gives params with no code set.
        fun none(): InvitationCancelParams = builder().build()

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor(private var invitationCode: String? = null) {

        fun invitationCode(invitationCode: String) = apply { this.invitationCode = invitationCode }

        fun build(): InvitationCancelParams = InvitationCancelParams(invitationCode)
    }
}
