/*
 * Immutable record of an installment plan's two payment counts, stored as given with no range
 * checks.
 */
package billing;

public final class InstallmentPlanRecord {
    public final int commitmentPaymentsCount;
    public final int subsequentCommitmentPaymentsCount;

    public InstallmentPlanRecord(final int commitmentPaymentsCount, final int subsequentCommitmentPaymentsCount) {
        this.commitmentPaymentsCount = commitmentPaymentsCount;
        this.subsequentCommitmentPaymentsCount = subsequentCommitmentPaymentsCount;
    }
}
