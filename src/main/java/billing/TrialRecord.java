package billing;

public final class TrialRecord {
    public final int commitmentPaymentsCount;
    public final int subsequentCommitmentPaymentsCount;

    public TrialRecord(final int commitmentPaymentsCount, final int subsequentCommitmentPaymentsCount) {
        this.commitmentPaymentsCount = commitmentPaymentsCount;
        this.subsequentCommitmentPaymentsCount = subsequentCommitmentPaymentsCount;
    }
}
