package io.weldaria.terminalsdk.data.dto

/**
 * Localized errors the SDK raises itself, for failures that carry no server error body.
 */
enum class NiceErrors(
    @get:JvmName("messageErrorValue") val messageError: MessageError,
) {
    AUTHENTICATION_ERROR(
        sdkError(
            "authentication_error", 6001,
            LocalizationField("انتهت صلاحية الجلسة", "Authentication failed"),
            LocalizationField("الرجاء تسجيل الدخول مرة أخرى", "Please log in again"),
            MessageErrorLevel.HIGH,
        )
    ),
    COROUTINE_CANCEL_ERROR(
        sdkError(
            "operation_cancelled", 6002,
            LocalizationField("تم إلغاء العملية", "The operation was cancelled"),
            LocalizationField("الرجاء المحاولة مرة أخرى", "Please try again"),
            MessageErrorLevel.LOW,
        )
    ),
    INVALID_MOBILE(
        sdkError(
            "invalid_mobile", 6003,
            LocalizationField("رقم الجوال غير صالح", "Invalid mobile number"),
            LocalizationField("الرجاء التحقق من رقم الجوال", "Please check the mobile number"),
            MessageErrorLevel.LOW,
        )
    ),
    NETWORK_ERROR(
        sdkError(
            "network_error", 6004,
            LocalizationField("لا يوجد اتصال بالشبكة", "No network connection"),
            LocalizationField("الرجاء التحقق من اتصال الإنترنت والمحاولة مرة أخرى", "Please check the internet connection and try again"),
            MessageErrorLevel.MEDIUM,
        )
    ),
    PARSING_RESPONSE_FAILED(
        sdkError(
            "parsing_response_failed", 6005,
            LocalizationField("تعذرت قراءة رد الخادم", "The server response could not be read"),
            LocalizationField("تواصل مع الدعم الفني", "Contact your technical provider"),
            MessageErrorLevel.HIGH,
        )
    ),
    TERMINAL_NOT_READY(
        sdkError(
            "terminal_not_ready", 6006,
            LocalizationField("الجهاز غير جاهز", "Terminal not ready"),
            LocalizationField("تأكد من نجاح تجهيز الجهاز وربطه ثم حاول مرة أخرى", "Make sure provisioning and linking succeeded, then try again"),
            MessageErrorLevel.MEDIUM,
        )
    ),
    TRANSACTION_INITIALIZATION_FAILED(
        sdkError(
            "could_not_initialize_transaction", 6007,
            LocalizationField("تعذر بدء العملية", "Could not initialize the transaction"),
            LocalizationField("الرجاء المحاولة مرة أخرى", "Please try again"),
            MessageErrorLevel.MEDIUM,
        )
    ),
    UNEXPECTED_ERROR(
        sdkError(
            "unexpected_error", 6008,
            LocalizationField("حدث خطأ غير متوقع", "An unexpected error occurred"),
            LocalizationField("تواصل مع الدعم الفني", "Contact your technical provider"),
            MessageErrorLevel.HIGH,
        )
    );

    fun getMessageError(): MessageError = messageError
}

private fun sdkError(
    codeText: String,
    code: Int,
    error: LocalizationField,
    solution: LocalizationField,
    level: MessageErrorLevel,
) = MessageError(
    code_text = codeText,
    code = code,
    error = error,
    solution = solution,
    level = level,
    source = MessageErrorSource("WeldaRia", "WeldaRia", "#000000"),
)
