/*
 * Checks request parameter objects before they are used and returns either an error message or a
 * normalized copy. Each function tests its rules in a fixed order and returns at the first
 * failure, so only one message comes back even when several fields are bad. On success, text
 * fields are trimmed and method or type strings are case-normalized, so callers should use the
 * value inside Success rather than the params they passed in.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.CreateInvoiceParams
import io.weldaria.terminalsdk.data.dto.CreateProductParams
import io.weldaria.terminalsdk.data.dto.ShareInvoiceParams
import io.weldaria.terminalsdk.data.dto.ShareReceiptParams

object CashierValidation {
    /**
     * Whitespace-only input fails; otherwise the trimmed value is returned, so "  abc " becomes
     * "abc".
     */
    fun validateRequiredId(value: String, fieldName: String): Validation<String> {
        if (value.isBlank()) return Validation.Error("$fieldName cannot be blank")
        return Validation.Success(value.trim())
    }

    fun validatePageLimit(page: Int, limit: Int): Validation<Unit> {
        // Both values start at 1 and have no upper bound; page is checked first, so page 0 with
        // limit 0 reports only the page error.
        if (page <= 0) return Validation.Error("page must be greater than or equal to 1")
        if (limit <= 0) return Validation.Error("limit must be greater than or equal to 1")
        return Validation.Success(Unit)
    }

    fun validateCreateInvoiceParams(params: CreateInvoiceParams): Validation<CreateInvoiceParams> {
        if (params.items.isEmpty()) return Validation.Error("items cannot be empty")
        if (params.vatPercentage < 0.0) return Validation.Error("vatPercentage cannot be negative")
        // A null paidAmount, discount or discountPercentage skips its check.
        if (params.paidAmount != null && params.paidAmount < 0.0) {
            return Validation.Error("paidAmount cannot be negative")
        }
        // The range is inclusive, so 100.0 passes and 100.5 fails; discount and discountPercentage
        // may both be set, and nothing checks one against the other.
        if (params.discountPercentage != null &&
            (params.discountPercentage < 0.0 || params.discountPercentage > 100.0)
        ) {
            return Validation.Error("discountPercentage must be between 0 and 100")
        }
        if (params.discount != null && params.discount < 0.0) {
            return Validation.Error("discount cannot be negative")
        }
        // forEachIndexed is inline, so these returns exit validateCreateInvoiceParams itself; the
        // index is zero-based, so a blank name on the second item reports items[1]; quantity must
        // be above zero, while a unit price of zero is allowed.
        params.items.forEachIndexed { index, item ->
            if (item.itemName.isBlank()) return Validation.Error("items[$index].itemName cannot be blank")
            if (item.quantity <= 0.0) return Validation.Error("items[$index].quantity must be greater than 0")
            if (item.unitPrice < 0.0) return Validation.Error("items[$index].unitPrice cannot be negative")
        }
        // " card " becomes "CARD"; type is checked last, so header and item errors are reported
        // before a bad type.
        val normalizedType = params.type.trim().uppercase()
        if (normalizedType != "CASH" && normalizedType != "CARD") {
            return Validation.Error("type must be either CASH or CARD")
        }
        return Validation.Success(params.copy(type = normalizedType))
    }

    fun validateShareReceiptParams(params: ShareReceiptParams): Validation<ShareReceiptParams> {
        if (params.transactionUuid.isBlank()) return Validation.Error("transactionUuid cannot be blank")
        val normalizedMethod = params.method.trim().lowercase()
        if (normalizedMethod != "sms" && normalizedMethod != "email") {
            return Validation.Error("method must be either sms or email")
        }
        // Method " SMS " becomes "sms" and needs a non-blank mobile; the contact for the other
        // method is optional but is still trimmed when present.
        if (normalizedMethod == "sms" && params.mobile.isNullOrBlank()) {
            return Validation.Error("mobile is required when method is sms")
        }
        if (normalizedMethod == "email" && params.email.isNullOrBlank()) {
            return Validation.Error("email is required when method is email")
        }
        return Validation.Success(
            params.copy(
                transactionUuid = params.transactionUuid.trim(),
                method = normalizedMethod,
                email = params.email?.trim(),
                mobile = params.mobile?.trim()
            )
        )
    }

    fun validateShareInvoiceParams(params: ShareInvoiceParams): Validation<ShareInvoiceParams> {
        // Same rules and order as validateShareReceiptParams, keyed on invoiceId.
        if (params.invoiceId.isBlank()) return Validation.Error("invoiceId cannot be blank")
        val normalizedMethod = params.method.trim().lowercase()
        if (normalizedMethod != "sms" && normalizedMethod != "email") {
            return Validation.Error("method must be either sms or email")
        }
        if (normalizedMethod == "sms" && params.mobile.isNullOrBlank()) {
            return Validation.Error("mobile is required when method is sms")
        }
        if (normalizedMethod == "email" && params.email.isNullOrBlank()) {
            return Validation.Error("email is required when method is email")
        }
        return Validation.Success(
            params.copy(
                invoiceId = params.invoiceId.trim(),
                method = normalizedMethod,
                email = params.email?.trim(),
                mobile = params.mobile?.trim()
            )
        )
    }

    fun validateCreateProductParams(params: CreateProductParams): Validation<CreateProductParams> {
        if (params.name.isBlank()) return Validation.Error("name cannot be blank")
        if (params.description.isBlank()) return Validation.Error("description cannot be blank")
        // A price of zero passes; only name and description are trimmed in the returned copy.
        if (params.price < 0.0) return Validation.Error("price cannot be negative")
        return Validation.Success(
            params.copy(name = params.name.trim(), description = params.description.trim())
        )
    }
}
