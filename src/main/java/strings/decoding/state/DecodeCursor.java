package strings.decoding.state;

/** Loop cursor of KernelCrashReportingCreateSentry7Sentry's string decoder. */
public class DecodeCursor {
    public int position;
}
