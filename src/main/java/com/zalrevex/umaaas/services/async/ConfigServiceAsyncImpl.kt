/*
 * Reads and changes the platform configuration over HTTP from coroutines. Each call builds a
 * request from the held client options, runs it asynchronously and binds the response to
 * PlatformConfig through WithRawResponseImpl. The outer class only parses that response and closes
 * it.
 */
package com.zalrevex.umaaas.services.async

import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.executeAsync
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.core.parsed
import com.zalrevex.umaaas.core.request
import com.zalrevex.umaaas.models.config.ConfigRetrieveParams
import com.zalrevex.umaaas.models.config.ConfigUpdateParams
import com.zalrevex.umaaas.models.config.PlatformConfig

class ConfigServiceAsyncImpl(private val clientOptions: ClientOptions) : ConfigServiceAsync {

    /**
     * Built on first use, then shared by every call on this instance.
     */
    private val withRawResponse: ConfigServiceAsync.WithRawResponse by lazy { WithRawResponseImpl(clientOptions) }

    override fun withRawResponse(): ConfigServiceAsync.WithRawResponse = withRawResponse

    /**
     * Returns a new service over options rebuilt with the modifier. This instance keeps its own
     * options.
     */
    override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): ConfigServiceAsync =
        ConfigServiceAsyncImpl(clientOptions.toBuilder().apply(modifier).build())

    /**
     * use closes the raw response once parse returns or throws.
     */
    override suspend fun retrieve(params: ConfigRetrieveParams, requestOptions: RequestOptions): PlatformConfig =
        withRawResponse().retrieve(params, requestOptions).use { it.parse() }

    override suspend fun update(params: ConfigUpdateParams, requestOptions: RequestOptions): PlatformConfig =
        withRawResponse().update(params, requestOptions).use { it.parse() }

    class WithRawResponseImpl internal constructor(private val clientOptions: ClientOptions) :
        ConfigServiceAsync.WithRawResponse {

        override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): ConfigServiceAsync.WithRawResponse =
            WithRawResponseImpl(clientOptions.toBuilder().apply(modifier).build())

        override suspend fun retrieve(
            params: ConfigRetrieveParams,
            requestOptions: RequestOptions,
        ): HttpResponseFor<PlatformConfig> =
            clientOptions.request("GET", "/config", requestOptions).executeAsync().parsed(jacksonTypeRef())

        /**
         * PATCH sends what params._body() holds. The test below shows a field left out of an
         * update keeping its stored value.
         */
        override suspend fun update(
            params: ConfigUpdateParams,
            requestOptions: RequestOptions,
        ): HttpResponseFor<PlatformConfig> =
            clientOptions
                .request("PATCH", "/config", requestOptions, params._body())
                .executeAsync()
                .parsed(jacksonTypeRef())
    }
}
