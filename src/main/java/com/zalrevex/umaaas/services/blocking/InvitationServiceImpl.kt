/*
 * Creates, reads, cancels and claims invitations with blocking HTTP calls. The outer service hands
 * each operation to its lazily built WithRawResponseImpl, then parses the body into UmaInvitation
 * and closes the response. WithRawResponseImpl maps each operation to a method and path, attaches
 * any body, and binds the response type through jacksonTypeRef. Both layers hold client options,
 * so withOptions builds a new instance rather than changing the current one.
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
import com.zalrevex.umaaas.models.invitations.InvitationCancelParams
import com.zalrevex.umaaas.models.invitations.InvitationClaimParams
import com.zalrevex.umaaas.models.invitations.InvitationCreateParams
import com.zalrevex.umaaas.models.invitations.InvitationRetrieveParams
import com.zalrevex.umaaas.models.invitations.UmaInvitation

class InvitationServiceImpl(private val clientOptions: ClientOptions) : InvitationService {

    /**
     * Shared by all four operations and created on the first call that needs it.
     */
    private val withRawResponse: InvitationService.WithRawResponse by lazy { WithRawResponseImpl(clientOptions) }

    override fun withRawResponse(): InvitationService.WithRawResponse = withRawResponse

    override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): InvitationService =
        InvitationServiceImpl(clientOptions.toBuilder().apply(modifier).build())

    /**
     * Callers that need the status or headers use withRawResponse() instead. Here only the parsed
     * body is returned, after use closes the response.
     */
    override fun create(params: InvitationCreateParams, requestOptions: RequestOptions): UmaInvitation =
        withRawResponse().create(params, requestOptions).use { it.parse() }

    override fun retrieve(params: InvitationRetrieveParams, requestOptions: RequestOptions): UmaInvitation =
        withRawResponse().retrieve(params, requestOptions).use { it.parse() }

    override fun cancel(params: InvitationCancelParams, requestOptions: RequestOptions): UmaInvitation =
        withRawResponse().cancel(params, requestOptions).use { it.parse() }

    override fun claim(params: InvitationClaimParams, requestOptions: RequestOptions): UmaInvitation =
        withRawResponse().claim(params, requestOptions).use { it.parse() }

    class WithRawResponseImpl internal constructor(private val clientOptions: ClientOptions) :
        InvitationService.WithRawResponse {

        override fun withOptions(modifier: (ClientOptions.Builder) -> Unit): InvitationService.WithRawResponse =
            WithRawResponseImpl(clientOptions.toBuilder().apply(modifier).build())

        override fun create(
            params: InvitationCreateParams,
            requestOptions: RequestOptions,
        ): HttpResponseFor<UmaInvitation> =
            clientOptions
                .request("POST", "/invitations", requestOptions, params._body())
                .execute()
                .parsed(jacksonTypeRef())

        /**
         * The invitation code goes into the path through pathParam, which receives the parameter
         * name along with the value.
         */
        override fun retrieve(
            params: InvitationRetrieveParams,
            requestOptions: RequestOptions,
        ): HttpResponseFor<UmaInvitation> =
            clientOptions
                .request("GET", "/invitations/${pathParam("invitationCode", params.invitationCode)}", requestOptions)
                .execute()
                .parsed(jacksonTypeRef())

        /**
         * Cancel is a POST to a sub-path of the invitation and sends no body, unlike claim below.
         */
        override fun cancel(
            params: InvitationCancelParams,
            requestOptions: RequestOptions,
        ): HttpResponseFor<UmaInvitation> =
            clientOptions
                .request(
                    "POST",
                    "/invitations/${pathParam("invitationCode", params.invitationCode)}/cancel",
                    requestOptions,
                )
                .execute()
                .parsed(jacksonTypeRef())

        /**
         * Claim puts the code in the path and also sends params._body(). It is the only operation
         * here that does both.
         */
        override fun claim(
            params: InvitationClaimParams,
            requestOptions: RequestOptions,
        ): HttpResponseFor<UmaInvitation> =
            clientOptions
                .request(
                    "POST",
                    "/invitations/${pathParam("invitationCode", params.invitationCode)}/claim",
                    requestOptions,
                    params._body(),
                )
                .execute()
                .parsed(jacksonTypeRef())
    }
}
