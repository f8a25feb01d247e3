/*
 * Finds a stored user by UUID, makes it the active user and runs RefreshPosTokenUseCase, reporting
 * the outcome through the two Ref holders rather than through a return value.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.LoginUser
import io.weldaria.terminalsdk.data.usecases.RefreshPosTokenUseCase
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Activate user
 */
internal suspend fun TerminalSDK.activateUser(
    userUuid: String,
    userRef: Ref.ObjectRef<LoginUser?>,
    flagRef: Ref.BooleanRef,
) {
    // The first matching entry wins, and no match leaves user null.
    val user = terminalSharedPreferences.userList.firstOrNull { u -> u.user.userUUID == userUuid }?.user

    if (user != null) {
        flagRef.element = true
        terminalSharedPreferences.setActiveUserUUID(user.userUUID)
        if (LoggerEnabler.enableLogs)
            Timber.d("I found the user: ${user.name} with uuid: ${user.userUUID}")
        val rptuc = RefreshPosTokenUseCase(
            serverSwitcher,
            terminalSharedPreferences,
        )
        rptuc()
    } else {
        if (LoggerEnabler.enableLogs)
            Timber.d("I did not find the user")
    }
    // Set on both branches, so callers get null when no user matched.
    userRef.element = user
}
