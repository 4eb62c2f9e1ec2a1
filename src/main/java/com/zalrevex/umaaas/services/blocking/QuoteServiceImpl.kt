/*
 * Creates and fetches quotes with blocking HTTP calls. Each operation runs in WithRawResponseImpl,
 * which sends a request built from the client options and types the response as Quote. The outer
 * service parses that response and closes it.
 */
package com.zalrevex.umaaas.services.blocking

import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.execute
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.core.parsed
import com.zalrevex.umaaas.core.pathParam
import com.zalrevex.umaaas.core.request
import com.zalrevex.umaaas.models.quotes.Quote
import com.zalrevex.umaaas.models.quotes.QuoteCreateParams
import com.zalrevex.umaaas.models.quotes.QuoteRetrieveParams

class QuoteServiceImpl(private val clientOptions: ClientOptions) : QuoteService {

    /**
     * Created once per service, on first use.
     */
    private val withRawResponse: QuoteService.WithRawResponse by lazy { WithRawResponseImpl(clientOptions) }

    override fun withRawResponse(): QuoteService.WithRawResponse = withRawResponse

    /**
     * Builds a new service from options rebuilt through the modifier; the service it was derived
     * from keeps its options.
     */
    override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): QuoteService =
        QuoteServiceImpl(clientOptions.toBuilder().apply(modifier).build())

    override fun create(params: QuoteCreateParams, requestOptions: RequestOptions): Quote =
        withRawResponse().create(params, requestOptions).use { it.parse() }

    override fun retrieve(params: QuoteRetrieveParams, requestOptions: RequestOptions): Quote =
        withRawResponse().retrieve(params, requestOptions).use { it.parse() }

    class WithRawResponseImpl internal constructor(private val clientOptions: ClientOptions) :
        QuoteService.WithRawResponse {

        override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): QuoteService.WithRawResponse =
            WithRawResponseImpl(clientOptions.toBuilder().apply(modifier).build())

        /**
         * The quote request body comes from params._body() and is posted to the collection path.
         */
        override fun create(params: QuoteCreateParams, requestOptions: RequestOptions): HttpResponseFor<Quote> =
            clientOptions.request("POST", "/quotes", requestOptions, params._body()).execute().parsed(jacksonTypeRef())

        /**
         * quoteId is placed in the path through pathParam, and the GET sends no body.
         */
        override fun retrieve(params: QuoteRetrieveParams, requestOptions: RequestOptions): HttpResponseFor<Quote> =
            clientOptions
                .request("GET", "/quotes/${pathParam("quoteId", params.quoteId)}", requestOptions)
                .execute()
                .parsed(jacksonTypeRef())
    }
}
