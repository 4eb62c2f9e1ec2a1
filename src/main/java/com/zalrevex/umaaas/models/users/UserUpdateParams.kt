/*
 * Models a user update body that is either an individual change (umaAddress, fullName) or a
 * business change (umaAddress, legalName). Body holds at most one variant plus the JSON it was
 * read from, and callers branch on it through accept with a Visitor; validate and validity go
 * through the same dispatch. Reading JSON tries both variants, scores each by how many fields it
 * knows and keeps the best. Writing emits the held variant flat, with no wrapper.
 */
package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.ObjectCodec
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.zalrevex.umaaas.core.BaseDeserializer
import com.zalrevex.umaaas.core.BaseSerializer
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import com.zalrevex.umaaas.core.JsonValue
import com.zalrevex.umaaas.core.allMaxBy
import com.zalrevex.umaaas.core.getOrThrow
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException
import java.util.Objects

/** Holds the body of a user update; no service in this code sends it. */
class UserUpdateParams private constructor() {

    /** The fields of an individual user or of a business user to change. */
    @JsonDeserialize(using = Body.Deserializer::class)
    @JsonSerialize(using = Body.Serializer::class)
    class Body
    /**
     * The constructor is private, so a body comes from one of the two factories, which set exactly
     * one variant, or from the deserializer, which passes the parsed JSON and at most one variant.
     */
    private constructor(
        private val individualUpdate: IndividualUpdate? = null,
        private val businessUpdate: BusinessUpdate? = null,
        private val _json: JsonValue? = null,
    ) {

        fun individualUpdate(): IndividualUpdate? = individualUpdate

        fun businessUpdate(): BusinessUpdate? = businessUpdate

        fun isIndividualUpdate(): Boolean = individualUpdate != null

        fun isBusinessUpdate(): Boolean = businessUpdate != null

        // Unlike individualUpdate(), which returns null for the other variant, this passes the
        // possibly null value to getOrThrow along with the field name.
        fun asIndividualUpdate(): IndividualUpdate = individualUpdate.getOrThrow("individualUpdate")

        fun asBusinessUpdate(): BusinessUpdate = businessUpdate.getOrThrow("businessUpdate")

        fun _json(): JsonValue? = _json

        fun <T> accept(visitor: Visitor<T>): T {
            // individualUpdate is checked first. A body with neither variant falls to unknown,
            // which throws unless the visitor overrides it.
            return when {
                individualUpdate != null -> visitor.visitIndividualUpdate(individualUpdate)
                businessUpdate != null -> visitor.visitBusinessUpdate(businessUpdate)
                else -> visitor.unknown(_json)
            }
        }

        private var validated: Boolean = false

        // ValidateVisitor keeps Visitor's throwing unknown, so a body holding neither variant
        // fails here. The flag is set only after the visit returns.
        fun validate(): Body = apply {
            if (!validated) {
                accept(ValidateVisitor())
                validated = true
            }
        }

        // Turns an UmaaasInvalidDataException from validate into false; any other exception still
        // propagates.
        fun isValid(): Boolean =
            try {
                validate()
                true
            } catch (e: UmaaasInvalidDataException) {
                false
            }

        // The deserializer ranks candidates by this score. An individual update with only fullName
        // scores 1, and a body with neither variant scores 0.
        internal fun validity(): Int = accept(ValidityVisitor())

        // _json is not compared, so two bodies that hold neither variant are equal whatever JSON
        // they were read from. hashCode follows the same rule.
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return other is Body &&
                individualUpdate == other.individualUpdate &&
                businessUpdate == other.businessUpdate
        }

        override fun hashCode(): Int = Objects.hash(individualUpdate, businessUpdate)

        override fun toString(): String =
            when {
                individualUpdate != null -> "Body{individualUpdate=$individualUpdate}"
                businessUpdate != null -> "Body{businessUpdate=$businessUpdate}"
                // A body read from JSON that matched no variant prints its raw JSON under
                // _unknown.
                _json != null -> "Body{_unknown=$_json}"
                else -> throw IllegalStateException("Invalid Body")
            }

        companion object {

            fun ofIndividualUpdate(individualUpdate: IndividualUpdate) =
                Body(individualUpdate = individualUpdate)

            fun ofBusinessUpdate(businessUpdate: BusinessUpdate) = Body(businessUpdate = businessUpdate)
        }

        interface Visitor<out T> {

            fun visitIndividualUpdate(individualUpdate: IndividualUpdate): T

            fun visitBusinessUpdate(businessUpdate: BusinessUpdate): T

            /**
             * ValidityVisitor overrides this to score 0, so only validation and caller visitors
             * reject an unrecognized body.
             */
            fun unknown(json: JsonValue?): T {
                throw UmaaasInvalidDataException("Unknown Body: $json")
            }
        }

        /**
         * Delegates validation to whichever update variant the body holds.
         */
        internal class ValidateVisitor : Visitor<Unit> {

            override fun visitIndividualUpdate(individualUpdate: IndividualUpdate) {
                individualUpdate.validate()
            }

            override fun visitBusinessUpdate(businessUpdate: BusinessUpdate) {
                businessUpdate.validate()
            }
        }

        /** Scores a [UserUpdateParams.Body] variant; unknown variants score 0. */
        internal class ValidityVisitor : Visitor<Int> {

            override fun visitIndividualUpdate(individualUpdate: IndividualUpdate) =
                individualUpdate.validity()

            override fun visitBusinessUpdate(businessUpdate: BusinessUpdate) =
                businessUpdate.validity()

            /**
             * Scores an unrecognized body 0 instead of throwing, so it can still be ranked against parsed
             * variants.
             */
            override fun unknown(json: JsonValue?) = 0
        }

