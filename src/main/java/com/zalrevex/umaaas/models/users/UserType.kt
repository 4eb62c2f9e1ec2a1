package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import com.zalrevex.umaaas.core.Enum
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException

/**
 * Wraps a JsonField so values outside the known set survive deserialization. Equality compares
 * that wrapped value.
 */
class UserType
@JsonCreator
private constructor(
    private val value: JsonField<String>,
) : Enum {

    @JsonValue fun _value() = value

    companion object {

        val INDIVIDUAL = of("INDIVIDUAL")

        val BUSINESS = of("BUSINESS")

        /**
         * Accepts any string. Values other than the two constants give _UNKNOWN from value() and
         * make known() throw.
         */
        fun of(value: String) = UserType(JsonField.of(value))
    }

    /** An enum containing [UserType]'s known values. */
    enum class Known {
        INDIVIDUAL,
        BUSINESS,
    }

    /**
     * An enum containing [UserType]'s known values, as well as an [_UNKNOWN] member.
     *
     * An instance of [UserType] can contain an unknown value in a couple of cases:
     * - It was deserialized from data that doesn't match any known member.
     * - It was constructed with an arbitrary value using the [of] method.
     */
    enum class Value {
        INDIVIDUAL,
        BUSINESS,
        /** An enum member indicating that [UserType] was instantiated with an unknown value. */
        _UNKNOWN,
    }

    /**
     * Returns this class instance's enum value, if it has one.
     *
     * This function is usually more suitable than [known], if this enum is being converted into
     * another value.
     */
    fun value(): Value =
        when (this) {
            // when(this) matches through equals, so any instance wrapping the same value as a
            // constant matches it, e.g. of("INDIVIDUAL").
            INDIVIDUAL -> Value.INDIVIDUAL
            BUSINESS -> Value.BUSINESS
            else -> Value._UNKNOWN
        }

    /** Returns this class instance's known value, if it has one. */
    fun known(): Known =
        when (this) {
            INDIVIDUAL -> Known.INDIVIDUAL
            BUSINESS -> Known.BUSINESS
            else -> throw UmaaasInvalidDataException("Unknown UserType: $value")
        }

    /** Returns this class instance's primitive wire representation. */
    fun asString(): String =
        _value().asString() ?: throw UmaaasInvalidDataException("Value is not a String")

    private var validated: Boolean = false

    // Throws UmaaasInvalidDataException through known() for an unknown value, leaving validated
    // false.
    fun validate(): UserType = apply {
        if (!validated) {
            known()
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

    // 1 for a known value, 0 otherwise. A candidate holding an unknown type therefore ranks lower.
    internal fun validity(): Int = if (value() == Value._UNKNOWN) 0 else 1

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is UserType && this.value == other.value
    }

    override fun hashCode() = value.hashCode()

    override fun toString() = value.toString()
}
