/*
 * Lists car classes for the welcab type chosen on the previous screen, reusing
 * G2520_CarClassActivity with its alternate-layout flag on. Classes are filtered by the welcabType
 * kept in the session helper, and the type name comes from the CAR_TYPE_NAME extra. The payment
 * notice is rebuilt with one tappable link that opens a browser dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

import app.util.AppUtils;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;

public class G2525_CarClassWelcabActivity extends G2520_CarClassActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds while the parent's onCreate runs.
        useAlternateLayout = true;

        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.g2150_section_title_1)).setText(getString(R.string.g2525_section_1));
    }

    @Override
    protected void loadCarClasses() {
        carTypeName = getIntent().getStringExtra("CAR_TYPE_NAME");
        // Relies on G2515 having set sessionHelper.welcabType before starting this screen; the
        // CAR_TYPE_ID extra is not read here.
        carClasses = MasterDataSync.loadFilteredClasses(ToyoRentaApplication.getInstance().sessionHelper.welcabType);
    }

    @Override
    protected void setupPaymentNotice() {
        SpannableStringBuilder commentSpannnable = new SpannableStringBuilder();
        TextView comment = (TextView)findViewById(R.id.comments);
       	// The notice reads comment1, then comment2 as a link, then comment3 and comment4 (taken
       	// from g2150_comments_7). comment1 has the credit-card payment message filled in.
       	String comment1 = getString(R.string.g2150_comments_1, Classes.getCreditCardPayMsg());
       	String comment2 = getString(R.string.g2150_comments_2);
       	String comment3 = getString(R.string.g2150_comments_3);
       	String comment4 = getString(R.string.g2150_comments_7);
        commentSpannnable.append(comment1);
        SpannableStringBuilder urlText = new SpannableStringBuilder();
        urlText.append(comment2);
        ClickableSpan clickableSpan = new ClickableSpan() {
           @Override
           public void onClick(View widget) {
               Uri uri = Uri.parse(getString(R.string.g2150_comments_url));
               AppUtils.showBrowserDialog(G2525_CarClassWelcabActivity.this, uri);
           }
       };
        // The span runs from 0 to comment2.length(), so the whole second part is the link.
        urlText.setSpan(clickableSpan, 0, comment2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentSpannnable.append(urlText);
        commentSpannnable.append(comment3);
        commentSpannnable.append(comment4);
        // append keeps any text the TextView already has. The movement method set next is what
        // lets the ClickableSpan receive taps.
        comment.append(commentSpannnable);
        comment.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setContentView(int layoutResID) {
        // The passed id is ignored. The section title and bar view are bound right after, since
        // they need the welcab layout's views to exist.
        super.setContentView(R.layout.activity_g2525_car_class_welcab);

        ((TextView)findViewById(R.id.g2150_section_title_2)).setText(getString(R.string.g2520_section_2));
        ((G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout)).bindStoreOkFromStoreSelect(this, findViewById(R.id.g2525_tel_dialog));
    }
}
