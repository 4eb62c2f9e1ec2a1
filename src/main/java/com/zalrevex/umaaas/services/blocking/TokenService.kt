package com.zalrevex.umaaas.services.blocking

import com.google.errorprone.annotations.MustBeClosed
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.http.HttpResponse
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.models.tokens.ApiToken
import com.zalrevex.umaaas.models.tokens.TokenCreateParams
import com.zalrevex.umaaas.models.tokens.TokenDeleteParams
import com.zalrevex.umaaas.models.tokens.TokenListPage
import com.zalrevex.umaaas.models.tokens.TokenListParams
import com.zalrevex.umaaas.models.tokens.TokenRetrieveParams

interface TokenService {

    /**
     * A view of [TokenService] that provides access to raw HTTP responses for each method.
     */
    fun withRawResponse(): WithRawResponse

    /**
     * Returns a view of this service with the given option modifications applied.
     */
    fun withOptions(modifier: (ClientOptions.Builder) -> Unit): TokenService

    /** Creates an API token. */
    fun create(params: TokenCreateParams, requestOptions: RequestOptions = RequestOptions.none()): ApiToken

    /** Retrieves an API token. */
    fun retrieve(params: TokenRetrieveParams, requestOptions: RequestOptions = RequestOptions.none()): ApiToken

    /**
     * @see retrieve
     */
    fun retrieve(tokenId: String, params: TokenRetrieveParams = TokenRetrieveParams.none(), requestOptions: RequestOptions = RequestOptions.none()): ApiToken = retrieve(params.toBuilder().tokenId(tokenId).build(), requestOptions)

    /**
     * @see retrieve
     */
    fun retrieve(tokenId: String, requestOptions: RequestOptions): ApiToken = retrieve(tokenId, TokenRetrieveParams.none(), requestOptions)

    /** Lists API tokens. */
    fun list(params: TokenListParams = TokenListParams.none(), requestOptions: RequestOptions = RequestOptions.none()): TokenListPage

    /**
     * @see list
     */
    fun list(requestOptions: RequestOptions): TokenListPage = list(TokenListParams.none(), requestOptions)

    /** Deletes an API token. */
    fun delete(params: TokenDeleteParams, requestOptions: RequestOptions = RequestOptions.none())

    /**
     * @see delete
     */
    fun delete(tokenId: String, params: TokenDeleteParams = TokenDeleteParams.none(), requestOptions: RequestOptions = RequestOptions.none()) = delete(params.toBuilder().tokenId(tokenId).build(), requestOptions)

    /**
     * @see delete
     */
    fun delete(tokenId: String, requestOptions: RequestOptions) = delete(tokenId, TokenDeleteParams.none(), requestOptions)

    /**
     * A view of [TokenService] that provides access to raw HTTP responses for each method.
     */
    interface WithRawResponse {

        /**
         * Returns a view of this service with the given option modifications applied.
         */
        fun withOptions(modifier: (ClientOptions.Builder) -> Unit): WithRawResponse

        /** Returns a raw HTTP response, but is otherwise the same as [TokenService.create]. */
        @MustBeClosed
        fun create(params: TokenCreateParams, requestOptions: RequestOptions = RequestOptions.none()): HttpResponseFor<ApiToken>

        /** Returns a raw HTTP response, but is otherwise the same as [TokenService.list]. */
        @MustBeClosed
        fun list(params: TokenListParams = TokenListParams.none(), requestOptions: RequestOptions = RequestOptions.none()): HttpResponseFor<TokenListPage>

        /** @see [list] */
        @MustBeClosed
        fun list(requestOptions: RequestOptions): HttpResponseFor<TokenListPage> = list(TokenListParams.none(), requestOptions)

        /** Returns a raw HTTP response, but is otherwise the same as [TokenService.retrieve]. */
        @MustBeClosed
        fun retrieve(
            params: TokenRetrieveParams,
            requestOptions: RequestOptions = RequestOptions.none()
        ): HttpResponseFor<ApiToken>

        /**
         * @see
         * [retrieve(params: TokenRetrieveParams, requestOptions:
         * RequestOptions)]
         */
        @MustBeClosed
        fun retrieve(
            tokenId: String,
            params: TokenRetrieveParams = TokenRetrieveParams.none(),
            requestOptions: RequestOptions = RequestOptions.none()
        ): HttpResponseFor<ApiToken> =
            retrieve(
                params.toBuilder().tokenId(tokenId).build(),
                requestOptions,
            )

        /**
         * @see
         * [retrieve(params: TokenRetrieveParams, requestOptions:
         * RequestOptions)]
         */
        @MustBeClosed
        fun retrieve(
            tokenId: String,
            requestOptions: RequestOptions
        ): HttpResponseFor<ApiToken> =
            retrieve(tokenId, TokenRetrieveParams.none(), requestOptions)

        /**
         * Returns a raw HTTP response, but is otherwise the same as
         * [TokenService.delete].
         */
        @MustBeClosed
        fun delete(params: TokenDeleteParams, requestOptions: RequestOptions = RequestOptions.none()): HttpResponse

        /** @see [delete] */
        @MustBeClosed
        fun delete(tokenId: String, params: TokenDeleteParams = TokenDeleteParams.none(), requestOptions: RequestOptions = RequestOptions.none()): HttpResponse = delete(params.toBuilder().tokenId(tokenId).build(), requestOptions)

        /** @see [delete] */
        @MustBeClosed
        fun delete(tokenId: String, requestOptions: RequestOptions): HttpResponse = delete(tokenId, TokenDeleteParams.none(), requestOptions)
    }
}
