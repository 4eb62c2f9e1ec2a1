/*
 * Turns ClientOptions, RequestOptions and a body or query into a java.net.http request, sends it
 * on one shared HttpClient and wraps the answer. A call goes through request(), then execute() or
 * executeAsync(). Both pass the raw answer through checked(), so a non-2xx status throws before a
 * caller sees it. parsed() then reads the body as a model with the shared mapper from
 * jsonMapper().
 */
package com.zalrevex.umaaas.core

import com.fasterxml.jackson.core.type.TypeReference
import com.zalrevex.umaaas.core.http.HttpResponse
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.errors.UmaaasServiceException
import java.io.InputStream
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers
import java.util.Base64
import kotlinx.coroutines.future.await

private val httpClient: HttpClient = HttpClient.newHttpClient()

private val mapper = jsonMapper()

/** Builds a call of the API at [path]; [body] goes out as JSON, null [query] values are left out. */
internal fun ClientOptions.request(
    method: String,
    path: String,
    requestOptions: RequestOptions,
    body: Any? = null,
    query: Map<String, Any?> = emptyMap(),
): HttpRequest {
    // Null values drop out and the rest are URL-encoded; for example limit=10 and cursor=null give
    // "limit=10".
    val queryString =
        query.entries
            .filter { it.value != null }
            .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), Charsets.UTF_8)}" }
    val credentials = Base64.getEncoder().encodeToString("$clientId:$clientSecret".toByteArray())
    // A trailing slash on baseUrl is trimmed because path is appended as it is: a base ending in
    // "/v1/" and the path "/tokens" join as "/v1/tokens". No "?" is added when no query value is
    // left.
    val uri = baseUrl.trimEnd('/') + path + if (queryString.isEmpty()) "" else "?$queryString"
    return HttpRequest.newBuilder(URI.create(uri))
        .method(
            method,
            body?.let { HttpRequest.BodyPublishers.ofByteArray(mapper.writeValueAsBytes(it)) }
                ?: HttpRequest.BodyPublishers.noBody(),
        )
        .header("Authorization", "Basic $credentials")
        .header("Content-Type", "application/json")
        .apply { requestOptions.timeout?.let { timeout(it) } }
        .build()
}

// The body is read whole before the answer is handed on, so the suspend form never blocks on it.
internal fun HttpRequest.execute(): HttpResponse = checked(httpClient.send(this, BodyHandlers.ofByteArray()))

internal suspend fun HttpRequest.executeAsync(): HttpResponse =
    checked(httpClient.sendAsync(this, BodyHandlers.ofByteArray()).await())

private fun checked(response: java.net.http.HttpResponse<ByteArray>): HttpResponse {
    // Any status from 200 to 299 passes; a 404 with body "not found" throws UmaaasServiceException
    // with the message "404: not found".
    if (response.statusCode() !in 200..299) {
        throw UmaaasServiceException(response.statusCode(), response.body().toString(Charsets.UTF_8))
    }
    // The stream is made once, so body() gives the same stream each time and close() closes that
    // one.
    val body = response.body().inputStream()
    return object : HttpResponse {
        override fun statusCode() = response.statusCode()

        override fun headers() = response.headers()

        override fun body(): InputStream = body

        override fun close() = body.close()
    }
}

internal fun <T> HttpResponse.parsed(type: TypeReference<T>): HttpResponseFor<T> =
    object : HttpResponseFor<T>, HttpResponse by this {
        // Lazy, so the body stream is read only on the first parse() and later calls return the
        // same object.
        private val parsed by lazy { mapper.readValue(body(), type) }

        override fun parse(): T = parsed
    }

/** The value of a path parameter, which the call cannot go without. */
internal fun pathParam(name: String, value: String?): String =
    requireNotNull(value) { "`$name` is required but was not set" }
