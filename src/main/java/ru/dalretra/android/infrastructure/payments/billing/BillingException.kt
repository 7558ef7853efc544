/*
 * Defines a Throwable that carries a billing response code, along with an enum that maps integer
 * codes to named results.
 */
package ru.dalretra.android.infrastructure.payments.billing

open class BillingException(
    val responseCode: ResponseCode,
    override val message: String,
    cause: Throwable? = null
) : Throwable(message, cause) {

    enum class ResponseCode(val value: Int) {
        SERVICE_TIMEOUT(-3),
        FEATURE_NOT_SUPPORTED(-2),
        SERVICE_DISCONNECTED(-1),
        OK(0),
        USER_CANCELED(1),
        SERVICE_UNAVAILABLE(2),
        BILLING_UNAVAILABLE(3),
        ITEM_UNAVAILABLE(4),
        DEVELOPER_ERROR(5),
        ERROR(6),
        ITEM_ALREADY_OWNED(7),
        ITEM_NOT_OWNED(8);

        companion object {
            /**
             * Any integer with no matching constant, such as 9 or -4, maps to DEVELOPER_ERROR.
             */
            fun fromValue(value: Int): ResponseCode = values().find { it.value == value } ?: DEVELOPER_ERROR
        }
    }
}
