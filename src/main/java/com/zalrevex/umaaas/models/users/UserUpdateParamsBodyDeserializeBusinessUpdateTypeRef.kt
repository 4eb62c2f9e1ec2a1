package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Subclassing TypeReference keeps the BusinessUpdate type available to Jackson at runtime.
 */
class UserUpdateParamsBodyDeserializeBusinessUpdateTypeRef :
    TypeReference<UserUpdateParams.Body.BusinessUpdate>()
