/*
 * Runs the async config service against a local stub server to show that an update changes only
 * the fields it names.
 */
package com.zalrevex.umaaas.services

import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.models.config.ConfigUpdateParams
import com.zalrevex.umaaas.services.async.ConfigServiceAsyncImpl
import com.zalrevex.umaaas.stubs.StubApiServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ConfigServiceAsyncTest {

    @Test
    fun `config updates replace only the fields given`() = runBlocking {
        StubApiServer(0, "client", "secret").use { server ->
            val config =
                ConfigServiceAsyncImpl(
                    ClientOptions.builder().baseUrl(server.baseUrl).clientId("client").clientSecret("secret").build()
                )
            // The first update sets both fields, so the second can show one of them surviving.
            config.update(ConfigUpdateParams.builder().umaDomain("pay.example.com").webhookEndpoint("https://example.com/a").build())
            val first = config.retrieve()
            assertEquals("pay.example.com", first.umaDomain())
            assertEquals("https://example.com/a", first.webhookEndpoint())

            config.update(ConfigUpdateParams.builder().webhookEndpoint("https://example.com/b").build())
            // The raw response exposes the status code before parse, and use closes it afterwards.
            val updated = config.withRawResponse().retrieve().use {
                assertEquals(200, it.statusCode())
                it.parse()
            }
            // umaDomain was not in the second update, so it still holds the first value.
            assertEquals("pay.example.com", updated.umaDomain())
            assertEquals("https://example.com/b", updated.webhookEndpoint())
        }
    }
}
