/*
 * Holds one measurement record for a cloth as plain mutable fields, each with its own getter and
 * setter. Nothing is validated or converted. The int ids default to 0 and the strings to null
 * until they are set, so a freshly built instance carries no measurements.
 */
package app.model;

/**
 * One row of the Measure table: the joined measurements, the BMI choice and the six note columns.
 */
public class ClothDetail {
    private int measureId;
    private int customerId;
    private int clothId;
    /**
     * Kept as text, and the class does not restrict which values it may take.
     */
    private String bmi;
    /**
     * The measurements share one string, so code that reads it must split it the same way it was
     * joined when written.
     */
    private String measures;
    /**
     * A String rather than a number, so nothing here checks that it holds a count.
     */
    private String totalPocket;
    private String pocketNotes;
    /**
     * Free text like the note fields, with no fixed set of sleeve types enforced here.
     */
    private String sleeveType;
    private String sleeveNotes;
    private String collarNotes;
    private String otherNotes;

    public int getMeasureId() {
        return measureId;
    }

    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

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

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getMeasures() {
        return measures;
    }

    public void setMeasures(String measures) {
        this.measures = measures;
    }

    public String getTotalPocket() {
        return totalPocket;
    }

    public void setTotalPocket(String totalPocket) {
        this.totalPocket = totalPocket;
    }

    public String getPocketNotes() {
        return pocketNotes;
    }

    public void setPocketNotes(String pocketNotes) {
        this.pocketNotes = pocketNotes;
    }

    public String getSleeveType() {
        return sleeveType;
    }

    public void setSleeveType(String sleeveType) {
        this.sleeveType = sleeveType;
    }

    public String getSleeveNotes() {
        return sleeveNotes;
    }

    public void setSleeveNotes(String sleeveNotes) {
        this.sleeveNotes = sleeveNotes;
    }

    public String getCollarNotes() {
        return collarNotes;
    }

    public void setCollarNotes(String collarNotes) {
        this.collarNotes = collarNotes;
    }

    public String getOtherNotes() {
        return otherNotes;
    }

    public void setOtherNotes(String otherNotes) {
        this.otherNotes = otherNotes;
    }
}
