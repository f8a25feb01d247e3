/*
 * Wraps content in MaterialTheme using the Typography from Type.kt. The color scheme is chosen in
 * order: device-derived dynamic colors when dynamicColor is true on API S or later, otherwise the
 * fixed dark or light scheme selected by darkTheme.
 */
package com.obvoria.kwicknfc.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun KwickNFCTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme: ColorScheme = when {
        // Example: on API 30 with dynamicColor true, this check fails and the choice falls through
        // to darkTheme, giving DarkColorScheme or LightColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The dynamic schemes need a Context, which is read from composition here and only on
            // this branch.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        // darkTheme defaults to the system setting, so callers can override it to force a scheme.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Typography here is the val from Type.kt, not the material3 class.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
