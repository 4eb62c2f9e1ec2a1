package com.zalrevex.umaaas.services.async

import com.google.errorprone.annotations.MustBeClosed
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.models.config.ConfigRetrieveParams
import com.zalrevex.umaaas.models.config.ConfigUpdateParams
import com.zalrevex.umaaas.models.config.PlatformConfig

/**
 * Asynchronous access to the platform config; every call is a suspend function. The
 * single-argument overloads exist because the first positional parameter is the params object, so
 * a caller passing only request options would otherwise need a named argument; each overload
 * passes the empty params from none() and must stay equivalent to the default-argument form. The
 * raw-response view returns responses marked MustBeClosed, so the caller owns each one and must
 * close it, even when only the status or headers are read.
 */
interface ConfigServiceAsync {

    /**
     * Returns a view of this service that provides access to raw HTTP responses for each method.
     */
    fun withRawResponse(): WithRawResponse

    /**
     * Returns a view of this service with the given option modifications applied.
     *
     * The original service is not modified.
     */
    fun withOptions(modifier: (ClientOptions.Builder) -> Unit): ConfigServiceAsync

    /** Retrieves the platform config. */
    suspend fun retrieve(
        params: ConfigRetrieveParams = ConfigRetrieveParams.none(),
        requestOptions: RequestOptions = RequestOptions.none(),
    ): PlatformConfig

    /** @see retrieve */
    suspend fun retrieve(requestOptions: RequestOptions): PlatformConfig =
        retrieve(ConfigRetrieveParams.none(), requestOptions)

    /** Updates the platform config. */
    suspend fun update(
        params: ConfigUpdateParams = ConfigUpdateParams.none(),
        requestOptions: RequestOptions = RequestOptions.none(),
    ): PlatformConfig

    /** @see update */
    suspend fun update(requestOptions: RequestOptions): PlatformConfig =
        update(ConfigUpdateParams.none(), requestOptions)

    /**
     * A view of [ConfigServiceAsync] that provides access to raw HTTP responses for each method.
     */
    interface WithRawResponse {

        /**
         * Returns a view of this service with the given option modifications applied.
         *
         * The original service is not modified.
         */
        fun withOptions(modifier: (ClientOptions.Builder) -> Unit): WithRawResponse

        /**
         * Returns a raw HTTP response, but is otherwise the same as
         * [ConfigServiceAsync.retrieve].
         */
        @MustBeClosed
        suspend fun retrieve(
            params: ConfigRetrieveParams = ConfigRetrieveParams.none(),
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<PlatformConfig>

        /** @see retrieve */
        @MustBeClosed
        suspend fun retrieve(requestOptions: RequestOptions): HttpResponseFor<PlatformConfig> =
            retrieve(ConfigRetrieveParams.none(), requestOptions)

        /**
         * Returns a raw HTTP response, but is otherwise the same as
         * [ConfigServiceAsync.update].
         */
        @MustBeClosed
        suspend fun update(
            params: ConfigUpdateParams = ConfigUpdateParams.none(),
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<PlatformConfig>

        /** @see update */
        @MustBeClosed
        suspend fun update(requestOptions: RequestOptions): HttpResponseFor<PlatformConfig> =
            update(ConfigUpdateParams.none(), requestOptions)
    }
}
