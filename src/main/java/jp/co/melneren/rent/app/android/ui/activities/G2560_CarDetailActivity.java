/*
 * Shows one car's details. onCreate reads the car and a welcabType from the Intent, sets up the
 * menu bar, and asks ReserveApi for the car's information. The response handler fills the spec
 * rows through addInfoRow, the image pager and dot indicator through showPhotos, and the optional
 * shop and related links, and only then shows the body. CarPhotoPagerAdapter makes one
 * CarPhotoFragment per image URL, and each fragment loads its URL into a plain ImageView. An API
 * error or a non-success status shows a dialog whose button closes the screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import api.ApiTask;

import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.api.ReserveApi;
import app.base.BaseDialogFragment;
import app.base.ResultForwardActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.BaseDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 車種詳細画面
 */
public class G2560_CarDetailActivity extends ResultForwardActivity {

    /**
     * Car passed in the CAR_DATA extra; its classesClassCode and carCode are the keys of the
     * detail request.
     */
    protected Cars car;
    /**
     * Type sent with the detail request; when the Intent gives none, it falls back to the
     * session's welcabType.
     */
    protected int welcabType;
    /**
     * Fragment tag for the not-found dialog.
     */
    private static final String TAG = "G2560_CarDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2560_car_detail);

        // 読み込みが終わるまで本体は非表示
        findViewById(R.id.body).setVisibility(View.GONE);

        // Is null when the extra is absent, and loadCarDetail then closes the screen.
        car = (Cars) getIntent().getSerializableExtra("CAR_DATA");
        welcabType = getIntent().getIntExtra("WELCAB_TYPE", Cars.COLUMN_WELCAB_TYPES_NONE);
        // An absent extra and an explicit NONE are treated alike. For example, extra NONE with a
        // session value set uses the session value; if the session value is null, NONE stays.
        if (welcabType == Cars.COLUMN_WELCAB_TYPES_NONE && ToyoRentaApplication.getInstance().sessionHelper.welcabType != null) {
            // Intentで指定がなければアプリ側で保持している福祉車両タイプを使う
            welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
        }

        // The bar is set up before the request, so its close button already works while the body
        // is hidden.
        setupBottomBar();

