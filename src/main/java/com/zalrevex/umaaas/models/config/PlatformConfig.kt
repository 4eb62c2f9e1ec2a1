/*
 * Reads the platform config from JSON into JsonFields and gives it out through typed accessors.
 * Equality, hash and text all go by the raw fields, so two configs holding the same wrong-typed
 * value compare equal without throwing.
 */
package com.zalrevex.umaaas.models.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import java.util.Objects

class PlatformConfig
@JsonCreator
private constructor(
    @JsonProperty("umaDomain") private val umaDomain: JsonField<String> = JsonMissing.of(),
    @JsonProperty("webhookEndpoint") private val webhookEndpoint: JsonField<String> = JsonMissing.of(),
) {

    fun umaDomain(): String = umaDomain.getRequired("umaDomain")

    // Absent or null gives null; a value that is not text still throws UmaaasInvalidDataException.
    fun webhookEndpoint(): String? = webhookEndpoint.getOptional("webhookEndpoint")

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is PlatformConfig &&
            umaDomain == other.umaDomain &&
            webhookEndpoint == other.webhookEndpoint
    }

    override fun hashCode(): Int = Objects.hash(umaDomain, webhookEndpoint)

    override fun toString(): String =
        "PlatformConfig{umaDomain=$umaDomain, webhookEndpoint=$webhookEndpoint}"
}
