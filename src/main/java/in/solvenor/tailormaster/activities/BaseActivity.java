/*
 * Base class for the app's activities. It wraps the base context through LanguagePrefs before
 * anything else uses it, and applies the FontSize theme on every start. It also gives subclasses a
 * dd/MM/yyyy date picker, a network check and the DatabaseHelper returned by getInstance(this).
 */
package in.solvenor.tailormaster.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import in.solvenor.tailormaster.R;

import app.database.DatabaseHelper;
import app.database.LanguagePrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The dialog opens on today's date. The chosen date is written into dateField, so callers read
     * the result from the field rather than from a return value.
     */
    public void showDatePicker(final Context context, final EditText dateField) {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            // The month argument is zero-based. For example, month 2 with day 5 becomes "05/03/"
            // followed by the year, and Locale.US keeps the digits ASCII.
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                dateField.setText(dateFormat.format(myCalendar.getTime()));
            }
        };
        new DatePickerDialog(context, onDateSetListener, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
    }
    /**
     * This only tests whether getActiveNetworkInfo returns an entry. The entry's connected state
     * is not checked.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public DatabaseHelper getDatabase() {
        return DatabaseHelper.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context is wrapped before super stores it, so every resource this activity loads
        // goes through LanguagePrefs' result.
        super.attachBaseContext(LanguagePrefs.updateBaseContext(base));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, which the lifecycle places after each subclass's onCreate.
        setTheme(R.style.FontSize);
    }

}
