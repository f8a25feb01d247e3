package reader.outcome.state;

/** Cursor of NewlandReader's table-string decoder. */
public final class InternalReaderonApprovedOutcome1 {
    public int index;
}
