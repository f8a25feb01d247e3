package io.weldaria.terminalsdk.data.dto
