/*
 * Shows car classes returned by a search, in the order given by the CAR_CLASS_LIST extra.
 * G2520_CarClassActivity handles everything else, while this class supplies its own titles and
 * layout.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.Classes;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import jp.co.melneren.rent.app.android.db.models.ClassesAdapter;

public class G2535_CarClassSearchedActivity extends G2520_CarClassActivity {
    @Override
    protected void loadCarClasses() {
        ArrayList <String> foundCarClass = getIntent().getStringArrayListExtra("CAR_CLASS_LIST");
        // One IN query fetches every listed class code; the order of its results is not relied on.
        List<Classes> allClasses = SQLite.select().from(Classes.class).where(ClassesAdapter.classCodeProperty.in(foundCarClass)).queryList();

        // fill found car classes in designated order
        carClasses = new ArrayList<>();
        // The nested loop reorders the rows to follow the intent list. Codes with no row are
        // skipped, and a code listed twice yields the class twice.
        for (String carClass : foundCarClass) {
            for (Classes classObj : allClasses) {
                if (TextUtils.equals(carClass, classObj.classCode))
                    carClasses.add(classObj);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView)findViewById(R.id.g2150_section_title_1)).setText(getString(R.string.g2535_section_1));
        ((TextView)findViewById(R.id.g2150_section_title_2)).setText(getString(R.string.g2535_section_2));
    }

    @Override
    protected void setupHeader() {
        // The parent's header setup runs first, then only the title is replaced.
        super.setupHeader();
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2535_title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the passed id and always inflates the search-result layout.
        super.setContentView(R.layout.activity_g2535_car_class_searched);
    }

}
