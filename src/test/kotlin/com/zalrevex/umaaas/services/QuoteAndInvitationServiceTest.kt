/*
 * Runs the blocking quote and invitation services against an in-memory stub server. It checks
 * converted amounts, reading items back by id, and the status codes of rejected calls. It also
 * follows an invitation from PENDING to CLAIMED, or to CANCELLED.
 */
package com.zalrevex.umaaas.services

import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.errors.UmaaasServiceException
import com.zalrevex.umaaas.models.invitations.InvitationClaimParams
import com.zalrevex.umaaas.models.invitations.InvitationCreateParams
import com.zalrevex.umaaas.models.invitations.UmaInvitation
import com.zalrevex.umaaas.models.quotes.QuoteCreateParams
import com.zalrevex.umaaas.services.blocking.InvitationServiceImpl
import com.zalrevex.umaaas.services.blocking.QuoteServiceImpl
import com.zalrevex.umaaas.stubs.StubApiServer
import kotlin.math.roundToLong
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class QuoteAndInvitationServiceTest {

    /**
     * Port 0 lets the system pick a free port, and JUnit makes a new instance for each test by
     * default, so every test starts with its own empty server, which stop closes afterwards.
     */
    private val server = StubApiServer(0, "client", "secret")
    private val options = ClientOptions.builder().baseUrl(server.baseUrl).clientId("client").clientSecret("secret").build()

    @AfterEach
    fun stop() = server.close()

    @Test
    fun `quotes convert at their exchange rate and read back by id`() {
        val quotes = QuoteServiceImpl(options)
        fun quote(from: String, to: String, amount: Long) =
            quotes.create(
                QuoteCreateParams.builder().sendingCurrencyCode(from).receivingCurrencyCode(to).sendingAmount(amount).build()
            )

        for (quote in listOf(quote("USD", "MXN", 12_345), quote("EUR", "GBP", 999))) {
            // With the stub's rates, USD to MXN is 17.5, so a sending amount of 12,345 gives
            // 216,037.5, which rounds to a receiving amount of 216,038.
            assertEquals((quote.sendingAmount() * quote.exchangeRate()).roundToLong(), quote.receivingAmount())
            // The quote read back must equal the one create returned.
            assertEquals(quote, quotes.retrieve(quote.id()))
        }

        // XXX is not among the stub's currencies, so create fails with 400; assertThrows hands
        // back the exception so its status can be read.
        assertEquals(400, assertThrows<UmaaasServiceException> { quote("USD", "XXX", 100) }.statusCode())
        assertEquals(404, assertThrows<UmaaasServiceException> { quotes.retrieve("unknown") }.statusCode())
    }

    @Test
    fun `invitations are claimed once, and only a pending one cancels`() {
        val invitations = InvitationServiceImpl(options)
        // The backslash stops Kotlin from reading $alice as a template, so the string starts with
        // a literal dollar sign.
        fun invite() = invitations.create(InvitationCreateParams.builder().inviterUma("\$alice@example.com").build())

        val invitation = invite()
        assertEquals(UmaInvitation.Status.PENDING, invitations.retrieve(invitation.code()).status())
        val claimed = invitations.claim(invitation.code(), InvitationClaimParams.builder().inviteeUma("\$bob@example.com").build())
        assertEquals(UmaInvitation.Status.CLAIMED, claimed.status())
        assertEquals("\$bob@example.com", claimed.inviteeUma())
        // Only a pending invitation can be claimed or cancelled, so cancelling the claimed one
        // gives 409.
        assertEquals(409, assertThrows<UmaaasServiceException> { invitations.cancel(invitation.code()) }.statusCode())

        // A fresh invitation is still pending, so it can be cancelled.
        assertEquals(UmaInvitation.Status.CANCELLED, invitations.cancel(invite().code()).status())
        // A claim needs an invitee, so build throws when only the code is set.
        assertThrows<IllegalStateException> { InvitationClaimParams.builder().invitationCode(invitation.code()).build() }
    }
}
