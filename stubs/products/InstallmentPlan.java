// Stand-in for the Play Billing library's installment plan details: the commitment payment counts.
package products;

public final class InstallmentPlan {
    public final int commitmentPaymentsCount;
    public final int subsequentCommitmentPaymentsCount;

    public InstallmentPlan(final int commitmentPaymentsCount, final int subsequentCommitmentPaymentsCount) {
        this.commitmentPaymentsCount = commitmentPaymentsCount;
        this.subsequentCommitmentPaymentsCount = subsequentCommitmentPaymentsCount;
    }
}
