package com.zalrevex.umaaas.core

import java.time.Duration

/** Options for a single call. */
class RequestOptions private constructor(internal val timeout: Duration?) {

    companion object {

        fun none(): RequestOptions = RequestOptions(null)

        fun builder(): Builder = Builder()
    }

    class Builder internal constructor() {

        private var timeout: Duration? = null

        /** How long this call may take before it fails. */
        fun timeout(timeout: Duration) = apply { this.timeout = timeout }

        fun build(): RequestOptions = RequestOptions(timeout)
    }
}
