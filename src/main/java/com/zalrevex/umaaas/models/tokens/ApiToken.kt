/*
 * Reads an API token from JSON into JsonFields, with a typed accessor for each. id, name and
 * createdAt throw UmaaasInvalidDataException when absent, null or wrong-typed, while clientSecret
 * gives null when absent or null. Equality, hash and text go by the raw fields.
 */
package com.zalrevex.umaaas.models.tokens

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import java.util.Objects

class ApiToken
@JsonCreator
private constructor(
    @JsonProperty("id") private val id: JsonField<String> = JsonMissing.of(),
    @JsonProperty("name") private val name: JsonField<String> = JsonMissing.of(),
    @JsonProperty("clientSecret") private val clientSecret: JsonField<String> = JsonMissing.of(),
    @JsonProperty("createdAt") private val createdAt: JsonField<String> = JsonMissing.of(),
) {

    /** With [clientSecret], the credentials this token stands for. */
    fun id(): String = id.getRequired("id")

    // Throws the "not set" message if the answer lacks a name.
    fun name(): String = name.getRequired("name")

    /** Given only in the answer that creates the token. */
    fun clientSecret(): String? = clientSecret.getOptional("clientSecret")

    /** When the token was created, as ISO-8601 text. */
    fun createdAt(): String = createdAt.getRequired("createdAt")

    // clientSecret takes part, so the token read from the create answer and a later copy without
    // the secret compare unequal.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is ApiToken &&
            id == other.id &&
            name == other.name &&
            clientSecret == other.clientSecret &&
            createdAt == other.createdAt
    }

    override fun hashCode(): Int = Objects.hash(id, name, clientSecret, createdAt)

    override fun toString(): String =
        "ApiToken{id=$id, name=$name, clientSecret=$clientSecret, createdAt=$createdAt}"
}
