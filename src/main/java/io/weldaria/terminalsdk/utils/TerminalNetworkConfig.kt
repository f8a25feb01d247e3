package io.weldaria.terminalsdk.utils
