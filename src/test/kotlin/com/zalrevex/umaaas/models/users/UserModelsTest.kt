/*
 * Checks that each user response union reads either user kind from JSON, takes the matching
 * visitor branch, validates, and comes back equal after being written and read again. Unrecognized
 * input must be kept but fail validation. The tests also cover UserType's known and unknown values
 * and how the update body picks its variant from the fields present.
 */
package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.module.kotlin.readValue
import com.zalrevex.umaaas.core.jsonMapper
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class UserModelsTest {

    private val mapper = jsonMapper()
    private val individual = """{"id":"u1","umaAddress":"${'$'}alice@example.com","userType":"INDIVIDUAL","fullName":"Alice"}"""
    private val business = """{"id":"u2","umaAddress":"${'$'}acme@example.com","userType":"BUSINESS","legalName":"Acme"}"""

    /**
     * All four unions go through the same helper and differ only in the Visitor type. Each visitor
     * returns fullName or legalName, so the branch taken shows in the result.
     */
    @Test
    fun `each user union reads both variants, visits them and writes them back`() {
        checkUnion<UserRetrieveResponse>(UserRetrieveResponse::isValid) {
            it.accept(
                object : UserRetrieveResponse.Visitor<String> {
                    override fun visitIndividualUser(individualUser: IndividualUser) = individualUser.fullName()

                    override fun visitBusinessUser(businessUser: BusinessUser) = businessUser.legalName()
                }
            )
        }
        checkUnion<UserListResponse>(UserListResponse::isValid) {
            it.accept(
                object : UserListResponse.Visitor<String> {
                    override fun visitIndividualUser(individualUser: IndividualUser) = individualUser.fullName()

                    override fun visitBusinessUser(businessUser: BusinessUser) = businessUser.legalName()
                }
            )
        }
        checkUnion<UserUpdateResponse>(UserUpdateResponse::isValid) {
            it.accept(
                object : UserUpdateResponse.Visitor<String> {
                    override fun visitIndividualUser(individualUser: IndividualUser) = individualUser.fullName()

                    override fun visitBusinessUser(businessUser: BusinessUser) = businessUser.legalName()
                }
            )
        }
        checkUnion<UserDeleteResponse>(UserDeleteResponse::isValid) {
            it.accept(
                object : UserDeleteResponse.Visitor<String> {
                    override fun visitIndividualUser(individualUser: IndividualUser) = individualUser.fullName()

                    override fun visitBusinessUser(businessUser: BusinessUser) = businessUser.legalName()
                }
            )
        }
    }

    /**
     * Reified T lets readValue target each union, and isValid and visit are passed in so the same
     * body serves every union.
     */
    private inline fun <reified T : Any> checkUnion(isValid: (T) -> Boolean, visit: (T) -> String) {
        for ((json, name) in listOf(individual to "Alice", business to "Acme")) {
            val user = mapper.readValue<T>(json)
            assertEquals(name, visit(user), "$user")
            assertTrue(isValid(user), "$user")
            // Writing then reading must give an equal value, so serialization keeps the variant
            // and its fields.
            assertEquals(user, mapper.readValue<T>(mapper.writeValueAsString(user)))
        }
        // A JSON boolean matches neither user kind, so isValid is false. Visiting throws because
        // the visitors here handle only the two user kinds.
        val unknown = mapper.readValue<T>("true")
        assertFalse(isValid(unknown), "$unknown")
        assertThrows<UmaaasInvalidDataException> { visit(unknown) }
    }

    @Test
    fun `a user union holding no variant or a wrong-typed field fails validation`() {
        assertThrows<UmaaasInvalidDataException> { mapper.readValue<UserRetrieveResponse>("true").validate() }

        // Replacing "Alice" with 42 still yields the individual variant, but validate then rejects
        // the number in fullName.
        val wrongName = mapper.readValue<UserRetrieveResponse>(individual.replace("\"Alice\"", "42"))
        assertTrue(wrongName.isIndividualUser())
        assertThrows<UmaaasInvalidDataException> { wrongName.validate() }
    }

    @Test
    fun `user type keeps known and unknown values`() {
        assertEquals(UserType.Value.INDIVIDUAL, UserType.of("INDIVIDUAL").value())
        assertEquals(UserType.Known.INDIVIDUAL, UserType.of("INDIVIDUAL").known())

        val business = mapper.readValue<UserType>("\"BUSINESS\"")
        assertEquals(UserType.BUSINESS, business)
        assertEquals("\"BUSINESS\"", mapper.writeValueAsString(business))

        // An unlisted string is kept rather than rejected: value() reports _UNKNOWN, while known()
        // and validate() throw.
        val other = UserType.of("PARTNER")
        assertEquals(UserType.Value._UNKNOWN, other.value())
        assertThrows<UmaaasInvalidDataException> { other.known() }
        assertThrows<UmaaasInvalidDataException> { other.validate() }
    }

    @Test
    fun `user update body reads the variant its fields name`() {
        // Only fullName is present, so the individual update scores 1 and is chosen. legalName
        // alone makes the business update win the same way.
        val individualUpdate = mapper.readValue<UserUpdateParams.Body>("""{"fullName":"Alice"}""")
        assertTrue(individualUpdate.validate().isIndividualUpdate(), "$individualUpdate")

        val businessUpdate = mapper.readValue<UserUpdateParams.Body>("""{"legalName":"Acme"}""")
        assertTrue(businessUpdate.validate().isBusinessUpdate(), "$businessUpdate")

        // A JSON array fits neither update, so the body holds only raw JSON and validate throws.
        assertThrows<UmaaasInvalidDataException> { mapper.readValue<UserUpdateParams.Body>("[1]").validate() }
    }
}
