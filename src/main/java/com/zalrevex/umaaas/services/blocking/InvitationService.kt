package com.zalrevex.umaaas.services.blocking

import com.google.errorprone.annotations.MustBeClosed
import com.zalrevex.umaaas.core.ClientOptions
import com.zalrevex.umaaas.core.RequestOptions
import com.zalrevex.umaaas.core.http.HttpResponseFor
import com.zalrevex.umaaas.models.invitations.InvitationCancelParams
import com.zalrevex.umaaas.models.invitations.InvitationClaimParams
import com.zalrevex.umaaas.models.invitations.InvitationCreateParams
import com.zalrevex.umaaas.models.invitations.InvitationRetrieveParams
import com.zalrevex.umaaas.models.invitations.UmaInvitation

/**
 * Each call has a params form and a form that takes the invitation code directly. The code forms
 * rebuild params through toBuilder and set invitationCode on the result. So the explicit code
 * argument takes precedence over any code already set in params. When no params are given, they
 * start from the empty none() params. The forms that take only a code and RequestOptions let
 * options be passed by position without building empty params first. The plain methods return the
 * decoded UmaInvitation. The WithRawResponse view returns HttpResponseFor instead, and every one
 * of those methods is marked MustBeClosed, so each caller must close the response it receives.
 */
interface InvitationService {

    /**
     * A view into this service that provides access to raw HTTP responses for each method.
     */
    fun withRawResponse(): WithRawResponse

    /**
     * Returns a view of this service with the given option modifications applied.
     *
     * The original service is not modified.
     */
    fun withOptions(modifier: (ClientOptions.Builder) -> Unit): InvitationService

    /** Creates an invitation. */
    fun create(
        params: InvitationCreateParams,
        requestOptions: RequestOptions = RequestOptions.none(),
    ): UmaInvitation

    /**
     * Retrieve an invitation by its reference
     *
     * @see retrieve
     */
    fun retrieve(
        params: InvitationRetrieveParams,
        requestOptions: RequestOptions = RequestOptions.none(),
    ): UmaInvitation

    /** @see retrieve */
    fun retrieve(
        invitationCode: String,
        params: InvitationRetrieveParams = InvitationRetrieveParams.none(),
        requestOptions: RequestOptions = RequestOptions.none(),
    ) = retrieve(params.toBuilder().invitationCode(invitationCode).build(), requestOptions)

    /** @see retrieve */
    fun retrieve(invitationCode: String, requestOptions: RequestOptions): UmaInvitation =
        retrieve(invitationCode, InvitationRetrieveParams.none(), requestOptions)

    /** Cancels an invitation. */
    fun cancel(
        params: InvitationCancelParams,
        requestOptions: RequestOptions = RequestOptions.none(),
    ): UmaInvitation

    /** @see cancel */
    fun cancel(
        invitationCode: String,
        params: InvitationCancelParams = InvitationCancelParams.none(),
        requestOptions: RequestOptions = RequestOptions.none(),
    ) = cancel(params.toBuilder().invitationCode(invitationCode).build(), requestOptions)

    /** @see cancel */
    fun cancel(invitationCode: String, requestOptions: RequestOptions): UmaInvitation =
        cancel(invitationCode, InvitationCancelParams.none(), requestOptions)

    /**
     * Claims an invitation. Unlike retrieve and cancel, the code form of claim gives params no
     * default. There is also no form that takes only a code and RequestOptions. So callers always
     * supply an InvitationClaimParams. As with the other code forms, the invitationCode argument
     * is set on a rebuilt copy of params and takes precedence over any code already in it. The
     * raw-response claim returns an HttpResponseFor marked MustBeClosed, which the caller must
     * close.
     */
    fun claim(
        params: InvitationClaimParams,
        requestOptions: RequestOptions = RequestOptions.none(),
    ): UmaInvitation

    /** @see claim */
    fun claim(
        invitationCode: String,
        params: InvitationClaimParams,
        requestOptions: RequestOptions = RequestOptions.none(),
    ) = claim(params.toBuilder().invitationCode(invitationCode).build(), requestOptions)

    /**
     * A view of [InvitationService] that provides access to raw HTTP responses for each method.
     */
    interface WithRawResponse {

        /**
         * Returns a view of this service with the given option modifications applied.
         *
         * The original service is not modified.
         */
        fun withOptions(modifier: (ClientOptions.Builder) -> Unit): WithRawResponse

        /**
         * Returns a raw HTTP response, but is otherwise the same as [InvitationService.create].
         */
        @MustBeClosed
        fun create(
            params: InvitationCreateParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<UmaInvitation>

        /**
         * Returns a raw HTTP response, but is otherwise the same as [InvitationService.retrieve].
         */
        @MustBeClosed
        fun retrieve(
            params: InvitationRetrieveParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<UmaInvitation>

        /** @see retrieve */
        @MustBeClosed
        fun retrieve(
            invitationCode: String,
            params: InvitationRetrieveParams = InvitationRetrieveParams.none(),
            requestOptions: RequestOptions = RequestOptions.none(),
        ) = retrieve(params.toBuilder().invitationCode(invitationCode).build(), requestOptions)

        /** @see retrieve */
        @MustBeClosed
        fun retrieve(invitationCode: String, requestOptions: RequestOptions): HttpResponseFor<UmaInvitation> =
            retrieve(invitationCode, InvitationRetrieveParams.none(), requestOptions)

        /**
         * Returns a raw HTTP response, but is otherwise the same as [InvitationService.cancel].
         */
        @MustBeClosed
        fun cancel(
            params: InvitationCancelParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<UmaInvitation>

        /** @see cancel */
        @MustBeClosed
        fun cancel(
            invitationCode: String,
            params: InvitationCancelParams = InvitationCancelParams.none(),
            requestOptions: RequestOptions = RequestOptions.none(),
        ) = cancel(params.toBuilder().invitationCode(invitationCode).build(), requestOptions)

        /** @see cancel */
        @MustBeClosed
        fun cancel(invitationCode: String, requestOptions: RequestOptions): HttpResponseFor<UmaInvitation> =
            cancel(invitationCode, InvitationCancelParams.none(), requestOptions)

        /**
         * Returns a raw HTTP response, but is otherwise the same as [InvitationService.claim].
         */
        @MustBeClosed
        fun claim(
            params: InvitationClaimParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ): HttpResponseFor<UmaInvitation>

        /** @see claim */
        @MustBeClosed
        fun claim(
            invitationCode: String,
            params: InvitationClaimParams,
            requestOptions: RequestOptions = RequestOptions.none(),
        ) = claim(params.toBuilder().invitationCode(invitationCode).build(), requestOptions)
    }
}
