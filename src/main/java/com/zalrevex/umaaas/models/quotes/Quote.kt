/*
 * Reads a currency quote from JSON into JsonFields, with one typed accessor for each field, and
 * every field is required. An absent, null or wrong-typed field throws UmaaasInvalidDataException
 * only when its accessor is called, so a quote with one bad field still reads and its other fields
 * stay usable. Equality, hash and text use the raw fields and never throw.
 */
package com.zalrevex.umaaas.models.quotes

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import java.util.Objects

class Quote
@JsonCreator
private constructor(
    @JsonProperty("id") private val id: JsonField<String> = JsonMissing.of(),
    @JsonProperty("sendingCurrencyCode") private val sendingCurrencyCode: JsonField<String> = JsonMissing.of(),
    @JsonProperty("receivingCurrencyCode") private val receivingCurrencyCode: JsonField<String> = JsonMissing.of(),
    @JsonProperty("sendingAmount") private val sendingAmount: JsonField<Long> = JsonMissing.of(),
    @JsonProperty("receivingAmount") private val receivingAmount: JsonField<Long> = JsonMissing.of(),
    @JsonProperty("exchangeRate") private val exchangeRate: JsonField<Double> = JsonMissing.of(),
    @JsonProperty("expiresAt") private val expiresAt: JsonField<String> = JsonMissing.of(),
) {

    // Throws the "not set" message when the answer lacks id or holds null there.
    fun id(): String = id.getRequired("id")

    fun sendingCurrencyCode(): String = sendingCurrencyCode.getRequired("sendingCurrencyCode")

    fun receivingCurrencyCode(): String = receivingCurrencyCode.getRequired("receivingCurrencyCode")

    /** In the sending currency's minor units. */
    fun sendingAmount(): Long = sendingAmount.getRequired("sendingAmount")

    /** In the receiving currency's minor units. */
    fun receivingAmount(): Long = receivingAmount.getRequired("receivingAmount")

    // A JSON object here fails the Double read and is kept raw, so an empty object makes this
    // throw with a message ending "received {}".
    fun exchangeRate(): Double = exchangeRate.getRequired("exchangeRate")

    /** When the quote expires, as ISO-8601 text. */
    fun expiresAt(): String = expiresAt.getRequired("expiresAt")

    // Compares the JsonFields, not the accessors, so raw values take part too: two quotes that
    // differ only in a wrong-typed field are unequal.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is Quote &&
            id == other.id &&
            sendingCurrencyCode == other.sendingCurrencyCode &&
            receivingCurrencyCode == other.receivingCurrencyCode &&
            sendingAmount == other.sendingAmount &&
            receivingAmount == other.receivingAmount &&
            exchangeRate == other.exchangeRate &&
            expiresAt == other.expiresAt
    }

    override fun hashCode(): Int =
        Objects.hash(
            id,
            sendingCurrencyCode,
            receivingCurrencyCode,
            sendingAmount,
            receivingAmount,
            exchangeRate,
            expiresAt,
        )

    override fun toString(): String =
        "Quote{id=$id, sendingCurrencyCode=$sendingCurrencyCode, receivingCurrencyCode=$receivingCurrencyCode, " +
            "sendingAmount=$sendingAmount, receivingAmount=$receivingAmount, exchangeRate=$exchangeRate, " +
            "expiresAt=$expiresAt}"
}
