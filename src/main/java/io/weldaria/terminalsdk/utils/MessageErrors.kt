package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.LocalizationField
import io.weldaria.terminalsdk.data.dto.MessageError
import io.weldaria.terminalsdk.data.dto.MessageErrorLevel
import io.weldaria.terminalsdk.data.dto.MessageErrorSource
import io.weldaria.terminalsdk.data.dto.NiceErrors

/**
 * Builds localized MessageError values (Arabic first, then English) for SDK-side failures. Codes
 * in the 7000 range are local to this object, apart from entries delegated to NiceErrors.
 */
internal object MessageErrors {
    /**
     * The custom getter builds a new MessageError on every read, the same as the fun variants, so
     * no instance is shared between callers.
     */
    private val transactionAlreadyInProgress: MessageError
        get() = MessageError(
            upstreamError = "transaction_already_in_progress",
            statusCode = 7004,
            message = LocalizationField("هناك عملية جارية بالفعل", "Transaction already in progress"),
            technicalNotes = LocalizationField("انتظر انتهاء العملية الحالية قبل بدء عملية جديدة", "Wait for the current transaction to finish before starting another one"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    /**
     * fromMessage also returns this for messages about location services, not only for a denied
     * permission.
     */
    fun locationPermissionDenied(): MessageError =
        MessageError(
            upstreamError = "location_permission_denied",
            statusCode = 7001,
            message = LocalizationField("تم رفض إذن الموقع", "Location permission denied"),
            technicalNotes = LocalizationField("الرجاء السماح بإذن الموقع من إعدادات النظام", "Please enable location permission from system settings"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    fun simOnlyNetworkUnavailable(): MessageError =
        MessageError(
            upstreamError = "sim_only_network_unavailable",
            statusCode = 7008,
            message = LocalizationField("تم اختيار شبكة الشريحة فقط ولكن لا توجد شبكة خلوية متاحة", "SIM_ONLY is selected but no cellular network is available"),
            technicalNotes = LocalizationField("تأكد من توفر اتصال بيانات عبر الشريحة أو غيّر الإعداد إلى DEFAULT أو SIM_PREFERRED", "Make sure SIM data is available or switch to DEFAULT or SIM_PREFERRED"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "الجهاز", nameEN = "Device", "#000000")
        )

    /**
     * Not produced by fromMessage; callers must request it directly when a second request arrives
     * with the same intent_id as a running transaction.
     */
    fun duplicateInFlightIntent(): MessageError =
        MessageError(
            upstreamError = "duplicate_in_flight_intent",
            statusCode = 7013,
            message = LocalizationField("تم استلام طلب مكرر لنفس العملية الجارية", "Duplicate request for an in-flight transaction"),
            technicalNotes = LocalizationField("تم تجاهل الطلب المكرر؛ انتظر نتيجة العملية الجارية لنفس المعرّف", "The duplicate request was ignored; wait for the in-flight transaction with the same intent_id to finish"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    /**
     * This takes the raw message, not a normalized one, and compares case-insensitively. Any
     * occurrence of "network" counts, which is broader than the "no network" and "network
     * connection" checks in fromMessage. For example, "Provisioning failed: network timeout" gives
     * NETWORK_ERROR. A null message is treated as "" and gives the HIGH-level provisioning_failed
     * error.
     */
    fun provisioningFailed(message: String?): MessageError {
        // This is a substring test, so words that contain "network" also match.
        val networkOrTransportFailure = message.orEmpty().contains("network", ignoreCase = true)

        // Network-like failures reuse the shared NETWORK_ERROR so callers see one error for
        // connectivity problems, whichever path produced them.
        return if (networkOrTransportFailure) {
            NiceErrors.NETWORK_ERROR.getMessageError()
        } else {
            MessageError(
                upstreamError = "provisioning_failed",
                statusCode = 7002,
                message = LocalizationField("فشل تجهيز الجهاز", "Device provisioning failed"),
                technicalNotes = LocalizationField("الرجاء المحاولة مرة أخرى أو التواصل مع مزود الخدمة", "Please try again or contact your technical provider"),
                level = MessageErrorLevel.HIGH,
                source = MessageErrorSource(nameAR = "WeldaRia", nameEN = "WeldaRia", "#000000")
            )
        }
    }

    /**
     * Reached only through fromMessage when the message contains "invalid uuid".
     */
    private val invalidUuid: MessageError
        get() = MessageError(
            upstreamError = "invalid_uuid",
            statusCode = 7003,
            message = LocalizationField("معرف العملية غير صالح", "Invalid UUID format"),
            technicalNotes = LocalizationField("الرجاء التأكد من المعرف المرسل ثم المحاولة مرة أخرى", "Please verify the UUID value and try again"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    private val pinRetryExceeded: MessageError
        get() = MessageError(
            upstreamError = "pin_retry_exceeded",
            statusCode = 7005,
            message = LocalizationField("تم تجاوز عدد محاولات إدخال الرقم السري", "PIN retry count exceeded"),
            technicalNotes = LocalizationField("الرجاء المحاولة مرة أخرى لاحقًا", "Please try again later"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    private val invalidInstallmentsCount: MessageError
        get() = MessageError(
            upstreamError = "invalid_installments_count",
            statusCode = 7006,
            message = LocalizationField("عدد الأقساط غير صالح", "Invalid installments count"),
            technicalNotes = LocalizationField("يجب أن يكون عدد الأقساط أكبر من صفر", "number_of_installments must be greater than 0"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    private val userNotFound: MessageError
        get() = MessageError(
            upstreamError = "user_not_found",
            statusCode = 7008,
            message = LocalizationField("المستخدم غير موجود", "User not found"),
            technicalNotes = LocalizationField("سجل الدخول مرة أخرى أو استخدم معرف مستخدم صحيح", "Log in again or use a valid user UUID"),
            level = MessageErrorLevel.MEDIUM,
            source = MessageErrorSource(nameAR = "WeldaRia", nameEN = "WeldaRia", "#000000")
        )

    private val terminalSessionNotFound: MessageError
        get() = MessageError(
            upstreamError = "terminal_session_not_found",
            statusCode = 7009,
            message = LocalizationField("جلسة نقطة البيع غير موجودة", "Terminal session not found"),
            technicalNotes = LocalizationField("قم بربط نقطة البيع مرة أخرى ثم أعد المحاولة", "Reconnect the terminal and try again"),
            level = MessageErrorLevel.MEDIUM,
            source = MessageErrorSource(nameAR = "WeldaRia", nameEN = "WeldaRia", "#000000")
        )

    fun routingSessionExpired(): MessageError =
        MessageError(
            upstreamError = "routing_session_expired",
            statusCode = 7010,
            message = LocalizationField("انتهت صلاحية جلسة التوجيه", "Routing session expired"),
            technicalNotes = LocalizationField("يرجى تمرير البطاقة مرة أخرى ثم إعادة تنفيذ التوجيه", "Please tap the card again and restart the routing flow"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    /**
     * fromMessage also returns this whenever the message mentions "ios_data" anywhere.
     */
    fun routingUnsupportedPlatform(): MessageError =
        MessageError(
            upstreamError = "routing_unsupported_platform",
            statusCode = 7011,
            message = LocalizationField("التوجيه مدعوم على أندرويد فقط", "Routing is supported on Android only"),
            technicalNotes = LocalizationField("استخدم مسار أندرويد الحالي ولا ترسل ios_data لهذا التدفق", "Use the Android reader flow and do not send ios_data for routing"),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
        )

    private val routingProfileTerminalsNotFound: MessageError
        get() = MessageError(
            upstreamError = "routing_profile_terminals_not_found",
            statusCode = 7012,
            message = LocalizationField("لا توجد نقاط بيع متاحة في ملف التوجيه", "No routing profile terminals found"),
            technicalNotes = LocalizationField("تأكد من إعداد نقاط البيع للتوجيه ثم حاول مرة أخرى", "Configure routing profile terminals and try again"),
            level = MessageErrorLevel.MEDIUM,
            source = MessageErrorSource(nameAR = "WeldaRia", nameEN = "WeldaRia", "#000000")
        )

    // Maps a raw error message to a localized MessageError by keyword matching.
    fun fromMessage(message: String?): MessageError {
        // A null, empty or whitespace-only message becomes "" and matches nothing, so it falls
        // through to UNEXPECTED_ERROR.
        val normalizedMessage = message?.trim()?.lowercase().orEmpty()

        // The first matching branch wins, so order matters. Network and readiness checks come
        // before everything else, so a message such as "no network during provisioning" becomes
        // NETWORK_ERROR rather than reaching the broad "provision" branch. That branch sits near
        // the end so the more specific phrases are tried first. Keywords must be written in lower
        // case to match the normalized text.
        return when {
            "no network" in normalizedMessage ||
                "network connection" in normalizedMessage -> NiceErrors.NETWORK_ERROR.getMessageError()

            "terminal not ready" in normalizedMessage ->
                NiceErrors.TERMINAL_NOT_READY.getMessageError()

            "invalid uuid" in normalizedMessage -> invalidUuid
            "already in progress" in normalizedMessage -> transactionAlreadyInProgress
            "location permission" in normalizedMessage ||
                "location services" in normalizedMessage -> locationPermissionDenied()
            "pin retry count exceeded" in normalizedMessage -> pinRetryExceeded
            "number_of_installments" in normalizedMessage -> invalidInstallmentsCount
            "tip amount cannot be negative" in normalizedMessage -> MessageError(
                upstreamError = "invalid_tip_amount",
                statusCode = 7007,
                message = LocalizationField("قيمة الإكرامية غير صالحة", "Tip amount cannot be negative"),
                technicalNotes = LocalizationField("أرسل قيمة إكرامية تساوي صفر أو أكبر", "Tip amount must be zero or greater"),
                level = MessageErrorLevel.LOW,
                source = MessageErrorSource(nameAR = "المستخدم", nameEN = "User", "#000000")
            )

            "user not found" in normalizedMessage -> userNotFound
            "no cached terminal session" in normalizedMessage ||
                "tid not found for cached terminal session" in normalizedMessage -> terminalSessionNotFound
            "routing session expired" in normalizedMessage -> routingSessionExpired()
            "routing is supported on android only" in normalizedMessage ||
                "ios_data" in normalizedMessage -> routingUnsupportedPlatform()
            "no routing profile terminals found" in normalizedMessage -> routingProfileTerminalsNotFound
            "provision" in normalizedMessage -> provisioningFailed(message)
            else -> NiceErrors.UNEXPECTED_ERROR.getMessageError()
        }
    }
}
