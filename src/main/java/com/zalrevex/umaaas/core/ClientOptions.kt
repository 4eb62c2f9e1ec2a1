/*
 * Holds the base URL and the client id and secret that request() in Requests turns into each
 * call's URI and Basic auth header. The values cannot change once built; toBuilder() starts a new
 * builder from all three.
 */
package com.zalrevex.umaaas.core

/** Where the API is and the credentials that every call carries as HTTP Basic auth. */
class ClientOptions
private constructor(
    internal val baseUrl: String,
    internal val clientId: String,
    internal val clientSecret: String,
) {

    fun toBuilder(): Builder = Builder().baseUrl(baseUrl).clientId(clientId).clientSecret(clientSecret)

    companion object {

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor() {

        private var baseUrl: String? = null
        private var clientId: String? = null
        private var clientSecret: String? = null

        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun clientId(clientId: String) = apply { this.clientId = clientId }

        fun clientSecret(clientSecret: String) = apply { this.clientSecret = clientSecret }

        /**
         * Each unset value throws IllegalStateException through checkRequired, checked in this
         * order, so with none set the message names baseUrl.
         */
        fun build(): ClientOptions =
            ClientOptions(
                checkRequired("baseUrl", baseUrl),
                checkRequired("clientId", clientId),
                checkRequired("clientSecret", clientSecret),
            )
    }
}
