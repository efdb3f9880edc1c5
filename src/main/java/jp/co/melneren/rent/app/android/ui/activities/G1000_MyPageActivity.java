package jp.co.melneren.rent.app.android.ui.activities;

import app.api.CustomerApi;
import app.api.MileApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.TwoButtonDialog;
import app.net.JsonResponseHandler;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.views.CircleTransformation;
import jp.co.melneren.rent.app.android.views.DialogSelection;

import org.json.JSONObject;

public class G1000_MyPageActivity extends BaseActivity {

    /**
     * Collects the indicator images created by addIndicatorView, in the order they were added.
     */
    private List<View> indicatorViews = new ArrayList<>();

    /**
     * Requests the mile figures for the stored login id. When the handler runs, it fills the
     * five-digit counter and, if any miles are due to expire, the expiry note and its tap action.
     */
    private void loadAvailableMiles() {

        ToyoRentaPreference pref = ToyoRentaPreference.getInstance(this);

        String loginId = pref.getLoginId();

        MileApi mileApi = new MileApi();
        mileApi.getMile(loginId, new JsonResponseHandler(this){

            @Override
            public void onResponse2(int statusCode, Object responseString) {
                // The body arrives as an Object and is cast to JSONObject, so all parsing and
                // error handling sit in onJsonResponse.
                onJsonResponse(statusCode, (JSONObject)responseString);
            }

            public void onJsonResponse(final int statusCode, JSONObject responseJson) {

                try {
                    JSONObject data = responseJson.optJSONObject("data");

                    // The lines below split the value into decimal digits by dividing and taking
                    // each result modulo 10. For example, 12345 shows 1,2,3,4,5 and 987 shows
                    // 0,0,9,8,7. Only the lowest five digits fit, so 123456 shows 2,3,4,5,6.
                    int availableMile = AppUtils.toInteger(data.opt("availableMile"));

                    ((TextView)findViewById(R.id.digit_10k)).setText("" + availableMile / 10000 % 10);
                    ((TextView)findViewById(R.id.digit_1k)).setText("" + availableMile / 1000 % 10);
                    ((TextView)findViewById(R.id.digit_100)).setText("" + availableMile / 100 % 10);
                    ((TextView)findViewById(R.id.digit_10)).setText("" + availableMile / 10 % 10);
                    ((TextView)findViewById(R.id.digit_each)).setText("" + availableMile % 10);

                    // Only the first entry of expireMile is used. If data or the array is missing,
                    // a NullPointerException is thrown below and handled by the catch block, which
                    // shows the error dialog. An empty array (no miles to expire) shows no notice.
                    JSONObject expireMile = data.optJSONArray("expireMile").optJSONObject(0);
                    // Returning here leaves text_sub_info and its click listener as they were,
                    // after the digit counter has already been updated.
                    if (expireMile == null) {
                        return;
                    }

                    // expireDate is parsed with the pattern yyyyMM twice, once to get the year and
                    // once the month, and both stay strings for the message format.
                    String expireYear = AppUtils.convertDateString(AppUtils.toStringOrNull(expireMile.opt("expireDate")), "yyyyMM", "yyyy");
                    String expireMonth = AppUtils.convertDateString(AppUtils.toStringOrNull(expireMile.opt("expireDate")), "yyyyMM", "MM");
                    // The amount due to expire goes into the message as the raw JSON string, with
                    // no number formatting.
                    String 失効マイル = AppUtils.toStringOrNull(expireMile.opt("expireMile"));


                    // nextYear starts as the current calendar year Y. When DateRangeUtils reports
                    // the present time inside the range given by the two strings, it drops by one,
                    // so the message receives the pair (Y-1, Y) instead of (Y, Y+1).
                    Calendar calendar = Calendar.getInstance();
                    int nextYear = calendar.get(Calendar.YEAR);
                    if(DateRangeUtils.isTimeInRange("01010000", "03312359")) {
                        nextYear--;
                    }
                    ((TextView)findViewById(R.id.text_sub_info)).setText(getString(R.string.g1000_m1_info_expire_mile, 失効マイル, expireYear, expireMonth, nextYear, nextYear+1));

                    // Tapping the note opens a two-button dialog. Only the first button gets a
                    // listener here: it opens the reservation URL from resources with ACTION_VIEW
                    // and then dismisses the dialog.
                    findViewById(R.id.text_sub_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            TwoButtonDialog dialog = TwoButtonDialog.newInstance();
                            dialog.message = getString(R.string.popup_gold_member);
                            dialog.firstButtonListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getResources().getString(R.string.uri_url_lantis_reserve)));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            };
                            dialog.show(getSupportFragmentManager(), "gold_member_popup");
                        }
                    });

                } catch(Exception e) {
                    // Any exception while parsing or updating views lands here, including the
                    // NullPointerException for a missing data object. It is logged with an empty
                    // message and shown to the user with the exception text and the raw response.
                    Logger.warnWithThrowable("", e);
                    ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance(e.getMessage(), responseJson.toString());
                    dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        }.skipProgress());
    }

    /**
     * Fills the DialogSelection panel in the layout with one or two choices. Changing the picture
     * is always offered, and deleting it only while the preference holds a face image URI, so item
     * index 1 can only be picked when deletion is on the list.
     */
    private void showImageOptionsDialog() {
        final String[] options;
        final ToyoRentaPreference preference = ToyoRentaPreference.getInstance(this);
        if (preference.getFaceImg() != null) {
            options = new String[]{"画像を変更する", "画像を削除する"};
        } else {
            options = new String[]{"画像を変更する"};
        }

        DialogSelection dialogSelection = (DialogSelection)findViewById(R.id.dialogSelection);
        dialogSelection.setItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                switch (which) {
                    case 0:

                        Intent intent =
                                new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/jpeg"); // 画像ファイルの種類を指定

                        // The picked document returns through onActivityResult under request code
                        // 101, where it is displayed and saved.
                        startActivityForResult(Intent.createChooser(intent,
                                "Pick a source"),
                                101);

                        break;

                    case 1:

                        // The stored URI is cleared before the file is removed, so
                        // loadProfileImage shows nothing custom later even if the delete fails.
                        // The delete result is only logged.
                        preference.setFaceImg(null);

                        // This directory and file name match those in saveBitmapToInternalStorage
                        // and onActivityResult: a file named image_face inside the app-private
                        // directory image_face.
                        ContextWrapper cw = new ContextWrapper(ToyoRentaApplication.getContext());
                        File directory = cw.getDir("image_face", Context.MODE_PRIVATE);
                        File file=new File(directory, "image_face");
                        boolean success = file.delete();
                        if (success) {
                            Logger.debug("内部ストレージから画像を削除しました。");
                        }else {
                            Logger.debug("内部ストレージから画像を削除できませんでした。");
                        }

                        ImageView profileImage = (ImageView) findViewById(R.id.profile_image);
                        // The no-image drawable is loaded without the circle transformation that
                        // picked images get.
                        Picasso.get().load(R.drawable.img_face_noimg).into(profileImage);
                        break;
                }
                // The panel is hidden after any item click, whichever index it was.
                findViewById(R.id.dialogSelection).setVisibility(View.GONE);
            }            });
        // Passes the option count, 1 or 2, to setSelection before the panel becomes visible.
        dialogSelection.setSelection(options.length);
        dialogSelection.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the customer record for the stored login id. The handler hands the response to
     * CustomerApi.applyCustomerData and then reads the name and gold-member flag from the
     * application's UserData object to fill the header.
     */
    private void loadUserInfo() {

        final CustomerApi customerApi = new CustomerApi();
        customerApi.getCustomer(ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId(), new JsonResponseHandler(this){
            @Override
            public void onResponse2(int statusCode, Object responseString) {
                onJsonResponse(statusCode, (JSONObject)responseString);
            }

            public void onJsonResponse(final int statusCode, JSONObject responseJson) {

                try {

                    UserData data = ToyoRentaApplication.getInstance().getUserData();

                    customerApi.applyCustomerData(getSupportFragmentManager(), responseJson);

                    ((TextView)findViewById(R.id.user_name)).setText(data.userName1);

                    ImageView goldMemberImage = (ImageView)findViewById(R.id.gold_member_image);
                    // Gold members get the badge image and its text. For others only the image is
                    // hidden, and gold_member_text keeps whatever it already showed.
                    if(data.isGoldMember) {
                        goldMemberImage.setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.gold_member_text)).setText(R.string.gold_member);
                    } else {
                        goldMemberImage.setVisibility(View.GONE);
                    }

                } catch(Exception e) {
                    Logger.warnWithThrowable("", e);
                    ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance(e.getMessage(), responseJson.toString());
                    dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        }.skipProgress());
    }
    /**
     * Writes the bitmap now shown in profile_image to the private file image_face as JPEG at
     * quality 100, replacing any earlier file. It is called from Picasso's onSuccess, so it saves
     * the transformed image that Picasso put in the view, not the picked file itself.
     */
    private void saveBitmapToInternalStorage() {
        // ImageViewから画像を取得
        ImageView imageView = findViewById(R.id.profile_image);
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        // 内部ストレージのディレクトリを取得
        ContextWrapper cw = new ContextWrapper(ToyoRentaApplication.getContext());
        File directory = cw.getDir("image_face", Context.MODE_PRIVATE);
        File file = new File(directory,"image_face");

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bitmapを画像ファイルとして保存
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (IOException e) {
            // A failed write is only logged. The caller goes on to store the file URI either way.
            Logger.errorWithThrowable("選択した画像を内部ストレージに保存できませんでした。", e);
        }
    }

    /**
     * Shows the stored face image with the circle transformation, and leaves the view alone when
     * no URI is stored. Memory caching is turned off in both directions because every saved
     * picture goes to the same path, so a cached copy under that URI could be an older picture.
     */
    private void loadProfileImage() {
        ToyoRentaPreference pref = ToyoRentaPreference.getInstance(this);

        String uriS = pref.getFaceImg();
        if (uriS != null) {
            CircleTransformation circleTransform = new CircleTransformation();
            ImageView profileImage = (ImageView) findViewById(R.id.profile_image);
            Picasso.get().load(Uri.parse(uriS))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.img_face_noimg)
                    .transform(circleTransform)
                    .into(profileImage);
        }
    }

    /**
     * Adds one indicator image showing the "on" icon to indicator_layout inside
     * indicator_layout_parent, and records it in indicatorViews.
     */
    private void addIndicatorView() {

        LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout_parent).findViewById(R.id.indicator_layout);
        ImageView imageView;
        imageView = new ImageView(G1000_MyPageActivity.this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.icon_indicate_on);
        indicatorViews.add(imageView);
        indicatorLayout.addView(imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Dispatches by request code: 101 for the picture chooser, 205 for the menu screen, and
        // 399 passed on to BaseActivity. Any other code is handled by none of the cases.
        switch (requestCode) {
            case 101: // ギャラリーから画像を選択した時の処理
                ToyoRentaPreference.getInstance(this);
                // Loading starts only when the returned Intent carries a URI. Without one, the
                // current picture and the stored URI stay as they are.
                if (intent != null && intent.getData() != null) { // intentにデータが含まれている場合
                    Uri imageUri = intent.getData();
                    ImageView imageView = (ImageView) findViewById(R.id.profile_image);

                    CircleTransformation circleTransform = new CircleTransformation();

                    // PicassoでImageViewのURIを設定する
                    Picasso.get()
                            .load(imageUri)
                            .placeholder(R.drawable.img_face_noimg)
                            .transform(circleTransform).into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    saveBitmapToInternalStorage();

                                    ContextWrapper cw = new ContextWrapper(ToyoRentaApplication.getContext());
                                    File directory = cw.getDir("image_face", Context.MODE_PRIVATE);
                                    String filePath = directory.getAbsolutePath() + File.separator + "image_face";

                                    String uriS = "file://" + filePath;

                                    ToyoRentaPreference.getInstance(G1000_MyPageActivity.this).setFaceImg(uriS);

                                }

                                @Override
                                public void onError(Exception e) {
                                    // On a load failure nothing is saved and the stored URI keeps
                                    // its previous value.
                                    Logger.error("選択した画像を内部ストレージに保存できませんでした。");
                                }
                            });
                }
                break;

            case 205:
                // Menu result codes 10001 and 10002 both open G2000_ReserveActivity and finish
                // this page. Any other result leaves the page open.
                if (resultCode == 10001) {

                    Intent newIntent = new Intent();
                    newIntent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                    startActivity(newIntent);
                    finish();

                } else if (resultCode == 10002) {
                    Intent newIntent = new Intent();
                    newIntent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                    startActivity(newIntent);
                    finish();
                }
                break;
            case 399:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Builds the page once by setting the layout, wiring the buttons, loading the saved picture
     * and scheduling the indicator. Server data is loaded in onResume instead, so it refreshes
     * whenever the page returns to the front.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        skipFinishOnResult = true;

        setContentView(R.layout.g1000_m1_my_page);

        ((ImageView)findViewById(R.id.actionbar_logo)).setImageResource(((ToyoRentaApplication)getApplication()).getPendingCount());

        // クーポンを使わないリンクが表示されているときは閉じるボタンを設定
        if ( ToyoRentaApplication.getPreference().isFirstG1000() ) {
            ((TextView)findViewById(R.id.layout_mypage_message).findViewById(R.id.text_message)).setText(R.string.without_coupon_popup_mypage);
            // Closing the message clears the first-visit flag, so later onCreate calls skip it.
            // Until then it appears every time the page is created.
            findViewById(R.id.layout_mypage_message).findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToyoRentaApplication.getPreference().setFirstG1000(false);
                    findViewById(R.id.layout_mypage_message).setVisibility(View.GONE);
                }
            });

            // ポップアップを表示
            findViewById(R.id.layout_mypage_message).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.actionbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9000_MenuActivity.class);
                // Started for a result under request code 205, which onActivityResult uses to
                // switch to the reservation screen.
                startActivityForResult(newIntent, 205);
            }
        });

        ImageView image = (ImageView)findViewById(R.id.profile_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptionsDialog();
            }
        });

        loadProfileImage();

        setupBottomMenu();

        ((TextView)findViewById(R.id.button_reserve_check).findViewById(R.id.text_title)).setText(R.string.g1000_m1_reserve_check_title);
        ((TextView)findViewById(R.id.button_push_setting).findViewById(R.id.text_title)).setText(R.string.g1000_m1_push_setting_title);
        ((TextView)findViewById(R.id.button_send_email_setting).findViewById(R.id.text_title)).setText(R.string.g1000_m1_send_mail_setting_title);
        ((TextView)findViewById(R.id.button_send_email_setting_each_club).findViewById(R.id.text_title)).setText(R.string.g1000_m1_send_mail_setting_each_club_title);
        ((TextView)findViewById(R.id.button_credit_information_setting).findViewById(R.id.text_title)).setText(R.string.g1000_m1_credit_information_setting_title);
        ((TextView)findViewById(R.id.button_usage_fee_detail).findViewById(R.id.text_title)).setText(R.string.g1000_m1_usage_fee_detail_title);
        ((TextView)findViewById(R.id.button_manage_usual_reserve).findViewById(R.id.text_title)).setText(R.string.g1000_m1_manage_usual_reservation_title);
        ((TextView)findViewById(R.id.button_manage_usual_store).findViewById(R.id.text_title)).setText(R.string.g1000_m1_manage_usual_store_title);
        ((TextView)findViewById(R.id.button_reserve_condition_setting).findViewById(R.id.text_title)).setText(R.string.g1000_m1_reserve_condition_setting_title);

        // Builds the "see others" panel with three labels. Index 0 opens a browser dialog for the
        // URL in resources, index 1 opens the mile history screen, and the panel is hidden after
        // any choice.
        String[] options = {getString(R.string.g1000_m1_accord_site_text), getString(R.string.g1000_m1_mile_history_site_text), getString(R.string.g1000_m1_lantis_reserve_site_text)};
        DialogSelection dialogSelection = (DialogSelection)findViewById(R.id.dialogSelection_see_others);
        dialogSelection.setItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int mileExchangeSelectedItemIndex, long id) {
                switch (mileExchangeSelectedItemIndex) {
                    // アコードサイトを表示
                    case 0:
                        Uri uri = Uri.parse(view.getContext().getString(R.string.uri_url_accord));
                        AppUtils.showBrowserDialog(G1000_MyPageActivity.this, uri);

                        break;

                    // マイル履歴画面へ遷移
                    case 1:
                        Intent newIntent = new Intent(view.getContext(), G9330_MileHistoryActivity.class);
                        startActivity(newIntent);
                        break;
                }

                findViewById(R.id.dialogSelection_see_others).setVisibility(View.GONE);
            }
        });

        // This button only reveals the "see others" panel, first passing 2 to its setSelection.
        findViewById(R.id.button_check_available_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogSelection)findViewById(R.id.dialogSelection_see_others)).setSelection(2);
                findViewById(R.id.dialogSelection_see_others).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.button_reserve_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G1100_ReserveCheckActivity.class);
                startActivity(newIntent);
            }
        });
        findViewById(R.id.button_push_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9300_PushSettingActivity.class);
                startActivity(newIntent);
            }
        });
        findViewById(R.id.button_manage_usual_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9310_ManageUsualReserveActivity.class);
                startActivity(newIntent);
            }
        });
        findViewById(R.id.button_manage_usual_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9320_ManageUsualStoreActivity.class);
                startActivity(newIntent);
            }
        });
        findViewById(R.id.button_reserve_condition_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9340_ReserveConditionSettingsActivity.class);
                startActivity(newIntent);
            }
        });
        // Unlike the other settings buttons, which open fixed screens, this one first asks the
        // server for a URL for the logged-in customer and opens it in InAppBrowserActivity.
        findViewById(R.id.button_send_email_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomerApi customerApi = new CustomerApi();
                customerApi.getUpdateCustomerUrl(ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId(), new JsonResponseHandler(G1000_MyPageActivity.this) {

                    @Override
                    public void onResponse2(int statusCode, Object responseString) {
                        onJsonResponse(statusCode, (JSONObject)responseString);
                    }

                    public void onJsonResponse(final int statusCode, JSONObject responseJson) {
                        try {
                            JSONObject data = responseJson.optJSONObject("data");

                            // Without a data object nothing opens and no error is shown. A missing
                            // url key gives optString's empty string, which is still passed on.
                            if(data != null) {
                                String Url = data.optString("url");
                                Intent newIntent = InAppBrowserActivity.createIntent(G1000_MyPageActivity.this, Url);
                                startActivity(newIntent);
                            }
                        } catch(Exception e) {
                            Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。", e);
                            ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance(e.getMessage(), responseJson.toString());
                            dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        }
                    }
                }.skipProgress());
            }
        });
        findViewById(R.id.button_send_email_setting_each_club).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9225_MailPermissionSettingsWebView.class);
                startActivity(newIntent);
            }
        });
        findViewById(R.id.button_credit_information_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9230_CreditInformationWebView.class);
                startActivity(newIntent);
            }
        });
        findViewById(R.id.button_usage_fee_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(view.getContext(), G9240_UsageFeeDetailWebView.class);
                startActivity(newIntent);
            }
        });

        // The indicator is added on the main looper 100 ms later instead of inline, so it runs
        // only after onCreate has returned.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addIndicatorView();
            }
        }, 100);
    }

    /**
     * Runs each time the page comes to the front. Without a login id it opens G1050_MyPageActivity
     * and finishes before sending any request.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!((ToyoRentaApplication)getApplication()).hasLoginId()) {
            startActivity(new Intent(this, G1050_MyPageActivity.class));
            finish();
            return;
        }

        // Both requests run in parallel, and each handler updates only its own views, so the order
        // in which the responses arrive does not matter.
        loadAvailableMiles();
        loadUserInfo();
    }
}
