/*
 * Manages API tokens with blocking HTTP calls: create, list, retrieve and delete.
 * WithRawResponseImpl sends each request built from the client options and types the response for
 * parsing, except for delete. The outer service parses and closes the typed responses. For delete
 * it only closes the untyped response it gets back.
 */
package com.zalrevex.umaaas.services.blocking

import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.execute
import com.zalrevex.umaaas.core.http.HttpResponse
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.core.parsed
import com.zalrevex.umaaas.core.pathParam
import com.zalrevex.umaaas.core.request
import com.zalrevex.umaaas.models.tokens.ApiToken
import com.zalrevex.umaaas.models.tokens.TokenCreateParams
import com.zalrevex.umaaas.models.tokens.TokenDeleteParams
import com.zalrevex.umaaas.models.tokens.TokenListPage
import com.zalrevex.umaaas.models.tokens.TokenListParams
import com.zalrevex.umaaas.models.tokens.TokenRetrieveParams

class TokenServiceImpl(private val clientOptions: ClientOptions) : TokenService {

    /**
     * Built on first use and reused by all four operations.
     */
    private val withRawResponse: TokenService.WithRawResponse by lazy { WithRawResponseImpl(clientOptions) }

    override fun withRawResponse(): TokenService.WithRawResponse = withRawResponse

    override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): TokenService =
        TokenServiceImpl(clientOptions.toBuilder().apply(modifier).build())

    override fun create(params: TokenCreateParams, requestOptions: RequestOptions): ApiToken =
        withRawResponse().create(params, requestOptions).use { it.parse() }

    override fun retrieve(params: TokenRetrieveParams, requestOptions: RequestOptions): ApiToken =
        withRawResponse().retrieve(params, requestOptions).use { it.parse() }

    /**
     * Returns the TokenListPage parsed from one request.
     */
    override fun list(params: TokenListParams, requestOptions: RequestOptions): TokenListPage =
        withRawResponse().list(params, requestOptions).use { it.parse() }

    /**
     * delete has no typed result, so the raw response is closed at once without its body being
     * read.
     */
    override fun delete(params: TokenDeleteParams, requestOptions: RequestOptions) {
        withRawResponse().delete(params, requestOptions).close()
    }

    class WithRawResponseImpl internal constructor(private val clientOptions: ClientOptions) :
        TokenService.WithRawResponse {

        /**
         * Rebuilds only this raw view; the outer service's options stay as they were.
         */
        override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): TokenService.WithRawResponse =
            WithRawResponseImpl(clientOptions.toBuilder().apply(modifier).build())

        override fun create(params: TokenCreateParams, requestOptions: RequestOptions): HttpResponseFor<ApiToken> =
            clientOptions.request("POST", "/tokens", requestOptions, params._body()).execute().parsed(jacksonTypeRef())

        /**
         * List passes params._query() by name as the query argument and sends no body.
         */
        override fun list(params: TokenListParams, requestOptions: RequestOptions): HttpResponseFor<TokenListPage> =
            clientOptions
                .request("GET", "/tokens", requestOptions, query = params._query())
                .execute()
                .parsed(jacksonTypeRef())

        override fun retrieve(params: TokenRetrieveParams, requestOptions: RequestOptions): HttpResponseFor<ApiToken> =
            clientOptions
                .request("GET", "/tokens/${pathParam("tokenId", params.tokenId)}", requestOptions)
                .execute()
                .parsed(jacksonTypeRef())

        /**
         * Returns the plain HttpResponse, since there is nothing to parse. The caller must close
         * it, as delete above does.
         */
        override fun delete(params: TokenDeleteParams, requestOptions: RequestOptions): HttpResponse =
            clientOptions.request("DELETE", "/tokens/${pathParam("tokenId", params.tokenId)}", requestOptions).execute()
    }
}
