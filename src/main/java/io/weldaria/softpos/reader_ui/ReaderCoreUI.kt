/*
 * Forwards every public reader operation (provisioning, linking and disconnecting a terminal,
 * card, PIN and VAS reads, config lookup and dismissing the screen) to one ReaderUIDelegate,
 * unchanged. Instances come from the nested Builder, which collects activity, environment,
 * keystore and attestation settings and builds the delegate in build(). They can also come from
 * getInstance(), which wraps a delegate the caller already has. The class holds no state apart
 * from that delegate, so any ordering between calls is whatever the delegate enforces.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import io.weldaria.softpos.library.Country
import io.weldaria.softpos.library.DisconnectCallBack
import io.weldaria.softpos.library.GetConfigCallBack
import io.weldaria.softpos.library.LinkDeviceCallBack
import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.library.ReadPinParams
import io.weldaria.softpos.library.ReadVasParams
import io.weldaria.softpos.utils.Environment

/**
 * The constructor is private, so an instance can only be made through Builder.build() or
 * getInstance().
 */
class ReaderCoreUI private constructor(
    private val delegate: ReaderUIDelegate
) {

    fun provision(provisionCallBack: ProvisionCallBack) {
        return delegate.provision(provisionCallBack)
    }

    fun linkTerminal(
        terminalJWT: String,
        linkDeviceCallBack: LinkDeviceCallBack
    ) {
        return delegate.linkTerminal(terminalJWT, linkDeviceCallBack)
    }

    fun disconnectTerminal(
        profileId: String,
        callback: DisconnectCallBack
    ) {
        return delegate.disconnectTerminal(profileId, callback)
    }

    @Throws(InterruptedException::class)
    fun readCard(readCardUIParams: ReadCardUIParams) {
        return delegate.readCard(readCardUIParams)
    }

    fun readPin(params: ReadPinParams) {
        return delegate.readPin(params)
    }

    fun readVas(params: ReadVasParams) {
        return delegate.readVas(params)
    }

    fun getReaderConfig(profileId: String, callback: GetConfigCallBack) {
        delegate.getReaderConfig(profileId, callback)
    }

    /**
     * Closes the reader screen if one is showing; does nothing otherwise.
     */
    fun dismissReaderUi() {
        delegate.dismissReaderUi()
    }

    @Suppress("UNUSED")
    private suspend fun requestJWT(): String? {
        return delegate.requestJWT()
    }

    /**
     * Each setter stores one value and returns this same Builder through apply, so calls can be
     * chained in any order before build(). Nothing is checked until build().
     */
    class Builder {

        private var _activity: Activity? = null

        fun activity(activity: Activity) = apply {
            this._activity = activity
        }

        private var _environment: Environment? = null
        fun environment(environment: Environment) = apply {
            this._environment = environment
        }

        private var _clientKeystore: Int? = null

        fun clientKeystore(keystore: Int) = apply {
            this._clientKeystore = keystore
        }

        private var _clientKeystorePassword: String? = null

        fun clientKeystorePassword(password: String) = apply {
            this._clientKeystorePassword = password
        }

        private var _trustKeystore: Int? = null

        fun trustKeystore(trustKeystore: Int) = apply {
            this._trustKeystore = trustKeystore
        }

        private var _trustKeystorePassword: String? = null


        fun trustKeystorePassword(trustPassword: String) = apply {
            this._trustKeystorePassword = trustPassword
        }

        /**
         * build() requires this value, while the key set just below is optional and reaches the
         * delegate as null when it is never set.
         */
        private var _googleCloudProjectNumber: Long? = null
        fun googleCloudProjectNumber(googleCloudProjectNumber: Long) = apply {
            this._googleCloudProjectNumber = googleCloudProjectNumber
        }

        private var _huaweiSafetyDetectApiKey: String? = null
        fun huaweiSafetyDetectApiKey(huaweiSafetyDetectApiKey: String) = apply {
            this._huaweiSafetyDetectApiKey = huaweiSafetyDetectApiKey
        }

        private var _country: Country? = null
        fun country(country: Country) = apply {
            this._country = country
        }

        // Default is null
        private var _readerUrl: String? = null
        private fun readerUrl(readerUrl: String) = apply {
            this._readerUrl = readerUrl
        }

        // Default is null
        private var _trustUrl: String? = null
        private fun trustUrl(trustUrl: String) = apply {
            this._trustUrl = trustUrl
        }

        /**
         * The lock is this Builder instance. Each call makes a new delegate from the values set at
         * that moment. The first required field still null throws IllegalStateException, and later
         * fields are not checked. For example, a builder with only activity and environment set
         * fails with "Required 'clientKeystore' was null." A missing country becomes Country.SA.
         */
        @Synchronized
        fun build(): ReaderCoreUI {
            // Required values are checked in this order
            return ReaderCoreUI(
                delegate = ReaderUIDelegate(
                    activity = _activity ?: throw IllegalStateException("Required 'activity' was null."),
                    environment = _environment ?: throw IllegalStateException("Required 'environment' was null."),
                    clientKeystore = _clientKeystore
                        ?: throw IllegalStateException("Required 'clientKeystore' was null."),
                    clientKeystorePassword = _clientKeystorePassword
                        ?: throw IllegalStateException("Required 'clientKeystorePassword' was null."),
                    trustKeyStore = _trustKeystore
                        ?: throw IllegalStateException("Required 'trustKeystore' was null."),
                    trustKeystorePassword = _trustKeystorePassword
                        ?: throw IllegalStateException("Required 'trustKeystorePassword' was null."),
                    googleCloudProjectNumber = _googleCloudProjectNumber ?: throw IllegalStateException("Required 'googleCloudProjectNumber' was null."),
                    country = _country ?: Country.SA,
                    readerUrl = _readerUrl,
                    trustUrl = _trustUrl,
                    huaweiSafetyDetectApiKey =_huaweiSafetyDetectApiKey
                )
            )
        }
    }

    companion object {

        /**
         * Each call returns a new wrapper with no caching. Two calls with the same delegate give
         * two distinct objects that share that delegate.
         */
        fun getInstance(delegate: ReaderUIDelegate): ReaderCoreUI {
            return ReaderCoreUI(delegate)
        }
    }
}