        internal class Deserializer : BaseDeserializer<Body>(Body::class) {

            /** Ranks deserialized [UserUpdateParams.Body] candidates by their validity. */
            internal object ValidityRanking : (Body) -> Int {
                /**
                 * The ranking depends wholly on Body.validity(); a higher score is preferred.
                 */
                override fun invoke(it: Body): Int = it.validity()
            }

            /**
             * Subclassing TypeReference keeps the IndividualUpdate type available to Jackson at runtime.
             */
            class IndividualUpdateTypeRef : TypeReference<IndividualUpdate>()

            /**
             * Subclassing TypeReference keeps the BusinessUpdate type available to Jackson at runtime.
             */
            class BusinessUpdateTypeRef : TypeReference<BusinessUpdate>()

            override fun ObjectCodec.deserialize(node: JsonNode): Body {
                /**
                 * The same parsed JSON is attached to whichever candidate wins, so _json() keeps
                 * the original input even when a variant was read.
                 */
                val json = JsonValue.fromJsonNode(node)

                /**
                 * Both variants are tried on the same node. A failed attempt yields null and is
                 * dropped, and allMaxBy then narrows the rest by validity score. For
                 * {"fullName":"Alice"} the individual candidate knows one field and the business
                 * candidate, if read at all, knows none, so the individual one is kept.
                 */
                val bestMatches =
                    sequenceOf(
                            tryDeserialize(node, IndividualUpdateTypeRef())
                                ?.let { Body(individualUpdate = it, _json = json) },
                            tryDeserialize(node, BusinessUpdateTypeRef())
                                ?.let { Body(businessUpdate = it, _json = json) },
                        )
                        .filterNotNull()
                        .allMaxBy(ValidityRanking)

                /**
                 * On a tie, such as a body naming only umaAddress where both candidates score 1,
                 * the first candidate that passes validate is kept. If none passes, the first in
                 * the list is kept.
                 */
                return when (bestMatches.size) {
                    // No variant could be read, so the body keeps only the raw JSON and later
                    // fails validate.
                    0 -> Body(_json = json)
                    1 -> bestMatches.single()
                    else -> bestMatches.firstOrNull { it.isValid() } ?: bestMatches.first()
                }
            }
        }

        internal class Serializer : BaseSerializer<Body>(Body::class) {

            /**
             * The variant object itself is written, so the output has no wrapper. A parsed body is
             * written from its variant rather than from the stored _json, which is used only when
             * no variant was read.
             */
            override fun serialize(value: Body, generator: JsonGenerator, provider: SerializerProvider) {
                when {
                    value.individualUpdate != null -> generator.writeObject(value.individualUpdate)
                    value.businessUpdate != null -> generator.writeObject(value.businessUpdate)
                    value._json != null -> generator.writeObject(value._json)
                    else -> throw IllegalStateException("Invalid Body")
                }
            }
        }

        class IndividualUpdate
        @JsonCreator
        private constructor(
            @JsonProperty("umaAddress") private val umaAddress: JsonField<String> = JsonMissing.of(),
            @JsonProperty("fullName") private val fullName: JsonField<String> = JsonMissing.of(),
        ) {

            // Both update fields are read through getOptional rather than getRequired. The tests
            // validate an update that leaves umaAddress out.
            fun umaAddress(): String? = umaAddress.getOptional("umaAddress")

            fun fullName(): String? = fullName.getOptional("fullName")

            @JsonProperty("umaAddress") fun _umaAddress(): JsonField<String> = umaAddress

            @JsonProperty("fullName") fun _fullName(): JsonField<String> = fullName

            private var validated: Boolean = false

            fun validate(): IndividualUpdate = apply {
                if (!validated) {
                    umaAddress()
                    fullName()
                    validated = true
                }
            }

            // Example: {"fullName":"Alice"} scores 1 and an update naming both fields scores 2.
            // This count alone decides which variant the deserializer prefers.
            internal fun validity(): Int = listOf(umaAddress, fullName).count { it.asKnown() != null }

            // Only the wrapped fields are compared; the validated flag is not.
            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                }

                return other is IndividualUpdate &&
                    umaAddress == other.umaAddress &&
                    fullName == other.fullName
            }

            override fun hashCode(): Int = Objects.hash(umaAddress, fullName)

            override fun toString(): String =
                "IndividualUpdate{umaAddress=$umaAddress, fullName=$fullName}"
        }

        class BusinessUpdate
        @JsonCreator
        private constructor(
            @JsonProperty("umaAddress") private val umaAddress: JsonField<String> = JsonMissing.of(),
            @JsonProperty("legalName") private val legalName: JsonField<String> = JsonMissing.of(),
        ) {

            fun umaAddress(): String? = umaAddress.getOptional("umaAddress")

            fun legalName(): String? = legalName.getOptional("legalName")

            @JsonProperty("umaAddress") fun _umaAddress(): JsonField<String> = umaAddress

            @JsonProperty("legalName") fun _legalName(): JsonField<String> = legalName

            private var validated: Boolean = false

            fun validate(): BusinessUpdate = apply {
                if (!validated) {
                    umaAddress()
                    legalName()
                    validated = true
                }
            }

            // Scores the same way as IndividualUpdate, so a body naming only umaAddress ties
            // between the two variants.
            internal fun validity(): Int = listOf(umaAddress, legalName).count { it.asKnown() != null }

            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                }

                return other is BusinessUpdate &&
                    umaAddress == other.umaAddress &&
                    legalName == other.legalName
            }

            override fun hashCode(): Int = Objects.hash(umaAddress, legalName)

            override fun toString(): String = "BusinessUpdate{umaAddress=$umaAddress, legalName=$legalName}"
        }
    }
}
