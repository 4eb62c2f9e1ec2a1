// A stand-in for the platform's API server, for tests and tries only: it serves the calls of the
// client library from memory, on 127.0.0.1, and keeps nothing once it stops.
package com.zalrevex.umaaas.stubs

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import kotlin.math.roundToLong

class StubApiServer(port: Int, private val clientId: String, private val clientSecret: String) : AutoCloseable {

    private class Failure(val status: Int, message: String) : Exception(message)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val mapper = jacksonObjectMapper()
    private val random = SecureRandom()

    val baseUrl = "http://127.0.0.1:${server.address.port}"

    private val config = mutableMapOf<String, Any?>("umaDomain" to "127.0.0.1")
    private val invitations = mutableMapOf<String, MutableMap<String, Any?>>()
    private val quotes = mutableMapOf<String, Map<String, Any?>>()
    private val tokens = linkedMapOf<String, Map<String, Any?>>()

    // Units of each currency that one US dollar buys.
    private val rates = mapOf("USD" to 1.0, "EUR" to 0.92, "MXN" to 17.5, "GBP" to 0.79)

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val (status, answer) =
            try {
                200 to handle(exchange)
            } catch (e: Failure) {
                e.status to mapOf("message" to e.message)
            }
        val bytes = answer?.let { mapper.writeValueAsBytes(it) }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 204 else status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    private fun handle(exchange: HttpExchange): Any? {
        authenticate(exchange.requestHeaders.getFirst("Authorization"))
        val path = exchange.requestURI.path.trim('/').split('/')
        val query =
            exchange.requestURI.rawQuery?.split('&')?.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
            } ?: emptyMap()
        val bytes = exchange.requestBody.readAllBytes()
        val body: Map<String, Any?> = if (bytes.isEmpty()) emptyMap() else mapper.readValue(bytes)
        val id = path.getOrNull(1)
        // The second part of a path is the id of an item.
        val route =
            exchange.requestMethod + " " + path.mapIndexed { i, part -> if (i == 1) "{id}" else part }.joinToString("/")
        return when (route) {
            "GET config" -> config
            "PATCH config" -> config.apply { putAll(body.filterKeys { it == "umaDomain" || it == "webhookEndpoint" }) }
            "POST invitations" -> {
                val code = newId("")
                mutableMapOf<String, Any?>(
                        "code" to code,
                        "inviterUma" to text(body, "inviterUma"),
                        "status" to "PENDING",
                        "url" to "$baseUrl/invitations/$code",
                    )
                    .also { invitations[code] = it }
            }
            "GET invitations/{id}" -> find(invitations, id)
            "POST invitations/{id}/claim" -> pending(id).apply {
                put("inviteeUma", text(body, "inviteeUma"))
                put("status", "CLAIMED")
            }
            "POST invitations/{id}/cancel" -> pending(id).apply { put("status", "CANCELLED") }
            "POST quotes" -> {
                val from = currency(body, "sendingCurrencyCode")
                val to = currency(body, "receivingCurrencyCode")
                val amount = (body["sendingAmount"] as? Number)?.toLong()?.takeIf { it > 0 }
                    ?: throw Failure(400, "`sendingAmount` must be a positive whole number")
                val rate = rates.getValue(to) / rates.getValue(from)
                mapOf(
                        "id" to newId("quote_"),
                        "sendingCurrencyCode" to from,
                        "receivingCurrencyCode" to to,
                        "sendingAmount" to amount,
                        "receivingAmount" to (amount * rate).roundToLong(),
                        "exchangeRate" to rate,
                        "expiresAt" to Instant.now().plusSeconds(300).toString(),
                    )
                    .also { quotes[it["id"] as String] = it }
            }
            "GET quotes/{id}" -> find(quotes, id)
            "POST tokens" ->
                mapOf(
                        "id" to newId("token_"),
                        "name" to text(body, "name"),
                        "clientSecret" to newId(""),
                        "createdAt" to Instant.now().toString(),
                    )
                    .also { tokens[it["id"] as String] = it }
            "GET tokens" -> {
                val all = tokens.values.toList()
                val start = query["cursor"]?.let { cursor -> all.indexOfFirst { it["id"] == cursor } + 1 } ?: 0
                val page = all.drop(start).take(query["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20)
                val hasMore = start + page.size < all.size
                mapOf(
                    "data" to page.map { it - "clientSecret" },
                    "hasMore" to hasMore,
                    "nextCursor" to if (hasMore) page.last()["id"] else null,
                )
            }
            "GET tokens/{id}" -> find(tokens, id) - "clientSecret"
            "DELETE tokens/{id}" -> {
                find(tokens, id)
                tokens.remove(id)
                null
            }
            else -> throw Failure(404, "No such call: $route")
        }
    }

    // The pair the server was started with, or a live token's id and secret.
    private fun authenticate(header: String?) {
        val (id, secret) =
            header?.removePrefix("Basic ")?.let { String(Base64.getDecoder().decode(it)).split(':', limit = 2) }
                ?.takeIf { it.size == 2 } ?: throw Failure(401, "Credentials are required")
        if ((id != clientId || secret != clientSecret) && tokens[id]?.get("clientSecret") != secret) {
            throw Failure(401, "Unknown credentials")
        }
    }

    private fun <T> find(items: Map<String, T>, id: String?): T = items[id] ?: throw Failure(404, "No such item: $id")

    private fun pending(code: String?): MutableMap<String, Any?> =
        find(invitations, code).also {
            if (it["status"] != "PENDING") throw Failure(409, "The invitation is ${it["status"]}")
        }

    private fun text(body: Map<String, Any?>, name: String): String =
        (body[name] as? String)?.takeIf { it.isNotBlank() } ?: throw Failure(400, "`$name` is required")

    private fun currency(body: Map<String, Any?>, name: String): String =
        text(body, name).takeIf { it in rates } ?: throw Failure(400, "Unknown currency: ${body[name]}")

    private fun newId(prefix: String): String =
        prefix + ByteArray(12).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}

/** Starts the stand-in: `port clientId clientSecret`; port 0 picks a free one. */
fun main(args: Array<String>) {
    val server = StubApiServer(args[0].toInt(), args[1], args[2])
    println("Stand-in API server on ${server.baseUrl}")
}
