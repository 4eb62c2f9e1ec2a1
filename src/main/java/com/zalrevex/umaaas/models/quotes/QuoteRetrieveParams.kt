/*
 * Carries the id of the quote to fetch. build() lets the id stay null and toBuilder() copies it
 * back, so none() gives params without an id.
 */
package com.zalrevex.umaaas.models.quotes

class QuoteRetrieveParams private constructor(internal val quoteId: String?) {

    fun toBuilder(): Builder = Builder(quoteId)

    companion object {

        fun none(): QuoteRetrieveParams = builder().build()

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor(private var quoteId: String? = null) {

        fun quoteId(quoteId: String) = apply { this.quoteId = quoteId }

        fun build(): QuoteRetrieveParams = QuoteRetrieveParams(quoteId)
    }
}
