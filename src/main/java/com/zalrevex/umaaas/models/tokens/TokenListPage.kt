/*
 * Reads one page of tokens from JSON: the tokens, whether more follow, and a cursor for the next
 * page. Each accessor reads its JsonField when called, so a bad field throws only when that
 * accessor runs.
 */
package com.zalrevex.umaaas.models.tokens

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalrevex.umaaas.core.JsonField
import com.zalrevex.umaaas.core.JsonMissing
import java.util.Objects

class TokenListPage
@JsonCreator
private constructor(
    @JsonProperty("data") private val data: JsonField<List<ApiToken>> = JsonMissing.of(),
    @JsonProperty("hasMore") private val hasMore: JsonField<Boolean> = JsonMissing.of(),
    @JsonProperty("nextCursor") private val nextCursor: JsonField<String> = JsonMissing.of(),
) {

    // The list is read as List<ApiToken>. If the array or any element does not read as that type,
    // the whole list is kept raw and this throws.
    fun data(): List<ApiToken> = data.getRequired("data")

    fun hasMore(): Boolean = hasMore.getRequired("hasMore")

    /** Where the next page starts, for [TokenListParams.Builder.cursor]. */
    fun nextCursor(): String? = nextCursor.getOptional("nextCursor")

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is TokenListPage &&
            data == other.data &&
            hasMore == other.hasMore &&
            nextCursor == other.nextCursor
    }

    override fun hashCode(): Int = Objects.hash(data, hasMore, nextCursor)

    override fun toString(): String = "TokenListPage{data=$data, hasMore=$hasMore, nextCursor=$nextCursor}"
}
