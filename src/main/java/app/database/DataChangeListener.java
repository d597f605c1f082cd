package app.database;

/**
 * Told when rows were changed behind a list's back (e.g. ClothAdapter's copy), so the list reloads.
 */
public interface DataChangeListener {
    void onDataChanged();
}
