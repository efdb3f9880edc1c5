/*
 * Shows a logged-in user's clips fetched from the server, or clips saved on the device otherwise,
 * in a ListView that carries a custom header and a login-dependent footer. setupListLayout must
 * run first, because it builds the header and footer and stores the ListView that updateHeaderText
 * and showClips use. bind then fills the notices and the option notice and picks the data source.
 * Both sources end in showClips, which updates the header texts and the empty state before
 * installing a ReserveListAdapter. showNoticeDialog is independent and shows a one-time notice
 * gated by a preference flag.
 */
package app.reserve.list;

import app.api.ReserveApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.reserve.ReserveMapper;
import app.util.AppUtils;
import app.util.EmptyChecks;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import api.ApiTask;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.views.ImportantNoticesView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reserve.list.ReserveListAdapter;

/**
 * 予約設定
 * 保存予約リストの表示・非表示の切り替え
 */
public class ClipListPage {
    /**
     * Set only by setupListLayout; showClips and updateHeaderText dereference it, so calling them
     * before setup fails with a NullPointerException.
     */
    private ListView listView;
    /**
     * Fragment tag under which showNoticeDialog registers its dialog with the activity's fragment
     * manager.
     */
    public static final String dialogTag = "d";

    /**
     * ヘッダの高さなどをセットする
     * @param root
     * @param activity
     * @param headerHeight
     * @param footerHeight
     */
    public void setupListLayout(View root, Activity activity, int headerHeight, int footerHeight) {
        // ヘッダー部分対応
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        ListView listview = root.findViewById(R.id.lv_reservations_save);
        // ステータスバー部分
        View statusBar = new View(activity);
        // Blank spacer whose height is the caller's headerHeight, so the first real header content
        // starts below the area the caller reserves at the top.
        statusBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        header.addView(statusBar);

        //重要なお知らせ
        View view = new ImportantNoticesView(activity);
        view.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorWhite));
        header.addView(view);

        //タイトル
        int small_margin = (int) AppUtils.dpToPx(10, activity);
        ViewGroup.MarginLayoutParams tParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);

        AppCompatTextView titleTextView = new AppCompatTextView(activity);
        titleTextView.setText(R.string.custom_setting_serve_list_caption);
        titleTextView.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorWhite));
        titleTextView.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.specifyColor1));
        // small_margin is 10dp converted to pixels for this device and is used for all four
        // paddings of the title.
        titleTextView.setPadding(small_margin, small_margin , small_margin, small_margin);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.tx_medium_text_size));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setLayoutParams(tParams);
        header.addView(titleTextView);

        // setStartDateTime, setReturnDateTimeの領域
        LayoutInflater inflater = LayoutInflater.from(activity);
        View start = inflater.inflate(R.layout.component_set_start_return, null);
        header.addView(start);
        View end = inflater.inflate(R.layout.component_set_end, null);
        header.addView(end);
        // The header is added with no data and as not selectable, so it scrolls with the rows but
        // does not respond as a list item.
        listview.addHeaderView(header, null, false);

        listView = listview;

        // Footer：ログイン状態に応じたメッセージ表示領域
        final LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.list_footer_save, null);
        TextView textView = (TextView) footer.findViewById(R.id.messageSupplementSave);
        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        // The footer text reflects the login state at setup time only; nothing here refreshes it
        // if the user logs in or out later.
        if(application.hasLoginId()) {
            textView.setText(activity.getString(R.string.tx_reserve_list_footer_clip_login));
        }
        else {
            textView.setText(activity.getString(R.string.tx_reserve_list_footer_clip_nologin));
        }
        listView.addFooterView(footer, null, false);
    }

    /**
     * Shows a one-button notice only while the isFirstG2400 preference is still true; pressing the
     * button clears that flag, so the notice appears at most until it is acknowledged once.
     */
    public void showNoticeDialog(final BaseActivity activity) {
        // すでにOKを押していたらアラートを表示しない
        if(!ToyoRentaApplication.getPreference().isFirstG2400()) {
            return;
        }
        // アラートを表示する OKが押されたらフラグを設定して次回以降アラートを表示しないようにする
        final SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = activity.getString(R.string.tx_favorite_clip_ok);
        dialog.buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // すでにOKを押したフラグを設定し次回以降ダイアログが出ないようにする
                ToyoRentaApplication.getPreference().setFirstG2400(false);
                dialog.dismiss();
            }
        };
        // The dialog is a fragment, so it needs the activity's support fragment manager and is
        // registered under dialogTag.
        dialog.show(activity.getSupportFragmentManager(), dialogTag);
    }

    /**
     * 予約リスト表示
     * @param root
     * @param activity
     * @param datas
     */
    public void showClips(View root, final BaseActivity activity, List datas) {
        //heder用のテキスト設定
        updateHeaderText(root, activity,datas);

        // ListView組み立て
        ReserveListAdapter adapter = new ReserveListAdapter(activity, this, root, R.id.lv_reservations_save, datas);
        // Each call builds a new adapter and replaces the previous one, so showing a fresh list is
        // simply another call with new data.
        listView.setAdapter(adapter);
    }

    /**
     * ヘッダ用のテキストの更新
     * @param root
     * @param activity
     * @param datas
     */
    public void updateHeaderText(View root, Activity activity, List datas) {
        // headerText is found through the ListView rather than root because it sits inside the
        // header views that setupListLayout attached to the list.
        TextView headerText = (TextView) listView.findViewById(R.id.headerText);
        // A null list and an empty list are treated alike: the list is hidden and the not-found
        // image, text and subtitle are shown instead.
        if(EmptyChecks.isNullOrEmptyList(datas)) {
            //予約履歴データがない。
            Logger.debug("予約履歴データなし。");
            listView.setVisibility(View.GONE);
            root.findViewById(R.id.iv_reservation_save_404).setVisibility(View.VISIBLE);
            root.findViewById(R.id.tv_reservation_save_404).setVisibility(View.VISIBLE);
            ToyoRentaApplication application = ToyoRentaApplication.getInstance();
            // The subtitle wording depends on whether a login id exists, so logged-in and
            // anonymous users get different empty-state messages.
            if(application.hasLoginId()) {
                ((TextView)root.findViewById(R.id.subTitleNotLogin)).setText(R.string.tx_save_reserve_404_2);
            }
            else {
                ((TextView)root.findViewById(R.id.subTitleNotLogin)).setText(R.string.tx_save_reserve_404_1);
            }
            root.findViewById(R.id.subTitleNotLogin).setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
        }
        else {
            //予約リスト表示
            Logger.debug("予約履歴データあり。：size" + datas.size());
            listView.setVisibility(View.VISIBLE);
            root.findViewById(R.id.iv_reservation_save_404).setVisibility(View.GONE);
            root.findViewById(R.id.tv_reservation_save_404).setVisibility(View.GONE);
            root.findViewById(R.id.subTitleNotLogin).setVisibility(View.GONE);
            // The header count is 10 minus the number of clips; for example, 3 clips give 7. With
            // more than 10 clips the value would be negative.
            headerText.setText(activity.getString(R.string.tx_api_save_hit, 10 - datas.size()));
            headerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * データ構築
     */
    public void bind(View root, final BaseActivity activity) {
        // Important notices 情報の設定
        View fillerNotices = root.findViewById(R.id.fillerNotices);
        // The notices view is reached as the grandparent of fillerNotices, so the layout must keep
        // fillerNotices exactly two levels inside an ImportantNoticesView, or the cast fails.
        if (fillerNotices != null) {
            ((ImportantNoticesView) fillerNotices.getParent().getParent()).populateNotices(activity);
        }

        //オプション抜け対応
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        Calendar targetDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // Calendar months are zero-based, hence the 7 - 1; hour, minute and second are zeroed here
        // and milliseconds on the next line, so the cutoff is exactly midnight in Tokyo time.
        targetDate.set(2019, 7 - 1, 1, 0, 0, 0);
        targetDate.set(Calendar.MILLISECOND, 0);
        // オプション抜けに関するメッセージです。2019/07/01～ に表示します。
        if(today.after(targetDate)) {
            //header用に。ListViewに存在するビューを参照
            root.findViewById(R.id.lv_reservations_save).findViewById(R.id.option_notice).setVisibility(View.VISIBLE);
        }
        else {
            // Before the cutoff the option notice is hidden. It is looked up through the ListView
            // because it lives in the header views added in setupListLayout.
            root.findViewById(R.id.lv_reservations_save).findViewById(R.id.option_notice).setVisibility(View.GONE);
        }

        // Logged-in users get their clips from the server; everyone else gets the clips stored on
        // the device.
        if(ToyoRentaApplication.getInstance().hasLoginId()) {
            //ログイン済の場合は、サーバ側に問い合わせに行く。
            final String loginId = ToyoRentaPreference.getInstance(activity).getLoginId();
            ReserveApi api = new ReserveApi();
            api.getSavedQuery(loginId, new JsonResponseHandler(activity) {
                // Server errors are parsed as JSON and branch on the status field.
                @Override
                public void showApiError(String message, Map lastRequest, int ne,int code, String response, ApiTask apiTask) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 when status is missing, so such a response falls to the
                        // default branch and shows "status=0".
                        int status = jsonObject.optInt("status");
                        switch (status) {
                            // Status 100 produces no dialog; every other status opens
                            // ApiErrorDialog with the raw response.
                            case 100:
                                //なんもしない。
                                break;
                            default:
                                ApiErrorDialog.newErrorInstance("status=" + status, response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON also opens ApiErrorDialog, using the
                        // parse error as the message.
                        ApiErrorDialog.newErrorInstance(e.getMessage(), response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                    }
                }

                // Casts the generic response to JSONObject and passes it to handleJson, which does
                // the actual work.
                @Override
                public void onResponse2(int statusCode, Object response) {
                    handleJson(statusCode, (JSONObject) response);
                }

                @Override
                public void handleJson(int statusCode, JSONObject response) {
                    //list表示
                    ArrayList<ReserveDatas> datas = new ArrayList<>();
                    // The expected shape is data.clips as an array; each element is mapped to
                    // ReserveDatas in server order.
                    JSONArray jsonResult = response.optJSONObject("data").optJSONArray("clips");
                    for (int i = 0; i < jsonResult.length();i++) {
                        JSONObject reservation = jsonResult.optJSONObject(i);
                        ReserveDatas reserveDatas = ReserveMapper.parseReserve(reservation);

                        // Store objects for start and return are resolved from the store and
                        // R-store codes, so the adapter receives records with their stores
                        // attached, like the local query does.
                        reserveDatas.setStartStoresData(StoreComponent.findStore(reserveDatas.startStore, reserveDatas.startRStore));
                        reserveDatas.setReturnStoresData(StoreComponent.findStore(reserveDatas.returnStore, reserveDatas.returnRStore));
                        datas.add(reserveDatas);
                    }
                    // Built from a new list each time, so repeated responses replace the display
                    // rather than append to it.
                    showClips(root, activity, datas);
                }
            });
        }
        else {
            //未ログイン
            List<ReserveDatas> list = ReserveDataQuery.findSavedWithStores();
            // The local query already includes store data, so the list goes straight to showClips.
            showClips(root, activity, list);
        }
    }
}
