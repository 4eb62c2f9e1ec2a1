package com.zalrevex.umaaas.models.users

/** Ranks deserialized [UserUpdateParams.Body] candidates by their validity. */
internal object UserUpdateParamsBodyDeserializeBestMatches3 :
    (UserUpdateParams.Body) -> Int {
    /**
     * The ranking depends wholly on Body.validity(); a higher score is preferred.
     */
    override fun invoke(it: UserUpdateParams.Body): Int = it.validity()
}
