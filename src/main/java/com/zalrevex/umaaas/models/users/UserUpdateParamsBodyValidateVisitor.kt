package com.zalrevex.umaaas.models.users

/**
 * Delegates validation to whichever update variant the body holds.
 */
internal class UserUpdateParamsBodyValidateVisitor :
    UserUpdateParams.Body.Visitor<Unit> {

    override fun visitIndividualUpdate(individualUpdate: UserUpdateParams.Body.IndividualUpdate) {
        individualUpdate.validate()
    }

    override fun visitBusinessUpdate(businessUpdate: UserUpdateParams.Body.BusinessUpdate) {
        businessUpdate.validate()
    }
}
