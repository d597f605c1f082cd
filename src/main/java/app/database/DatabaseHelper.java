/*
 * Stores a tailoring shop's customers, their cloth orders, payments and measurements in one SQLite
 * database with four tables, and maps rows to and from the model objects. Cloth, Payment and
 * Measure rows point at a customer through cid, and Payment and Measure rows point at a cloth
 * through clid, so every delete method removes child rows before their parents. The helper is
 * shared through a lazily created static instance. Many methods open the database through
 * SQLiteOpenHelper and close it when done, and the next call reopens it. Prices and amounts are
 * TEXT columns that the SQL sums and subtracts by numeric conversion, and onUpgrade adds absent
 * columns to databases made by older schema versions.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import app.common.AppUtils;
import app.model.ClothDetail;
import app.model.Payment;
import app.model.ClothRecord;
import app.model.Customer;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Tag for the debug lines written through AppUtils.logDebug in onCreate and onUpgrade;
     * insertCloth logs under its own tag instead.
     */
    private final String logTag = "TailorMaster_SQLHelper";
    /**
     * Set on the first call to getInstance and returned unchanged afterwards, so Context arguments
     * given to later calls are ignored.
     */
    private static DatabaseHelper instance;

    /**
     * Opens the database named TailorMaster with the default cursor factory (null) at schema
     * version 8. When the stored version is lower, SQLiteOpenHelper calls onUpgrade with that old
     * version; a database that does not exist yet gets onCreate instead.
     */
    public DatabaseHelper(Context context) {
        super(context, "TailorMaster", null, 8); //Database Name
    }

    /**
     * Creates the shared helper on the first call; every later call returns that same object,
     * whatever Context it passes.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            return instance;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Customer is created first because Cloth, Payment and Measure declare foreign keys on it.
        // Photo is part of the fresh schema, the same column that onUpgrade adds in case 7.
        String sqlCustomer = "CREATE TABLE Customer(cid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, address TEXT, Photo TEXT, gender TEXT)";
        db.execSQL(sqlCustomer);
        AppUtils.logDebug(logTag, "sqlCustomer---> " + sqlCustomer);

        // A fresh Cloth table already has cBill, cPrice, cPhoto, orderDate and DeliveryDate;
        // onUpgrade adds these five columns to Cloth tables from older versions. Prices and dates
        // are all TEXT.
        String sqlCloth = "CREATE TABLE Cloth(clid INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, clothName TEXT, workStatus TEXT, cBill TEXT, cPrice TEXT, cPhoto TEXT, orderDate TEXT, DeliveryDate TEXT, FOREIGN KEY (cid) REFERENCES Customer(cid));";
        db.execSQL(sqlCloth);
        AppUtils.logDebug(logTag, "sqlCloth---> " + sqlCloth);

        // Payment links to both a customer and a cloth; addamount holds each paid amount as TEXT,
        // which getTotalPaidByCustomer and getPendingPrice sum.
        String sqlPayment = "CREATE TABLE Payment(pid INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, clid INTEGER, cpendingprice TEXT, addamount TEXT, amountstatus TEXT, paymentstatus TEXT, paymentdate TEXT, paymentnote TEXT, FOREIGN KEY (clid) REFERENCES Cloth(clid), FOREIGN KEY (cid) REFERENCES Customer(cid))";
        db.execSQL(sqlPayment);
        AppUtils.logDebug(logTag, "sqlPayment---> " + sqlPayment);

        // Measure rows are looked up and updated by clid; bmi and measures are filled by
        // insertClothWithMeasure, or later by updateBmi and updateMeasures.
        String sqlMeasure = "CREATE TABLE Measure(mid INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, clid INTEGER, bmi TEXT, measures TEXT, totalPocket TEXT, pocketNotes TEXT, sleeveType TEXT, sleeveNotes TEXT, collarNotes TEXT, otherNotes TEXT, FOREIGN KEY (clid) REFERENCES Cloth(clid), FOREIGN KEY (cid) REFERENCES Customer(cid))";
        db.execSQL(sqlMeasure);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is only logged; the switch picks its starting case from oldVersion alone.
        AppUtils.logDebug(logTag, "Old Version : " + oldVersion + " & New Version : " + newVersion);
        // Each case falls through to the next, so case 7 adds the Customer Photo column and
        // removes orphan measures for every older version too.
        switch (oldVersion) {
            // Trace for oldVersion 2: case 2 adds cBill, and the later cBill checks then find it
            // and only log; case 4 adds cPhoto, case 5 adds orderDate and DeliveryDate, case 6
            // adds cPrice, and case 7 adds Customer Photo and removes orphan measures before
            // returning.
            case 2:
                // The check makes the ALTER run only when the column is absent, because adding an
                // existing column would throw.
                if (isClothColumnMissing(db, "cBill")) {
                    AppUtils.logDebug(logTag, "Adding Column");
                    db.execSQL(buildAddClothColumnSql("cBill", "0"));
                    AppUtils.logDebug(logTag, "Adding Column Success");
                }
            // Entered directly when oldVersion is 3, or by fall-through from case 2, in which case
            // cBill already exists and nothing is added.
            case 3:
                if (isClothColumnMissing(db, "cBill")) {
                    AppUtils.logDebug(logTag, "Cloth Bill Adding");
                    db.execSQL(buildAddClothColumnSql("cBill", "0"));
                    AppUtils.logDebug(logTag, "Adding Column Success");
                }
            // From here the checks also cover cPhoto, whose default is a single space, written as
            // ' ' in the ALTER statement.
            case 4:
                if (isClothColumnMissing(db, "cBill")) {
                    AppUtils.logDebug(logTag, "Cloth Bill Adding");
                    db.execSQL(buildAddClothColumnSql("cBill", "0"));
                    AppUtils.logDebug(logTag, "Adding Column Success");
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "cPhoto")) {
                    AppUtils.logDebug(logTag, "Cloth Photo Adding");
                    db.execSQL(buildAddClothColumnSql("cPhoto", " "));
                }
            // A database starting at version 5 also gets orderDate and DeliveryDate, each with the
            // default text 00/00/0000.
            case 5:
                if (isClothColumnMissing(db, "cBill")) {
                    AppUtils.logDebug(logTag, "Cloth Bill Adding");
                    db.execSQL(buildAddClothColumnSql("cBill", "0"));
                    AppUtils.logDebug(logTag, "Adding Column Success");
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "cPhoto")) {
                    AppUtils.logDebug(logTag, "Cloth Photo Adding");
                    db.execSQL(buildAddClothColumnSql("cPhoto", " "));
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "orderDate")) {
                    AppUtils.logDebug(logTag, "Cloth Order Date Adding");
                    db.execSQL(buildAddClothColumnSql("orderDate", "00/00/0000"));
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "DeliveryDate")) {
                    AppUtils.logDebug(logTag, "Cloth Delivery Date Adding");
                    db.execSQL(buildAddClothColumnSql("DeliveryDate", "00/00/0000"));
                }
            // cPrice joins the list here with default 0. The earlier checks repeat, so a database
            // starting at version 6 ends with the same Cloth columns as one that fell through from
            // an earlier case.
            case 6:
                if (isClothColumnMissing(db, "cBill")) {
                    AppUtils.logDebug(logTag, "Cloth Bill Adding");
                    db.execSQL(buildAddClothColumnSql("cBill", "0"));
                    AppUtils.logDebug(logTag, "Adding Column Success");
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "cPhoto")) {
                    AppUtils.logDebug(logTag, "Cloth Photo Adding");
                    db.execSQL(buildAddClothColumnSql("cPhoto", " "));
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "orderDate")) {
                    AppUtils.logDebug(logTag, "Cloth Order Date Adding");
                    db.execSQL(buildAddClothColumnSql("orderDate", "00/00/0000"));
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "DeliveryDate")) {
                    AppUtils.logDebug(logTag, "Cloth Delivery Date Adding");
                    db.execSQL(buildAddClothColumnSql("DeliveryDate", "00/00/0000"));
                } else {
                    AppUtils.logDebug(logTag, "Column Exist");
                }
                if (isClothColumnMissing(db, "cPrice")) {
                    AppUtils.logDebug(logTag, "Cloth Price Adding");
                    db.execSQL(buildAddClothColumnSql("cPrice", "0"));
                }
            // Every path through the switch except default reaches this case. It rechecks all five
            // Cloth columns, then the Customer Photo column, then cleans Measure.
            case 7:
                if (isClothColumnMissing(db, "cBill")) {
                    AppUtils.logDebug(logTag, "Cloth Bill Adding");
                    db.execSQL(buildAddClothColumnSql("cBill", "0"));
                } else {
                    AppUtils.logDebug(logTag, "Cloth Bill Column Exist");
                }
                if (isClothColumnMissing(db, "cPhoto")) {
                    AppUtils.logDebug(logTag, "Cloth Photo Adding");
                    db.execSQL(buildAddClothColumnSql("cPhoto", " "));
                } else {
                    AppUtils.logDebug(logTag, "Cloth Photo Column Exist");
                }
                if (isClothColumnMissing(db, "orderDate")) {
                    AppUtils.logDebug(logTag, "Cloth Order Date Adding");
                    db.execSQL(buildAddClothColumnSql("orderDate", "00/00/0000"));
                } else {
                    AppUtils.logDebug(logTag, "Cloth Order Date Column Exist");
                }
                if (isClothColumnMissing(db, "DeliveryDate")) {
                    AppUtils.logDebug(logTag, "Cloth Delivery Date Adding");
                    db.execSQL(buildAddClothColumnSql("DeliveryDate", "00/00/0000"));
                } else {
                    AppUtils.logDebug(logTag, "Cloth Delivery Date Column Exist");
                }
                if (isClothColumnMissing(db, "cPrice")) {
                    AppUtils.logDebug(logTag, "Cloth Price Adding");
                    db.execSQL(buildAddClothColumnSql("cPrice", "0"));
                } else {
                    AppUtils.logDebug(logTag, "Cloth Price Column Exist");
                }
                // isCustomerPhotoMissing reads the Customer column list the same way
                // isClothColumnMissing reads Cloth's; a missing Photo column is added with a
                // single-space default.
                if (isCustomerPhotoMissing(db)) {
                    AppUtils.logDebug(logTag, "CusPhoto Adding");
                    db.execSQL(buildAddCustomerColumnSql("Photo", " "));
                } else {
                    AppUtils.logDebug(logTag, "CusPhoto Column Exist");
                }

                // Remove measures whose cloth no longer exists
                Cursor cursor = db.rawQuery("select * from Measure where clid NOT IN (select clid from Cloth)", null);
                int mid;
                // Each orphan is deleted on its own by its mid. Measure rows whose clid is NULL
                // are never selected, because NULL NOT IN (...) is not true in SQL, so those rows
                // remain.
                while (cursor.moveToNext()) {
                    mid = cursor.getInt(cursor.getColumnIndex("mid"));
                    String s = "mid=" + mid;
                    db.delete("Measure", s, null);
                }
                cursor.close();
                // Returning here keeps control from falling into default, which would drop every
                // table that was just patched.
                return;
            // Reached for any oldVersion without a case, such as 1.
            default:
                // Any other older version: its tables are dropped and made anew.
                db.execSQL("DROP TABLE IF EXISTS Measure");
                // Tables are dropped child first, Measure and Payment before Cloth and Cloth
                // before Customer, which is the reverse of the order onCreate makes them; IF
                // EXISTS lets this run on databases that never had some of them.
                db.execSQL("DROP TABLE IF EXISTS Payment");
                db.execSQL("DROP TABLE IF EXISTS Cloth");
                db.execSQL("DROP TABLE IF EXISTS Customer");
                // Rebuilds all four tables with the current schema; all rows from the old database
                // are lost on this path.
                onCreate(db);
                return;
        }
    }

    //Insert
    public long insertCloth(ClothRecord clothRecord) {
        // Returns the new Cloth row id, or -1 when both the first insert and the retry fail.
        long check;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", clothRecord.getCustomerId());
        contentValues.put("clothName", clothRecord.getClothName());
        contentValues.put("workStatus", clothRecord.getWorkStatus());
        contentValues.put("cBill", clothRecord.getBill());
        contentValues.put("cPrice", clothRecord.getPrice());
        contentValues.put("cPhoto", clothRecord.getPhoto());
        contentValues.put("orderDate", clothRecord.getOrderDate());
        contentValues.put("DeliveryDate", clothRecord.getDeliveryDate());
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and the
        // recovery branch below tests for that value.
        check = db.insert("Cloth", null, contentValues);

        // On failure, add any missing columns, clean orphan measures and retry
        if (check == -1) {
            // These five checks match case 7 of onUpgrade, so a Cloth table lacking any of these
            // columns is patched here on first use, with the same defaults.
            if (isClothColumnMissing(db, "cBill")) {
                AppUtils.logDebug("TailorMaster", "Cloth Bill Adding");
                db.execSQL(buildAddClothColumnSql("cBill", "0"));
            } else {
                AppUtils.logDebug("TailorMaster", "Cloth Bill Column Exist");
            }
            if (isClothColumnMissing(db, "cPhoto")) {
                AppUtils.logDebug("TailorMaster", "Cloth Photo Adding");
                db.execSQL(buildAddClothColumnSql("cPhoto", " "));
            } else {
                AppUtils.logDebug("TailorMaster", "Cloth Photo Column Exist");
            }
            if (isClothColumnMissing(db, "orderDate")) {
                AppUtils.logDebug("TailorMaster", "Cloth Order Date Adding");
                db.execSQL(buildAddClothColumnSql("orderDate", "00/00/0000"));
            } else {
                AppUtils.logDebug("TailorMaster", "Cloth Order Date Column Exist");
            }
            if (isClothColumnMissing(db, "DeliveryDate")) {
                AppUtils.logDebug("TailorMaster", "Cloth Delivery Date Adding");
                db.execSQL(buildAddClothColumnSql("DeliveryDate", "00/00/0000"));
            } else {
                AppUtils.logDebug("TailorMaster", "Cloth Delivery Date Column Exist");
            }
            if (isClothColumnMissing(db, "cPrice")) {
                AppUtils.logDebug("TailorMaster", "Cloth Price Adding");
                db.execSQL(buildAddClothColumnSql("cPrice", "0"));
            } else {
                AppUtils.logDebug("TailorMaster", "Cloth Price Column Exist");
            }

            // Orphan measures are those whose clid matches no Cloth row; each is deleted by mid
            // before the retry.
            Cursor cursor = db.rawQuery("select * from Measure where clid NOT IN (select clid from Cloth)", null);
            int mid;
            while (cursor.moveToNext()) {
                mid = cursor.getInt(cursor.getColumnIndex("mid"));
                String s = "mid=" + mid;
                db.delete("Measure", s, null);
            }
            cursor.close();
            // One retry with the same ContentValues; its result, a row id or -1 again, is what the
            // method returns.
            check = db.insert("Cloth", null, contentValues);
        }

        return check;
    }

    /**
     * Returns the new cid, or -1 when the insert fails. AUTOINCREMENT keeps a deleted customer's
     * cid from being handed out again.
     */
    public long insertCustomer(Customer customer) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", customer.getName());
        contentValues.put("phone", customer.getPhone());
        contentValues.put("address", customer.getAddress());
        contentValues.put("gender", customer.getGender());
        contentValues.put("Photo", customer.getPhoto());
        long check = writableDatabase.insert("Customer", null, contentValues);
        writableDatabase.close();
        return check;
    }

    /**
     * Returns the new pid or -1. No balance is computed here; getPendingPrice and getDueAmount
     * derive balances from the stored addamount values.
     */
    public long insertPayment(Payment payment) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", payment.getCustomerId());
        contentValues.put("clid", payment.getClothId());
        contentValues.put("cpendingprice", payment.getPendingPrice());
        contentValues.put("addamount", payment.getAddAmount());
        contentValues.put("amountstatus", payment.getAmountStatus());
        contentValues.put("paymentstatus", payment.getPaymentStatus());
        contentValues.put("paymentdate", payment.getPaymentDate());
        contentValues.put("paymentnote", payment.getPaymentNote());
        long check = writableDatabase.insert("Payment", null, contentValues);
        Log.d("insertPayment", "Count Id " + check);
        writableDatabase.close();
        return check;
    }

    /**
     * Writes only the link ids and the pocket, sleeve, collar and other notes; bmi and measures
     * stay NULL until updateBmi or updateMeasures sets them by clid. The new row id is not
     * returned.
     */
    public void insertMeasure(ClothDetail clothDetail) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", clothDetail.getCustomerId());
        contentValues.put("clid", clothDetail.getClothId());

        contentValues.put("totalPocket", clothDetail.getTotalPocket());
        contentValues.put("pocketNotes", clothDetail.getPocketNotes());
        contentValues.put("sleeveType", clothDetail.getSleeveType());
        contentValues.put("sleeveNotes", clothDetail.getSleeveNotes());
        contentValues.put("collarNotes", clothDetail.getCollarNotes());
        contentValues.put("otherNotes", clothDetail.getOtherNotes());

        writableDatabase.insert("Measure", null, contentValues);
        writableDatabase.close();
    }

    //Check
    public boolean existsRecord(String table, String field, String value) {
        // Returns true when at least one row of table has field equal to value, for example
        // existsRecord("Customer", "cid", "3"). The table and column names go into the SQL text,
        // while value is bound as a parameter.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + field + "=?", new String[]{ value });
        boolean result = (cursor.getCount() > 0);
        cursor.close();
        return result;
    }

    public boolean hasNoMeasure(int clothId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // COUNT always yields exactly one row even when nothing matches, which is why the cursor
        // is read right after moveToNext. The result is true when the count is 0, as for a cloth
        // saved through insertCloth with no later insertMeasure.
        @SuppressLint("Recycle") Cursor cursor = readableDatabase.rawQuery("SELECT COUNT(clid) AS ttlCID from Measure where clid=" + clothId, null);
        cursor.moveToNext();
        int ttl = cursor.getInt(cursor.getColumnIndex("ttlCID"));

        cursor.close();
        return (ttl == 0);
    }

    //Delete
    public void deleteAll() {
        // Empties all four tables but keeps their definitions. AUTOINCREMENT counters are not
        // reset by DELETE, so new ids continue past the old highest ones.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete("Payment", null, null);
        writableDatabase.delete("Measure", null, null);
        writableDatabase.delete("Cloth", null, null);
        writableDatabase.delete("Customer", null, null);
        writableDatabase.close();
    }

    /**
     * Removes the cloth's payments and measure rows before the Cloth row itself, so none are left
     * pointing at a missing clid; the customer row is untouched.
     */
    public void deleteClothByClothId(int clid) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete("Payment", "clid=" + clid, null);
        writableDatabase.delete("Measure", "clid=" + clid, null);
        writableDatabase.delete("Cloth", "clid=" + clid, null);
    }

    /**
     * Deletes every Payment, Measure and Cloth row with this cid, then the Customer row. Payment
     * and Measure are matched by their own cid column, not through Cloth.
     */
    public void deleteCustomer(int customerId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete("Payment", "cid=" + customerId, null);
        writableDatabase.delete("Measure", "cid=" + customerId, null);
        writableDatabase.delete("Cloth", "cid=" + customerId, null);
        writableDatabase.delete("Customer", "cid=" + customerId, null);
        writableDatabase.close();
    }

    // Update
    public void updateBmi(ClothDetail clothDetail) {
        // Sets bmi on every Measure row with the detail's clid; the detail's measure id plays no
        // part in picking the row. A cloth with no Measure row is left unchanged.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bmi", clothDetail.getBmi());
        writableDatabase.update("Measure", contentValues, "clid=" + clothDetail.getClothId(), null);
        writableDatabase.close();
    }

    /**
     * Overwrites every editable Cloth column for the record's clid, leaving cid as stored.
     */
    public void updateCloth(ClothRecord clothRecord) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cBill", clothRecord.getBill());
        contentValues.put("cPrice", clothRecord.getPrice());
        contentValues.put("clothName", clothRecord.getClothName());
        contentValues.put("workStatus", clothRecord.getWorkStatus());
        contentValues.put("cPhoto", clothRecord.getPhoto());
        contentValues.put("orderDate", clothRecord.getOrderDate());
        contentValues.put("DeliveryDate", clothRecord.getDeliveryDate());
        writableDatabase.update("Cloth", contentValues, "clid=" + clothRecord.getClothId(), null);
    }

    /**
     * Writes every Customer column except cid, matched by getCustomerId; an id with no row changes
     * nothing.
     */
    public void updateCustomer(Customer customer) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", customer.getName());
        contentValues.put("phone", customer.getPhone());
        contentValues.put("gender", customer.getGender());
        contentValues.put("address", customer.getAddress());
        contentValues.put("Photo", customer.getPhoto());
        writableDatabase.update("Customer", contentValues, "cid=" + customer.getCustomerId(), null);
        writableDatabase.close();
    }

    /**
     * Replaces only the measures text of the cloth's Measure rows; bmi and the notes keep their
     * values.
     */
    public void updateMeasures(ClothDetail clothDetail) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("measures", clothDetail.getMeasures());
        writableDatabase.update("Measure", contentValues, "clid=" + clothDetail.getClothId(), null);
        writableDatabase.close();
    }

    /**
     * Updates the note columns that insertMeasure writes, keyed by clid as in updateBmi.
     */
    public void updateMeasureNotes(ClothDetail clothDetail) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("totalPocket", clothDetail.getTotalPocket());
        contentValues.put("pocketNotes", clothDetail.getPocketNotes());
        contentValues.put("sleeveType", clothDetail.getSleeveType());
        contentValues.put("sleeveNotes", clothDetail.getSleeveNotes());
        contentValues.put("collarNotes", clothDetail.getCollarNotes());
        contentValues.put("otherNotes", clothDetail.getOtherNotes());
        writableDatabase.update("Measure", contentValues, "clid=" + clothDetail.getClothId(), null);
        writableDatabase.close();
    }

    // Get
    public ArrayList<ClothRecord> getClothsByCustomerId(int cid) {
        // Builds one ClothRecord per Cloth row of the customer. With no ORDER BY, the order is
        // whatever SQLite returns, and an unknown cid gives an empty list.
        ArrayList<ClothRecord> all = new ArrayList<>();
        SQLiteDatabase writableDatabase = getReadableDatabase();
        Cursor cursor = writableDatabase.rawQuery("SELECT * FROM Cloth WHERE cid=" + cid, null);
        ClothRecord clothRecord;
        while (cursor.moveToNext()) {
            clothRecord = new ClothRecord();
            // Columns are found by name, so reads do not depend on column position; ALTER TABLE
            // ADD COLUMN puts upgraded columns at the end of the table.
            clothRecord.setClothId(cursor.getInt(cursor.getColumnIndex("clid")));
            clothRecord.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
            clothRecord.setBill(cursor.getString(cursor.getColumnIndex("cBill")));
            clothRecord.setPrice(cursor.getString(cursor.getColumnIndex("cPrice")));
            clothRecord.setPhoto(cursor.getString(cursor.getColumnIndex("cPhoto")));
            clothRecord.setClothName(cursor.getString(cursor.getColumnIndex("clothName")));
            clothRecord.setWorkStatus(cursor.getString(cursor.getColumnIndex("workStatus")));
            clothRecord.setOrderDate(cursor.getString(cursor.getColumnIndex("orderDate")));
            clothRecord.setDeliveryDate(cursor.getString(cursor.getColumnIndex("DeliveryDate")));
            all.add(clothRecord);
        }
        cursor.close();
        writableDatabase.close();
        return all;
    }

    /**
     * Precondition: a Customer row with this cid exists, since the columns are read right after
     * moveToNext without testing its result.
     */
    public Customer getCustomer(int customerId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM Customer WHERE cid=" + customerId, null);
        cursor.moveToNext();
        Customer customer = new Customer();
        customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
        customer.setName(cursor.getString(cursor.getColumnIndex("name")));
        customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        customer.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        customer.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        customer.setPhoto(cursor.getString(cursor.getColumnIndex("Photo")));
        cursor.close();
        readableDatabase.close();
        return customer;
    }

    /**
     * Same precondition as getCustomer for the clid; fields are mapped as in
     * getClothsByCustomerId.
     */
    public ClothRecord getCloth(int clid) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM Cloth WHERE clid=" + clid, null);
        cursor.moveToNext();

        ClothRecord clothRecord = new ClothRecord();
        clothRecord.setClothId(cursor.getInt(cursor.getColumnIndex("clid")));
        clothRecord.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
        clothRecord.setBill(cursor.getString(cursor.getColumnIndex("cBill")));
        clothRecord.setPrice(cursor.getString(cursor.getColumnIndex("cPrice")));
        clothRecord.setPhoto(cursor.getString(cursor.getColumnIndex("cPhoto")));
        clothRecord.setClothName(cursor.getString(cursor.getColumnIndex("clothName")));
        clothRecord.setWorkStatus(cursor.getString(cursor.getColumnIndex("workStatus")));
        clothRecord.setOrderDate(cursor.getString(cursor.getColumnIndex("orderDate")));
        clothRecord.setDeliveryDate(cursor.getString(cursor.getColumnIndex("DeliveryDate")));

        cursor.close();
        readableDatabase.close();
        return clothRecord;
    }

    /**
     * Sorted by name with SQLite's default BINARY collation, so names starting with an uppercase
     * letter come before lowercase ones.
     */
    public ArrayList<Customer> getAllCustomers() {
        ArrayList<Customer> all = new ArrayList<>();
        SQLiteDatabase writableDatabase = getReadableDatabase();
        Cursor cursor = writableDatabase.rawQuery("SELECT * FROM Customer ORDER BY name", null);
        Customer customer;
        while (cursor.moveToNext()) {
            customer = new Customer();
            customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
            customer.setName(cursor.getString(cursor.getColumnIndex("name")));
            customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            customer.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            customer.setGender(cursor.getString(cursor.getColumnIndex("gender")));
            customer.setPhoto(cursor.getString(cursor.getColumnIndex("Photo")));

            all.add(customer);
        }
        cursor.close();
        writableDatabase.close();
        return all;
    }

    /**
     * Maps the first Measure row returned for the cloth, so one must exist; hasNoMeasure can check
     * beforehand. Any other rows with the same clid are ignored.
     */
    public ClothDetail getMeasureByClothId(int clothId) {
        SQLiteDatabase writableDatabase = getReadableDatabase();
        Cursor cursor = writableDatabase.rawQuery("select * from Measure where clid=" + clothId, null);
        cursor.moveToNext();

        ClothDetail clothDetail = new ClothDetail();
        clothDetail.setMeasureId(cursor.getInt(cursor.getColumnIndex("mid")));
        clothDetail.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
        clothDetail.setClothId(cursor.getInt(cursor.getColumnIndex("clid")));
        clothDetail.setBmi(cursor.getString(cursor.getColumnIndex("bmi")));
        clothDetail.setMeasures(cursor.getString(cursor.getColumnIndex("measures")));

        clothDetail.setTotalPocket(cursor.getString(cursor.getColumnIndex("totalPocket")));
        clothDetail.setPocketNotes(cursor.getString(cursor.getColumnIndex("pocketNotes")));
        clothDetail.setSleeveType(cursor.getString(cursor.getColumnIndex("sleeveType")));
        clothDetail.setSleeveNotes(cursor.getString(cursor.getColumnIndex("sleeveNotes")));
        clothDetail.setCollarNotes(cursor.getString(cursor.getColumnIndex("collarNotes")));
        clothDetail.setOtherNotes(cursor.getString(cursor.getColumnIndex("otherNotes")));

        cursor.close();
        writableDatabase.close();
        return clothDetail;
    }

    /**
     * SUM converts each addamount text to a number: payments '200' and '150.5' give 350.5. The
     * aggregate yields one row even with no payments, and SUM is then NULL.
     */
    public double getTotalPaidByCustomer(int cid) {
        double ttlPrice = 0;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        @SuppressLint("Recycle") Cursor cursor = readableDatabase.rawQuery("SELECT SUM(addamount) AS TotalPaidPrice FROM Payment WHERE cid=" + cid, null);
        if (cursor.moveToFirst()) {
            ttlPrice = cursor.getDouble(cursor.getColumnIndex("TotalPaidPrice"));
        }
        cursor.close();
        return ttlPrice;
    }

    /**
     * Collects the customer's payments across all cloths. pid is not read, so the Payment objects
     * carry no id of their own.
     */
    public ArrayList<Payment> getPaymentsByCustomer(int cid) {
        ArrayList<Payment> all = new ArrayList<>();
        SQLiteDatabase writableDatabase = getReadableDatabase();
        Cursor cursor = writableDatabase.rawQuery("SELECT * FROM Payment WHERE cid=" + cid, null);
        Payment payment;
        while (cursor.moveToNext()) {
            payment = new Payment();
            payment.setClothId(cursor.getInt(cursor.getColumnIndex("clid")));
            payment.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
            payment.setPendingPrice(cursor.getString(cursor.getColumnIndex("cpendingprice")));
            payment.setAddAmount(cursor.getString(cursor.getColumnIndex("addamount")));
            payment.setAmountStatus(cursor.getString(cursor.getColumnIndex("amountstatus")));
            payment.setPaymentStatus(cursor.getString(cursor.getColumnIndex("paymentstatus")));
            payment.setPaymentDate(cursor.getString(cursor.getColumnIndex("paymentdate")));
            payment.setPaymentNote(cursor.getString(cursor.getColumnIndex("paymentnote")));

            all.add(payment);
        }
        cursor.close();
        writableDatabase.close();
        return all;
    }

    /**
     * Same mapping as getPaymentsByCustomer, filtered by cloth, with clid bound as a string
     * parameter.
     */
    public ArrayList<Payment> getPaymentList(int clid) {
        ArrayList<Payment> all = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM Payment WHERE clid=?", new String[]{String.valueOf(clid)});
        Payment payment;
        while (cursor.moveToNext()) {
            payment = new Payment();
            payment.setClothId(cursor.getInt(cursor.getColumnIndex("clid")));
            payment.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
            payment.setPendingPrice(cursor.getString(cursor.getColumnIndex("cpendingprice")));
            payment.setAddAmount(cursor.getString(cursor.getColumnIndex("addamount")));
            payment.setAmountStatus(cursor.getString(cursor.getColumnIndex("amountstatus")));
            payment.setPaymentStatus(cursor.getString(cursor.getColumnIndex("paymentstatus")));
            payment.setPaymentDate(cursor.getString(cursor.getColumnIndex("paymentdate")));
            payment.setPaymentNote(cursor.getString(cursor.getColumnIndex("paymentnote")));
            all.add(payment);
        }
        cursor.close();
        readableDatabase.close();
        return all;
    }

    /**
     * The cloth's price less what has been paid on that cloth, as getDueAmount does per customer.
     */
    public double getPendingPrice(int clid) {
        // Worked case: cPrice '500' with payments 200 and 150 gives 500 - 350 = 150.
        double pending = 0;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // IFNULL turns the NULL sum of a cloth with no payments into 0, so the result is the full
        // price; the same clid is bound to both placeholders.
        Cursor cursor = readableDatabase.rawQuery("SELECT cPrice - (SELECT IFNULL(SUM(addamount), 0) FROM Payment WHERE clid=?) AS PendingPrice FROM Cloth WHERE clid=?", new String[]{String.valueOf(clid), String.valueOf(clid)});
        // With no Cloth row for this clid there is no result row, and 0 is returned.
        if (cursor.moveToFirst()) {
            pending = cursor.getDouble(cursor.getColumnIndex("PendingPrice"));
        }
        cursor.close();
        return pending;
    }

    /**
     * If the customer's cloth prices sum to 1200 and their payments to 700, this returns 500;
     * overpayment gives a negative value. Each part runs its own query.
     */
    public double getDueAmount(int cid) {
        return getTotalClothPrice(cid) - getTotalPaidByCustomer(cid);
    }

    /**
     * Sums the TEXT cPrice of the customer's cloths by numeric conversion, as
     * getTotalPaidByCustomer does for payments.
     */
    public double getTotalClothPrice(int cid) {
        double ttlPrice = 0;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        @SuppressLint("Recycle") Cursor cursor = readableDatabase.rawQuery("SELECT SUM(cPrice) AS TotalClothPrice FROM Cloth WHERE cid=" + cid, null);
        if (cursor.moveToFirst()) {
            ttlPrice = cursor.getDouble(cursor.getColumnIndex("TotalClothPrice"));
        }
        cursor.close();
        return ttlPrice;
    }

    /**
     * Insert Data Together
     */
    public void insertClothWithMeasure(ClothRecord clothRecord, ClothDetail clothDetail) {
        // Writes a Cloth row and then its Measure row, linked by the new row id. Unlike
        // insertMeasure, it also stores measures and bmi, and the Measure cid comes from
        // clothRecord, so both rows name the same customer.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", clothRecord.getCustomerId());
        contentValues.put("clothName", clothRecord.getClothName());
        contentValues.put("workStatus", clothRecord.getWorkStatus());
        contentValues.put("cBill", clothRecord.getBill());
        contentValues.put("cPrice", clothRecord.getPrice());
        contentValues.put("cPhoto", clothRecord.getPhoto());
        contentValues.put("orderDate", clothRecord.getOrderDate());
        contentValues.put("DeliveryDate", clothRecord.getDeliveryDate());
        // The long row id is narrowed to int to match the clid type used elsewhere. A failed
        // insert gives -1 here, and then no Measure row is written.
        int clid = (int) writableDatabase.insert("Cloth", null, contentValues);
        if (clid == -1) {
            writableDatabase.close();
            return;
        }

        ContentValues measureValues = new ContentValues();
        measureValues.put("cid", clothRecord.getCustomerId());
        // The id just returned by the Cloth insert, so the Measure row points at this cloth and
        // not at any clid held by clothDetail.
        measureValues.put("clid", clid);
        measureValues.put("totalPocket", clothDetail.getTotalPocket());
        measureValues.put("pocketNotes", clothDetail.getPocketNotes());
        measureValues.put("sleeveType", clothDetail.getSleeveType());
        measureValues.put("sleeveNotes", clothDetail.getSleeveNotes());
        measureValues.put("collarNotes", clothDetail.getCollarNotes());
        measureValues.put("otherNotes", clothDetail.getOtherNotes());
        measureValues.put("measures", clothDetail.getMeasures());
        measureValues.put("bmi", clothDetail.getBmi());
        writableDatabase.insert("Measure", null, measureValues);
        writableDatabase.close();
    }

    /**
     * Builds ALTER TABLE statements that add a TEXT column with a default value
     * to the Customer or Cloth table.
     */
    private String buildAddCustomerColumnSql(String columnName, String defVal) {
        // Example: ("Photo", " ") gives ALTER TABLE Customer ADD COLUMN Photo TEXT DEFAULT ' ';.
        // Existing rows read the default value in the new column.
        return "ALTER TABLE Customer ADD COLUMN " + columnName + " TEXT" + " DEFAULT " + "'" + defVal + "'" + ";";
    }

    /**
     * The type argument becomes the DEFAULT value: ("cBill", "0") gives ALTER TABLE Cloth ADD
     * COLUMN cBill TEXT DEFAULT '0';.
     */
    private String buildAddClothColumnSql(String columnName, String type) {
        return "ALTER TABLE Cloth ADD COLUMN " + columnName + " TEXT" + " DEFAULT " + "'" + type + "'" + ";";
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still lists every column, so getColumnIndex gives -1
     * exactly when Photo is absent. A query that throws SQLiteException, as when Customer does not
     * exist, is reported as missing.
     */
    private static boolean isCustomerPhotoMissing(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM Customer LIMIT 0", null);
            return cursor.getColumnIndex("Photo") == -1;
        } catch (SQLiteException e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same probe on Cloth; the table argument holds the column name to find, so
     * isClothColumnMissing(db, "cPrice") is true for a Cloth table without cPrice. The finally
     * block closes the cursor on every path.
     */
    private static boolean isClothColumnMissing(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM Cloth LIMIT 0", null);
            return cursor.getColumnIndex(table) == -1;
        } catch (SQLiteException e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
