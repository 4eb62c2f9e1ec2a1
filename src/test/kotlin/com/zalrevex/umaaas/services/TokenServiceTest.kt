/*
 * Drives the blocking token service against a fresh stub server for each test: creating, paging,
 * reading and deleting tokens, signing in with a token's own id and secret, reading raw responses,
 * and rejecting incomplete parameters.
 */
package com.zalrevex.umaaas.services

import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.errors.UmaaasServiceException
import com.zalrevex.umaaas.models.tokens.TokenCreateParams
import com.zalrevex.umaaas.models.tokens.TokenListParams
import com.zalrevex.umaaas.models.tokens.TokenRetrieveParams
import com.zalrevex.umaaas.services.blocking.TokenServiceImpl
import com.zalrevex.umaaas.stubs.StubApiServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TokenServiceTest {

    private val server = StubApiServer(0, "client", "secret")
    private val tokens =
        TokenServiceImpl(ClientOptions.builder().baseUrl(server.baseUrl).clientId("client").clientSecret("secret").build())

    @AfterEach
    fun stop() = server.close()

    private fun create(name: String) = tokens.create(TokenCreateParams.builder().name(name).build())

    @Test
    fun `tokens are created, listed page by page, retrieved and deleted`() {
        val first = create("first")
        val second = create("second")
        assertNotNull(first.clientSecret())
        assertEquals("first", tokens.retrieve(first.id()).name())
        // Only the create response carries the secret, and a read by id leaves it out.
        assertNull(tokens.retrieve(first.id()).clientSecret())

        // Tokens page in creation order, so with limit 1 the first page holds first. hasMore is
        // true because 0 + 1 < 2 tokens, and first's id becomes the cursor.
        val page = tokens.list(TokenListParams.builder().limit(1).build())
        assertEquals(listOf(first.id()), page.data().map { it.id() })
        assertTrue(page.hasMore())
        // The cursor is the last id seen, so this page starts just after it, at index 1. Since 1 +
        // 1 < 2 is false, hasMore is false.
        val next = tokens.list(TokenListParams.builder().limit(1).cursor(page.nextCursor()!!).build())
        assertEquals(listOf(second.id()), next.data().map { it.id() })
        assertFalse(next.hasMore())

        tokens.delete(first.id())
        assertEquals(404, assertThrows<UmaaasServiceException> { tokens.retrieve(first.id()) }.statusCode())
    }

    @Test
    fun `a token's id and secret authenticate until it is deleted`() {
        val token = create("ci")
        // withOptions gives a copy of the service that signs in with the token's id and secret
        // instead of the server's own pair.
        val asToken = tokens.withOptions { it.clientId(token.id()).clientSecret(token.clientSecret()!!) }
        assertEquals("ci", asToken.retrieve(token.id()).name())

        tokens.delete(token.id())
        // Once the token is deleted, its id and secret match nothing, so even a plain list call is
        // refused with 401.
        assertEquals(401, assertThrows<UmaaasServiceException> { asToken.list() }.statusCode())
    }

    @Test
    fun `raw responses carry the status and parse`() {
        val raw = tokens.withRawResponse()
        // use closes the raw response after parse has read it, so the parsed token outlives the
        // response.
        val token = raw.create(TokenCreateParams.builder().name("raw").build()).use {
            assertEquals(200, it.statusCode())
            it.parse()
        }
        assertEquals("raw", token.name())
        // A delete answers with no body, hence 204.
        raw.delete(token.id()).use { assertEquals(204, it.statusCode()) }
    }

    @Test
    fun `missing required values throw before any call`() {
        assertThrows<IllegalStateException> { TokenCreateParams.builder().build() }
        // none() carries no token id, so the call is rejected with IllegalArgumentException.
        assertThrows<IllegalArgumentException> { tokens.retrieve(TokenRetrieveParams.none()) }
    }
}
