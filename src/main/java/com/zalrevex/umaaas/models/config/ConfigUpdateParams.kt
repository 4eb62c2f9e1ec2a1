/*
 * Carries the optional new umaDomain and webhookEndpoint and builds the JSON body from them;
 * toBuilder() copies both back into a builder.
 */
package com.zalrevex.umaaas.models.config

/** The config fields to replace; those left unset keep their value. */
class ConfigUpdateParams
private constructor(
    private val umaDomain: String?,
    private val webhookEndpoint: String?,
) {

    // Unset fields are left out rather than sent as null: with only umaDomain set the body holds
    // that one key, and none() gives an empty map.
    internal fun _body(): Map<String, String> =
        listOfNotNull(umaDomain?.let { "umaDomain" to it }, webhookEndpoint?.let { "webhookEndpoint" to it })
            .toMap()

    fun toBuilder(): Builder = Builder(umaDomain, webhookEndpoint)

    companion object {

        fun none(): ConfigUpdateParams = builder().build()

        fun builder(): Builder = Builder()
    }

    class Builder
    internal constructor(
        private var umaDomain: String? = null,
        private var webhookEndpoint: String? = null,
    ) {

        fun umaDomain(umaDomain: String) = apply { this.umaDomain = umaDomain }

        fun webhookEndpoint(webhookEndpoint: String) = apply { this.webhookEndpoint = webhookEndpoint }

        fun build(): ConfigUpdateParams = ConfigUpdateParams(umaDomain, webhookEndpoint)
    }
}
