/*
 * Carries an optional page size and cursor for listing tokens, sent as query values rather than a
 * body.
 */
package com.zalrevex.umaaas.models.tokens

class TokenListParams private constructor(private val limit: Long?, private val cursor: String?) {

    /**
     * Both keys are always in the map, and request() drops the null ones, so with only limit 20
     * set the query is "limit=20".
     */
    internal fun _query(): Map<String, Any?> = mapOf("limit" to limit, "cursor" to cursor)

    fun toBuilder(): Builder = Builder(limit, cursor)

    companion object {

        fun none(): TokenListParams = builder().build()

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor(private var limit: Long? = null, private var cursor: String? = null) {

        /** How many tokens a page holds at most. */
        fun limit(limit: Long) = apply { this.limit = limit }

        /** The [TokenListPage.nextCursor] of the page before. */
        fun cursor(cursor: String) = apply { this.cursor = cursor }

        fun build(): TokenListParams = TokenListParams(limit, cursor)
    }
}
