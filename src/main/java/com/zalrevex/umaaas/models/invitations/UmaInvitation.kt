/*
 * Reads an invitation from JSON into JsonFields, with a typed accessor for each field. The
 * required accessors throw UmaaasInvalidDataException when a field is absent or wrong-typed;
 * inviteeUma throws only when it is wrong-typed. Equality, hash and text go by the raw fields, so
 * comparing or printing never throws.
 */
package com.zalrevex.umaaas.models.invitations

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import java.util.Objects

class UmaInvitation
@JsonCreator
private constructor(
    @JsonProperty("code") private val code: JsonField<String> = JsonMissing.of(),
    @JsonProperty("inviterUma") private val inviterUma: JsonField<String> = JsonMissing.of(),
    @JsonProperty("inviteeUma") private val inviteeUma: JsonField<String> = JsonMissing.of(),
    @JsonProperty("status") private val status: JsonField<Status> = JsonMissing.of(),
    @JsonProperty("url") private val url: JsonField<String> = JsonMissing.of(),
) {

    fun code(): String = code.getRequired("code")

    fun inviterUma(): String = inviterUma.getRequired("inviterUma")

    /** Set once the invitation is claimed. */
    fun inviteeUma(): String? = inviteeUma.getOptional("inviteeUma")

    // A status text outside the three constants fails the enum read and is kept as a JsonValue.
    // This accessor then throws an "invalid" message, rather than the whole invitation failing to
    // read.
    fun status(): Status = status.getRequired("status")

    fun url(): String = url.getRequired("url")

    // Jackson matches these constants by name.
    enum class Status {
        PENDING,
        CLAIMED,
        CANCELLED,
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is UmaInvitation &&
            code == other.code &&
            inviterUma == other.inviterUma &&
            inviteeUma == other.inviteeUma &&
            status == other.status &&
            url == other.url
    }

    override fun hashCode(): Int = Objects.hash(code, inviterUma, inviteeUma, status, url)

    override fun toString(): String =
        "UmaInvitation{code=$code, inviterUma=$inviterUma, inviteeUma=$inviteeUma, status=$status, url=$url}"
}
