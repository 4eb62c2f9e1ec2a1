package com.zalrevex.umaaas.models.config

/** Retrieving the config takes no parameters. */
class ConfigRetrieveParams private constructor() {

    companion object {

        fun none(): ConfigRetrieveParams = ConfigRetrieveParams()
    }
}
