/*
 * Collects the currency codes and the sending amount for a new quote and turns them into the JSON
 * body. All three are required, so built params always have a full body.
 */
package com.zalrevex.umaaas.models.quotes

import com.zalrevex.umaaas.core.checkRequired

class QuoteCreateParams
private constructor(
    private val sendingCurrencyCode: String,
    private val receivingCurrencyCode: String,
    private val sendingAmount: Long,
) {

    // The keys match the names Quote reads, and the amount goes as a JSON number in minor units;
    // for a currency with two decimal places, 1050 means 10.50.
    internal fun _body(): Map<String, Any> =
        mapOf(
            "sendingCurrencyCode" to sendingCurrencyCode,
            "receivingCurrencyCode" to receivingCurrencyCode,
            "sendingAmount" to sendingAmount,
        )

    fun toBuilder(): Builder = Builder(sendingCurrencyCode, receivingCurrencyCode, sendingAmount)

    companion object {

        fun builder(): Builder = Builder()
    }

    class Builder
    internal constructor(
        private var sendingCurrencyCode: String? = null,
        private var receivingCurrencyCode: String? = null,
        private var sendingAmount: Long? = null,
    ) {

        fun sendingCurrencyCode(sendingCurrencyCode: String) = apply {
            this.sendingCurrencyCode = sendingCurrencyCode
        }

        fun receivingCurrencyCode(receivingCurrencyCode: String) = apply {
            this.receivingCurrencyCode = receivingCurrencyCode
        }

        /** In the sending currency's minor units. */
        fun sendingAmount(sendingAmount: Long) = apply { this.sendingAmount = sendingAmount }

        // The first unset field in this order throws IllegalStateException, and the message names
        // that field as required but not set.
        fun build(): QuoteCreateParams =
            QuoteCreateParams(
                checkRequired("sendingCurrencyCode", sendingCurrencyCode),
                checkRequired("receivingCurrencyCode", receivingCurrencyCode),
                checkRequired("sendingAmount", sendingAmount),
            )
    }
}
