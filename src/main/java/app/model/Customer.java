/*
 * Holds one customer's details as plain mutable fields, each with its own getter and setter, with
 * no checks or conversion.
 */
package app.model;

/**
 * One row of the Customer table.
 */
public class Customer {
    /**
     * Stays 0 until setCustomerId is called.
     */
    private int customerId;
    private String name;
    /**
     * A String, so leading zeros and a plus sign are kept exactly as typed.
     */
    private String phone;
    private String address;
    private String gender;
    private String photo;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
