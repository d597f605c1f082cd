/*
 * Holds one payment entry as plain mutable fields. customerId and clothId hold the same kind of
 * ids as Customer and ClothRecord.
 */
package app.model;

/**
 * One row of the Payment table; amounts and the date are stored as text.
 */
public class Payment {
    private int customerId;
    private int clothId;
    /**
     * pendingPrice and addAmount are text. Callers must parse them before adding or subtracting,
     * and nothing here checks that they are numbers.
     */
    private String pendingPrice;
    private String addAmount;
    /**
     * amountStatus and paymentStatus are separate strings. The class neither links them nor limits
     * their values.
     */
    private String amountStatus;
    private String paymentStatus;
    /**
     * No format is enforced here, unlike the dd/MM/yyyy parsing that DeliveryClothAdapter applies
     * to cloth dates.
     */
    private String paymentDate;
    private String paymentNote;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getClothId() {
        return clothId;
    }

    public void setClothId(int clothId) {
        this.clothId = clothId;
    }

    public String getPendingPrice() {
        return pendingPrice;
    }

    public void setPendingPrice(String pendingPrice) {
        this.pendingPrice = pendingPrice;
    }

    public String getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(String addAmount) {
        this.addAmount = addAmount;
    }

    public String getAmountStatus() {
        return amountStatus;
    }

    public void setAmountStatus(String amountStatus) {
        this.amountStatus = amountStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentNote() {
        return paymentNote;
    }

    public void setPaymentNote(String paymentNote) {
        this.paymentNote = paymentNote;
    }
}
