package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Subclassing TypeReference keeps the IndividualUpdate type available to Jackson at runtime.
 */
class UserUpdateParamsBodyDeserializeIndividualUpdateTypeRef :
    TypeReference<UserUpdateParams.Body.IndividualUpdate>()
