/*
 * Holds a user record read from JSON as four wrapped fields: id, umaAddress, userType and
 * fullName. The plain accessors unwrap a field through getRequired, and the underscore accessors
 * hand the raw JsonField to Jackson for writing. validate calls every plain accessor once and
 * caches a pass, while validity counts how many fields are known so that competing parses can be
 * ranked.
 */
package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException
import java.util.Objects

class IndividualUser
@JsonCreator
private constructor(
    @JsonProperty("id") private val id: JsonField<String> = JsonMissing.of(),
    @JsonProperty("umaAddress") private val umaAddress: JsonField<String> = JsonMissing.of(),
    @JsonProperty("userType") private val userType: JsonField<UserType> = JsonMissing.of(),
    @JsonProperty("fullName") private val fullName: JsonField<String> = JsonMissing.of(),
) {

    fun id(): String = id.getRequired("id")

    fun umaAddress(): String = umaAddress.getRequired("umaAddress")

    fun userType(): UserType = userType.getRequired("userType")

    fun fullName(): String = fullName.getRequired("fullName")

    @JsonProperty("id") fun _id(): JsonField<String> = id

    @JsonProperty("umaAddress") fun _umaAddress(): JsonField<String> = umaAddress

    @JsonProperty("userType") fun _userType(): JsonField<UserType> = userType

    @JsonProperty("fullName") fun _fullName(): JsonField<String> = fullName

    private var validated: Boolean = false

    // Each accessor is called only for any exception it raises. validated is set after all four
    // pass, so a failed run is repeated on the next call. userType is checked further through its
    // own validate.
    fun validate(): IndividualUser = apply {
        if (!validated) {
            id()
            umaAddress()
            userType().validate()
            fullName()
            validated = true
        }
    }

    fun isValid(): Boolean =
        try {
            validate()
            true
        } catch (e: UmaaasInvalidDataException) {
            false
        }

    // Example: with id and fullName known, umaAddress unknown and userType known, the result is 2
    // plus userType.validity(). If userType is not known either, the result is 2.
    internal fun validity(): Int =
        listOf(id, umaAddress, fullName).count { it.asKnown() != null } +
            (userType.asKnown()?.validity() ?: 0)

    // Compares the JsonField wrappers, not unwrapped values, and leaves the validated flag out.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is IndividualUser &&
            id == other.id &&
            umaAddress == other.umaAddress &&
            userType == other.userType &&
            fullName == other.fullName
    }

    override fun hashCode(): Int = Objects.hash(id, umaAddress, userType, fullName)

    override fun toString(): String =
        "IndividualUser{id=$id, umaAddress=$umaAddress, userType=$userType, fullName=$fullName}"
}