        // Passes the resolved field values, so the session fallback above is included in the
        // request.
        loadCarDetail(car, welcabType);
    }

    // 車種詳細をAPIから取得して表示する
    private void loadCarDetail(Cars aCar, int welcabType) {
        // Without a car there are no codes to request with, so the screen closes at once.
        if (aCar == null) {
            Logger.warn("車種情報が取得できていません。");
            finish();
            return;
        }

        // The request runs asynchronously; from here on, all display work happens in the handler's
        // callbacks.
        new ReserveApi().getCarInfo(
                aCar.classesClassCode,
                aCar.carCode,
                welcabType,
                new JsonResponseHandler(this) {
                    @Override
                    public void showApiError(String apiName, Map params, int statusCode, int result, String response, ApiTask asyncRequestTask) {
                        Logger.warn("エラーが発生しました。：" + "statusCode=" + statusCode + ", params=" + params + ", result=" + result + ", response=" + response + ", asyncRequestTask=" + asyncRequestTask);
                        // The dialog's click-listener callback writes the network-failure title
                        // and information into the view it is given.
                        BaseDialogFragment dialog = BaseDialog.newInstance();
                        dialog.setClickListener(new BaseDialogFragment.ClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((TextView) view.findViewById(R.id.message)).setText(R.string.v4_dialog_error_network_connection_failure_title);
                                ((TextView) view.findViewById(R.id.information)).setText(R.string.v4_dialog_error_network_connection_failure_information);
                            }
                        });
                        // Every selection closes the detail screen, whatever its index.
                        dialog.setSelectionListener(new BaseDialogFragment.SelectionListener() {
                            @Override
                            public void onSelected(BaseDialogFragment sender, int which) {
                                G2560_CarDetailActivity.this.finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                    }

                    @Override
                    public void onResponse2(int requestCode, Object apiData) {
                        // The payload is cast to JSONObject and handed to handleJson, which does
                        // all the parsing.
                        handleJson(requestCode, (JSONObject) apiData);
                    }

                    @Override
                    public void handleJson(int requestCode, JSONObject response) {
                        // Only a status of exactly "1" counts as success. Anything else, including
                        // a missing status (optString gives ""), shows the not-found dialog and
                        // leaves the body hidden.
                        if (!TextUtils.equals(response.optString("status"), "1")) {
                            SingleButtonDialog dialog = new SingleButtonDialog();
                            dialog.message = "車種詳細が見つかりませんでした。";
                            dialog.show(getSupportFragmentManager(), G2560_CarDetailActivity.TAG);
                            dialog.buttonListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    G2560_CarDetailActivity.this.finish();
                                }
                            };
                            return;
                        }

                        // Everything shown below is read from the data object; carInfo holds
                        // key/value rows.
                        JSONObject data = response.optJSONObject("data");
                        JSONArray carInfo = data.optJSONArray("carInfo");

                        // 店舗URLがあれば店舗情報へのリンクを表示
                        final String shopUrl = AppUtils.toStringOrNull(data.opt("shopUrl"));
                        // If Uri.parse throws, the appInfo section is not made visible here and
                        // only a warning is logged.
                        if (!StringUtils.isEmpty(shopUrl)) {
                            try {
                                final Uri shopUri = Uri.parse(shopUrl);
                                findViewById(R.id.appInfo).setVisibility(View.VISIBLE);
                                // The parsed Uri is captured, so every tap opens the same address
                                // through the browser dialog.
                                findViewById(R.id.toH66).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.showBrowserDialog(G2560_CarDetailActivity.this, shopUri);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.warnWithThrowable("URLを変換できませんでした。：e=" + e.getMessage() + ", shopUrl=" + shopUrl, e);
                            }
                        }

                        // 車種情報を1行ずつ表示
                        ((LinearLayout) findViewById(R.id.bottom_spec)).removeAllViews();
                        // The rows are cleared first, so a repeated response does not stack
                        // duplicates. Each entry's key becomes a row title and its value the row
                        // text.
                        for (int i = 0; i < carInfo.length(); i++) {
                            JSONObject obj = carInfo.optJSONObject(i);
                            addInfoRow(
                                    AppUtils.toStringOrNull(obj.opt("key")),
                                    AppUtils.toStringOrNull(obj.opt("value")));
                        }

                        // 車種画像
                        List<String> photos = new ArrayList<>();
                        // Image URLs are collected in array order, which sets both the page order
                        // and the dot order in showPhotos.
                        JSONArray carImages = data.optJSONArray("photos");
                        for (int i = 0; i < carImages.length(); i++) {
                            JSONObject photo = carImages.optJSONObject(i);
                            photos.add(AppUtils.toStringOrNull(photo.opt("imageUrl")));
                        }
                        showPhotos(photos);

                        // 関連リンク
                        final String linkUrl = AppUtils.toStringOrNull(data.opt("linkUrl"));
                        View relatedLinks = findViewById(R.id.section_bottom_importantnotice);
                        // A null or empty linkUrl hides the related-links section. Otherwise its
                        // row gets the related-link title, the link icon and a tap handler.
                        if (StringUtils.isEmpty(linkUrl)) {
                            relatedLinks.setVisibility(View.GONE);
                        } else {
                            relatedLinks.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.relatedChildInfo).findViewById(R.id.title)).setText(R.string.v4_title_related_link);
                            ((ImageView) findViewById(R.id.relatedChildInfo).findViewById(R.id.infoBtn)).setImageResource(R.drawable.v4styleguide_link_mono);
                            findViewById(R.id.relatedChildInfo).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This URL is parsed only at tap time, unlike the shop URL,
                                    // which is parsed while the response is handled.
                                    Uri uri = Uri.parse(linkUrl);
                                    AppUtils.showBrowserDialogWithMessage(G2560_CarDetailActivity.this, uri, getString(R.string.v4_title_carinfo_link));
                                }
                            });
                        }

                        // The body is shown last, so a half-filled screen is never visible; on the
                        // not-found path it stays hidden.
                        findViewById(R.id.body).setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    // 車種情報を1行追加する
    private void addInfoRow(String aKey, String aValue) {
        // Each call appends a title/value row and then a divider, so n carInfo entries give 2n
        // children in bottom_spec.
        LinearLayout parent = (LinearLayout) findViewById(R.id.bottom_spec);

        View child = View.inflate(this, R.layout.com_info_list_obj, null);
        ((TextView) child.findViewById(R.id.title)).setText(aKey);
        // Only the row whose key equals this exact label, including its full-width space, is
        // checked for <colorRed> markup, which buildColoredMessage turns into styled text.
        if (aKey.equals("注\u3000記")) {
            // 注記の<colorRed>部分は赤字で表示
            if (aValue.contains("<colorRed>")) {
                SpannableStringBuilder sb = AppUtils.buildColoredMessage(this, aValue);
                ((TextView) child.findViewById(R.id.info)).setText(sb);
            } else {
                ((TextView) child.findViewById(R.id.info)).setText(aValue);
            }
        } else {
            ((TextView) child.findViewById(R.id.info)).setText(aValue);
        }

        // 区切り線
        View diver = new View(this);
        // The height of 1 is in pixels, not dp, so the line stays one pixel thick at every
        // density.
        diver.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The colour is resolved through the application context rather than the activity.
        diver.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.v4styleguide_greylight));

        parent.addView(child);
        parent.addView(diver);
    }

    // 車種画像をスライド表示し、ページ位置をドットで示す
    private void showPhotos(List aPhotos) {
        // Setting a new adapter replaces any earlier one on the pager.
        ViewPager2 imagePager = findViewById(R.id.carImageImg);
        imagePager.setAdapter(new CarPhotoPagerAdapter(getSupportFragmentManager(), getLifecycle(), aPhotos));

        // The dots are kept by index so the page callback can restyle them. Dot i matches page i
        // because both come from aPhotos.
        final List<ImageView> dots = new ArrayList<>();
        LinearLayout dotIndicator = (LinearLayout) findViewById(R.id.photoDots);
        dotIndicator.removeAllViews();
        for (int i = 0; i < aPhotos.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The margins are in raw pixels.
            params.setMargins(5, 5, 5, 5);
            imageView.setLayoutParams(params);
            // The pager starts on page 0, so the first dot starts selected.
            if (i == 0)
                imageView.setImageResource(R.drawable.v4styleguide_bottommenu_dot); // 最初のページを選択中にする
            else
                imageView.setImageResource(R.drawable.v4styleguide_bottommenu);

            dots.add(imageView);
            dotIndicator.addView(imageView);
        }

        // Dots are updated only when scrolling settles, not on each page selection. Each pass
        // resets every dot, so exactly one looks selected. For example, with 3 photos on page 2,
        // dots 0 and 1 get the plain image and dot 2 the selected one.
        imagePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // スクロールが止まったら現在ページのドットだけ選択中にする
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // The adapter's item count equals dots.size(), since both come from the same
                    // list.
                    for (int i = 0; i < imagePager.getAdapter().getItemCount(); i++) {
                        if (i == imagePager.getCurrentItem()) {
                            dots.get(i).setImageResource(R.drawable.v4styleguide_bottommenu_dot);
                        } else {
                            dots.get(i).setImageResource(R.drawable.v4styleguide_bottommenu);
                        }
                    }
                }
            }
        });
    }

    // 上部メニューバーの設定
    protected void setupBottomBar() {
        ((TextView) findViewById(R.id.menu).findViewById(R.id.topTitle)).setText(R.string.v4_title_carinfo_car_detail);
        ((TextView) findViewById(R.id.menu).findViewById(R.id.btnRight)).setText(R.string.v4_btn_close);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays in place.
        findViewById(R.id.menu).findViewById(R.id.btnLeft).setVisibility(View.INVISIBLE);

        findViewById(R.id.menu).findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close just finishes the activity and sets no result.
                G2560_CarDetailActivity.this.finish();
            }
        });
    }

    /**
     * Inner adapter that maps each page position to a CarPhotoFragment for the URL at that index.
     */
    public class CarPhotoPagerAdapter extends FragmentStateAdapter {

        private List<String> photoUrls = new ArrayList<>();

        public CarPhotoPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List photos) {
            super(fragmentManager, lifecycle);
            // The caller's list replaces the empty default and is used as given.
            this.photoUrls = photos;
        }

        @Override
        public Fragment createFragment(int position) {
            // A new fragment is built per page; FragmentStateAdapter manages and restores them.
            return CarPhotoFragment.newInstance(photoUrls.get(position));
        }

        @Override
        public int getItemCount() {
            return (photoUrls.size());
        }
    }

    // 1枚の車種画像を表示するフラグメント
    public static class CarPhotoFragment extends Fragment {

        /**
         * The URL travels in the arguments Bundle, so a fragment rebuilt by the framework still
         * knows what to load.
         */
        public static CarPhotoFragment newInstance(String imageUrl) {
            CarPhotoFragment fragment = new CarPhotoFragment();
            Bundle args = new Bundle();
            args.putString("imageUrl", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework recreates fragments through this no-argument constructor, so newInstance
         * must be the way to pass the URL.
         */
        public CarPhotoFragment() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // No layout is inflated; the view is a single ImageView that AppUtils.loadImage fills
            // from the URL.
            ImageView imageView = new ImageView(getContext());

            String imageUrl = getArguments().getString("imageUrl");

            AppUtils.loadImage(imageUrl, imageView);
            return (imageView);
        }
    }
}
