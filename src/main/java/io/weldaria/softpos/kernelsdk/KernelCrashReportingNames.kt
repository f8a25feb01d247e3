package io.weldaria.softpos.kernelsdk

// The decoders call the crash-reporting lambdas under their compiled (synthetic) names; these
// are the objects those names stand for.

internal typealias `KernelCrashReporting$createSentry7$1` = KernelCrashReportingCreateSentry7Lambda

internal typealias KernelCrashReportingSentry7 = KernelCrashReportingCreateSentry7Lambda

internal typealias `KernelCrashReporting$createSentry8$1` = KernelCrashReportingCreateSentry8Action

internal typealias KernelCrashReportingCreateSentry8Sentry = KernelCrashReportingCreateSentry8Action
