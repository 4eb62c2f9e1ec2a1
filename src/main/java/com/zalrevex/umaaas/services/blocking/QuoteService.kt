package com.zalrevex.umaaas.services.blocking

import com.google.errorprone.annotations.MustBeClosed
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.models.quotes.Quote
import com.zalrevex.umaaas.models.quotes.QuoteCreateParams
import com.zalrevex.umaaas.models.quotes.QuoteRetrieveParams

/**
 * A quote is created from QuoteCreateParams and read back by its quote ID. The ID forms of
 * retrieve rebuild params through toBuilder and set quoteId on the result, so the quoteId argument
 * takes precedence over any ID already in params. When no params are given, they start from
 * QuoteRetrieveParams.none(). The form that takes only quoteId and RequestOptions lets options be
 * passed by position. Every WithRawResponse method is marked MustBeClosed, so the caller must
 * close each response it receives.
 */
interface QuoteService {

    /**
     * A view into this service that provides access to raw HTTP responses for each method.
     */
    fun withRawResponse(): WithRawResponse

    /**
     * Returns a view of this service with the given option modifications applied.
     *
     * The original service is not modified.
     */
    fun withOptions(modifier: (ClientOptions.Builder) -> Unit): QuoteService

    /** Creates a quote. */
    fun create(params: QuoteCreateParams, requestOptions: RequestOptions = RequestOptions.none()): Quote

    /**
     * Retrieves the quote associated with the quote ID.
     *
     * @see retrieve
     */
    fun retrieve(params: QuoteRetrieveParams, requestOptions: RequestOptions = RequestOptions.none()): Quote

    /** @see retrieve */
    fun retrieve(
        quoteId: String,
        params: QuoteRetrieveParams = QuoteRetrieveParams.none(),
        requestOptions: RequestOptions = RequestOptions.none(),
    ) = retrieve(params.toBuilder().quoteId(quoteId).build(), requestOptions)

    /** @see retrieve */
    fun retrieve(quoteId: String, requestOptions: RequestOptions): Quote =
        retrieve(quoteId, QuoteRetrieveParams.none(), requestOptions)

    /**
     * A view of [QuoteService] that provides access to raw HTTP responses for each method.
     */
    interface WithRawResponse {

        /**
         * Returns a view of this service with the given option modifications applied.
         *
         * The original service is not modified.
         */
        fun withOptions(modifier: (ClientOptions.Builder) -> Unit): WithRawResponse

        /**
         * Returns a raw HTTP response, but is otherwise the same as [QuoteService.create].
         */
        @MustBeClosed
        fun create(
            params: QuoteCreateParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<Quote>

        /**
         * Returns a raw HTTP response, but is otherwise the same as [QuoteService.retrieve].
         */
        @MustBeClosed
        fun retrieve(
            params: QuoteRetrieveParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<Quote>

        /** @see retrieve */
        @MustBeClosed
        fun retrieve(
            quoteId: String,
            params: QuoteRetrieveParams = QuoteRetrieveParams.none(),
            requestOptions: RequestOptions = RequestOptions.none(),
        ) = retrieve(params.toBuilder().quoteId(quoteId).build(), requestOptions)

        /** @see retrieve */
        @MustBeClosed
        fun retrieve(quoteId: String, requestOptions: RequestOptions): HttpResponseFor<Quote> =
            retrieve(quoteId, QuoteRetrieveParams.none(), requestOptions)
    }
}
