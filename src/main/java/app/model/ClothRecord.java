/*
 * Carries one cloth order as plain mutable fields. DeliveryClothAdapter copies its name, bill,
 * price and both dates into a row's text views.
 */
package app.model;

/**
 * One row of the Cloth table: bill number, price and dates are stored as text.
 */
public class ClothRecord {
    private int clothId;
    private int customerId;
    private String clothName;
    private String workStatus;
    private String bill;
    /**
     * Kept as text and shown as stored, so any sum over prices must parse it first.
     */
    private String price;
    private String photo;
    private String orderDate;
    /**
     * DeliveryClothAdapter parses this as dd/MM/yyyy. A value in any other form fails to parse,
     * and that row is hidden in the delivery report.
     */
    private String deliveryDate;

    public int getClothId() {
        return clothId;
    }

    public void setClothId(int clothId) {
        this.clothId = clothId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getClothName() {
        return clothName;
    }

    public void setClothName(String clothName) {
        this.clothName = clothName;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
