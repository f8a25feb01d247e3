/*
 * Holds a count and a list of transaction banners, readable from JSON and passable between Android
 * components.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "transactions" key gives an empty list; count is read as given, not from the list
 * size.
 */
@Serializable
@Parcelize
data class TransactionBannerList(
    @SerialName("count") val count: Int,
    @SerialName("transactions") val transactionBanners: List<TransactionBanner> = emptyList()
) : Parcelable
