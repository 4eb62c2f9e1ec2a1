package com.zalrevex.umaaas.models.users

import com.zalrevex.umaaas.core.JsonValue

/** Scores a [UserUpdateParams.Body] variant; unknown variants score 0. */
internal class UserUpdateParamsBodyValidity :
    UserUpdateParams.Body.Visitor<Int> {

    override fun visitIndividualUpdate(individualUpdate: UserUpdateParams.Body.IndividualUpdate) =
        individualUpdate.validity()

    override fun visitBusinessUpdate(businessUpdate: UserUpdateParams.Body.BusinessUpdate) =
        businessUpdate.validity()

    /**
     * Scores an unrecognized body 0 instead of throwing, so it can still be ranked against parsed
     * variants.
     */
    override fun unknown(json: JsonValue?) = 0
}
