/*
 * Runs a five-page reservation screen: a ViewPager2 of ReserveSectionFragment pages, a tab strip
 * that cannot be touched, a row of page dots in the header, and an underline whose width follows
 * the tab text. onCreate builds the layout and menu button, registers a fragment-result listener,
 * and defers setupViews by 100 ms, which creates the adapter, dots, tabs and page-change callback
 * and then jumps to the page named in the intent. The adapter caches one fragment per position, so
 * createFragment also serves as a lookup the activity uses to reach each page's part object.
 * Results from other activities and from the change listener are routed by request code and by the
 * current page, mostly to page 1 (store selection) or page 2 (reservation input).
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.base.BaseActivity;
import app.reserve.list.ClipListPage;
import app.reserve.list.ReserveHistoryList;
import app.reserve.list.ReserveHistoryPage;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.ui.activities.parts.ReserveFormHelper;
import jp.co.melneren.rent.app.android.ui.activities.parts.ReserveFormPart;
import jp.co.melneren.rent.app.android.views.ImportantNoticesView;
import jp.co.melneren.rent.app.android.views.TabLayoutWithListener;

/**
 * 予約画面
 */
public class G2000_ReserveActivity extends BaseActivity {

    // リクエストコード
    private static final int REQ_PICK_DATETIME = 200; // 日時選択画面
    /**
     * Request codes that onActivityResult switches on; each case hands the returned extras to the
     * part object of page 1 or page 2.
     */
    private static final int REQ_STORE_SELECT = 201;
    private static final int REQ_CONFIRM = 202;
    /**
     * Public, so other classes can start activities with this code; its result case always targets
     * page 2, whatever page is showing.
     */
    public static final int REQ_CAR_TYPE_SELECT = 203; // 車種選択画面
    public static final int REQ_PICK_NUM = 204;
    private static final int REQ_PICK_MENU = 205;
    private static final int REQ_RESERVE_WEB_VIEW = 301;
    private static final int REQ_RESERVE_COMPLETE = 302;

    // 処理結果コード
    public static final int RES_SELECTED_AUTO_CAR_TYPE = 220002; // 条件選択(オート)

    /**
     * Null until setupViews runs, about 100 ms after onCreate; onResume checks for null because it
     * can run inside that window.
     */
    private ViewPager2 viewPager;
    /**
     * Created in setupViews; its fragment cache is the only route from the activity to the part
     * objects each page builds in onCreateView.
     */
    private ReservePagerAdapter pagerAdapter;

    /* ミニマップ用のドットイメージのリスト */
    private List pageDots = new ArrayList();
    /* タブ部分のテキスト幅を計算するための Paint */
    private Paint titlePaint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.skipFinishOnResult = true;

        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_section);

        // メニューボタン
        View viewHeaderBar = findViewById(R.id.include_header_bar);
        // The menu result comes back through the REQ_PICK_MENU case of onActivityResult, which
        // picks a page according to the result code.
        viewHeaderBar.findViewById(R.id.footer_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9000_MenuActivity.class);
                startActivityForResult(intent, REQ_PICK_MENU);
            }
        });

        setupBottomMenu();

        // 画面部品のセットアップは遅延させて実行
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                // ReserveSectionFragment.onCreateView reads the header and footer heights with
                // getHeight, which is 0 before layout; creating the adapter here, after the first
                // frame has been posted, gives layout a chance to run before any page view is
                // built.
                setupViews();
            }
        }, 100); // 100msec後に実行

        // 変更結果を受け取る
        getSupportFragmentManager().setFragmentResultListener("REQUEST_CODE_G2050_CHANGE", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                // Each of the four values is read by key; a missing key gives null, which is
                // passed on unchanged to the part.
                Calendar startDateTime = (Calendar) bundle.getSerializable("startDataTime");
                Calendar returnDateTime = (Calendar) bundle.getSerializable("returnDateTime");
                Stores startStore = (Stores) bundle.getSerializable("startStore");
                Stores returnStore = (Stores) bundle.getSerializable("returnStore");
                // 拠点選択画面
                if (viewPager.getCurrentItem() == 1) {
                    // createFragment returns the cached instance, not a new fragment, so this
                    // reaches the part page 1 built in onCreateView; results that arrive on pages
                    // 0, 3 or 4 are ignored.
                    ReserveSectionFragment fragment = (ReserveSectionFragment) pagerAdapter.createFragment(1);
                    fragment.storePart.applyChanges(viewPager.getRootView(), startDateTime, returnDateTime, startStore, returnStore);
                }
                // 予約入力画面
                else if (viewPager.getCurrentItem() == 2) {
                    ReserveSectionFragment fragment = (ReserveSectionFragment) pagerAdapter.createFragment(2);
                    // Page 2 receives the same four values plus this activity, and updates its
                    // reservation data from them.
                    fragment.reservationPart.updateReserveData(viewPager.getRootView(), startDateTime, returnDateTime, startStore, returnStore, G2000_ReserveActivity.this);
                }
            }

        });
    }

    /**
     * 各タブに表示するFragment クラス
     */
    public static class ReserveSectionFragment extends Fragment {
        // フラグメントのもとになるActivity のインスタンス
        private BaseActivity hostActivity;

        // タブごとの各画面の部品
        public ReserveHistoryPage infoPart;
        /**
         * Exactly one of these fields is set per fragment, the one matching its section number;
         * the others stay null.
         */
        public ReserveFormHelper storePart;
        public ReserveFormPart reservationPart;
        public ReserveHistoryList detailPart;
        public ClipListPage optionPart;

        /**
         * 新しいフラグメントのインスタンスを返します。
         */
        public static ReserveSectionFragment newInstance(int sectionNumber, BaseActivity parent) {
            ReserveSectionFragment fragment = new ReserveSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            // Arguments survive fragment recreation, which is what lets findRestoredFragment match
            // a restored fragment to its position; hostActivity is a plain field and does not
            // survive, so onAttach refills it.
            fragment.setArguments(args);
            // ホストActivityを保持
            fragment.hostActivity = parent;

            return fragment;
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // Keeps the activity passed to newInstance if there is one; only a fragment recreated
            // by the framework takes its host from the attaching context.
            if (hostActivity == null && context instanceof BaseActivity) {
                hostActivity = (BaseActivity) context;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // hostActivity is set by newInstance, or from the attached activity in onAttach when
            // the fragment is restored by the framework. Without a host it returns a null view.
            if (hostActivity != null) {
                // ヘッダー、フッターの高さを取得
                View viewAppBar = hostActivity.findViewById(R.id.include_app_bar);
                View viewFotterBar = hostActivity.findViewById(R.id.include_footer_bar);

                // If either bar is missing, both references are logged and no view is returned, so
                // the page stays empty and every part field of this fragment stays null.
                if (viewAppBar == null || viewFotterBar == null) {
                    Logger.warn("\u30d8\u30c3\u30c0\u3001\u30d5\u30c3\u30bf\u304c\u53d6\u5f97\u3067\u304d\u306a\u3044\u3002\uff1aviewAppBar=" + viewAppBar + ", viewFotterBar=" + viewFotterBar);
                    return null;
                } else {
                    // Section numbers 0 to 4 each pick a layout and a part class; any other value
                    // falls through to the final null.
                    int sectionNumber = getArguments().getInt("section_number");
                    if (sectionNumber == 0) {
                        // ここで、候補となるxml を切り替える。
                        View rootView = inflater.inflate(R.layout.fragment_reserve_info, container, false);
                        infoPart = new ReserveHistoryPage();
                        // Each part gets the inflated root, the host activity and the two bar
                        // heights in pixels, as getHeight returns them.
                        infoPart.setupListLayout(rootView, hostActivity, viewAppBar.getHeight(), viewFotterBar.getHeight());

                        return rootView;
                    } else if (sectionNumber == 1) {
                        // ここで、候補となるxml を切り替える。
                        Stores stores = (Stores) hostActivity.getIntent().getSerializableExtra("SELECTION_STORE");
                        View rootView = inflater.inflate(R.layout.fragment_reserve_store, container, false);
                        storePart = new ReserveFormHelper();
                        storePart.setup(rootView, hostActivity, viewAppBar.getHeight(), viewFotterBar.getHeight(), stores);
                        // The notice dialog is shown as soon as page 1's view is built, in
                        // addition to the one shown when page 1 settles in the page-change
                        // callback.
                        storePart.showNoticeDialog(hostActivity);
                        return rootView;
                    } else if (sectionNumber == 2) {
                        View rootView = inflater.inflate(R.layout.fragment_reserve_reserve, container, false);
                        reservationPart = new ReserveFormPart();
                        // Page 2 binds its reservation form through bindSpacedViews rather than
                        // setupListLayout, with the same arguments.
                        reservationPart.bindSpacedViews(rootView, hostActivity, viewAppBar.getHeight(), viewFotterBar.getHeight());

                        return rootView;
                    } else if (sectionNumber == 3) {
                        // ここで、候補となるxml を切り替える。
                        View rootView = inflater.inflate(R.layout.fragment_reserve_detail, container, false);
                        detailPart = new ReserveHistoryList();
                        detailPart.setupListLayout(rootView, hostActivity, viewAppBar.getHeight(), viewFotterBar.getHeight());

                        return rootView;
                    } else if (sectionNumber == 4) {
                        // ここで、候補となるxml を切り替える。
                        View rootView = inflater.inflate(R.layout.fragment_reserve_option, container, false);
                        optionPart = new ClipListPage();
                        optionPart.setupListLayout(rootView, hostActivity, viewAppBar.getHeight(), viewFotterBar.getHeight());

                        return rootView;
                    }
                }
            }
            // Reached with no host activity or an unknown section number.
            return null;
        }
    }

    /**
     * ViewPager2 のタブのTitleをセットします。
     */
    @SuppressWarnings("ConstantConditions")
    private void setTabTitle(TabLayout.Tab tab, int position) {
        // getPageTitle gives null for a position outside 0 to 4, and the tab text is then set to
        // null.
        final CharSequence customPageTitle = pagerAdapter.getPageTitle(position);
        tab.setText(customPageTitle);
    }

    /**
     * 画面で利用する部品類をセットアップします。
     * その他の初期化処理
     */
    private void setupViews() {
        // フラグメント・アダプタ設定
        this.pagerAdapter = new ReservePagerAdapter(getSupportFragmentManager(), getLifecycle());

        // ViewPager2を設定
        this.viewPager = (ViewPager2) this.findViewById(R.id.view_pager2);
        // TabLayoutMediator.attach below needs the adapter to be set first; it throws if the
        // ViewPager2 has none.
        this.viewPager.setAdapter(this.pagerAdapter);

        // ミニマップ(ドット状のイメージのリスト)をセットアップ
        // ここから ----------------------------------
        View viewHeader = this.findViewById(R.id.include_header_bar);
        // 内部のLinearLayoutのほうに
        ViewGroup holder = viewHeader.findViewById(R.id.holder);

        // ドットを追加し、初期表示を設定
        for (int i = 0; i < this.pagerAdapter.getItemCount(); i++) {
            // One dot per page, five in all; the list index equals the page position, which
            // onPageScrolled relies on. Dot 1 starts lit, matching the default target page and the
            // initial underline width set at the end of this method.
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            if (i == 1) {
                imageView.setImageResource(R.drawable.ic_page_dot_on_24dp);
            } else {
                imageView.setImageResource(R.drawable.ic_page_dot_off_24dp);
            }

            // The dot is kept in pageDots and added to the header holder in the same order, so
            // list order matches on-screen order.
            this.pageDots.add(imageView);
            holder.addView(imageView);
        }
        // ここまで ----------------------------------

        TabLayoutWithListener tabs = this.findViewById(R.id.layout_tabs);

        // attach creates one tab per adapter item, titled through setTabTitle, and keeps tab
        // selection in step with the pager from then on.
        new TabLayoutMediator(tabs, this.viewPager, (tab, position) -> this.setTabTitle(tab, position)).attach();
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Consuming every touch event means taps and drags on the strip never reach the tabs; the
        // page changes only by swiping the pager or from code.
        tabs.setOnTouchListener(new View.OnTouchListener() {
            // TabLayoutのタブをタッチさせない
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // タブをスクロールの初めと終わりにおいて、センターになるようにPaddingを設定
        int screenWidth = AppUtils.getScreenSize(this).getWidth();
        int screenCenter = screenWidth / 2;
        View viewGroup = tabs.getChildAt(0);
        // Half the screen width minus 80 px on each side lets the first and last tabs scroll
        // towards the centre; for a 1080 px screen, 1080 / 2 = 540 and the padding is 460 on both
        // sides. Both clipToPadding calls let tabs draw inside that padding.
        viewGroup.setPadding((screenCenter) - 80, 0, (screenCenter) - 80, 0);
        ((LinearLayout) tabs.getChildAt(0)).setClipToPadding(false);
        tabs.setClipToPadding(false);

        // タブ文字幅計測用のダミーTextView
        AppCompatTextView dummyText = new AppCompatTextView(tabs.getContext());
        // The dummy view converts R.dimen.text_md into a pixel text size; titlePaint takes that
        // size, and every underline width is measured with it.
        dummyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.getResources().getDimension(R.dimen.text_md));
        titlePaint.setTextSize(dummyText.getTextSize());

        // 下線
        final View viewIndicator = (View) this.findViewById(R.id.scroll_indicator);

        // タブ切り替え時のイベントを取得
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.debug("\u3010\u5c65\u6b74\u304b\u3089\u4e88\u7d04\u3011onPageScrollStateChanged");
                // Work runs only once scrolling settles, so each page's dialog or bind calls
                // happen once per page change rather than on every scroll frame.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // 画面が切り替わったあとの処理
                    int currentPage = viewPager.getCurrentItem();
                    // タブ1・履歴から予約
                    if (currentPage == 0) {
                        // Each branch fetches the cached fragment for the page: pages 0, 3 and 4
                        // show their notice dialog and bind against the root view, page 1 only
                        // shows its dialog, and page 2 shows its dialog and the important notices.
                        ReserveSectionFragment fragment = (ReserveSectionFragment) G2000_ReserveActivity.this.pagerAdapter.createFragment(0);

                        fragment.infoPart.showNoticeDialog(G2000_ReserveActivity.this);
                        fragment.infoPart.bind(viewPager.getRootView(), G2000_ReserveActivity.this);
                    }
                    // タブ2・拠点選択
                    else if (currentPage == 1) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) G2000_ReserveActivity.this.pagerAdapter.createFragment(1);

                        fragment.storePart.showNoticeDialog(G2000_ReserveActivity.this);
                    }
                    // タブ3・予約入力
                    else if (currentPage == 2) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) G2000_ReserveActivity.this.pagerAdapter.createFragment(2);

                        fragment.reservationPart.showNoticeDialog(G2000_ReserveActivity.this);
                        fragment.reservationPart.showImportantNotices(viewPager.getRootView(), G2000_ReserveActivity.this);
                    }
                    // タブ4・予約履歴
                    else if (currentPage == 3) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) G2000_ReserveActivity.this.pagerAdapter.createFragment(3);

                        fragment.detailPart.showNoticeDialog(G2000_ReserveActivity.this);
                        fragment.detailPart.bind(viewPager.getRootView(), G2000_ReserveActivity.this);
                    }
                    // タブ5・クリップ
                    else if (currentPage == 4) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) G2000_ReserveActivity.this.pagerAdapter.createFragment(4);

                        fragment.optionPart.showNoticeDialog(G2000_ReserveActivity.this);
                        fragment.optionPart.bind(viewPager.getRootView(), G2000_ReserveActivity.this);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ミニマップの選択状態を変更
                // 半分以上スクロールしたら次のページを選択中とみなす
                if (positionOffset >= 0.5f) {
                    // The dot switches at the halfway point: at position 1 an offset of 0.6 lights
                    // dot 2, while 0.4 keeps dot 1. The incremented position also feeds the width
                    // calculation below.
                    position++;
                }
                for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
                    if (i == position) {
                        ((ImageView) G2000_ReserveActivity.this.pageDots.get(i)).setImageResource(R.drawable.ic_page_dot_on_24dp);
                    } else {
                        ((ImageView) G2000_ReserveActivity.this.pageDots.get(i)).setImageResource(R.drawable.ic_page_dot_off_24dp);
                    }
                }

                // 下線のタブ選択状態を変更(サイズ)
                // 考え方：現在のTab(position)から次の位置をオフセットの大きさで、計算して大きくしている
                // 次のタブがOffsetの大きさで少しずつ、大きくなっていく
                // よって、現在のTabの長さは　1.0 - オフセット分
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewIndicator.getLayoutParams();
                // The width blends two measured tab texts by the offset and adds 30 px: (1 −
                // offset) × width of the tab at position + offset × width of the current item's
                // tab + 30. With widths 100 and 160 and an offset of 0.25, that is 75 + 40 + 30 =
                // 145.
                params.width =
                        (int) ((1.0f - positionOffset) * G2000_ReserveActivity.this.titlePaint.measureText(tabs.getTabAt(position).getText().toString())
                                + G2000_ReserveActivity.this.titlePaint.measureText(tabs.getTabAt(viewPager.getCurrentItem()).getText().toString())
                                * positionOffset) + 30;
                viewIndicator.setLayoutParams(params);

                // 現在のタブは色を変更(白)
                // スクロール中は全タブをグレーにする
                if (positionOffset == 0.0f
                        && position == viewPager.getCurrentItem()) {
                    tabs.setTabTextColors(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.color_999999),
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), android.R.color.white));
                } else {
                    tabs.setTabTextColors(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.color_999999),
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.color_999999));
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Defaults to page 1, store selection, when the intent carries no such extra.
        int intentIdx = getIntent().getIntExtra("TARGET_PAGE ", 1);
        // インテントの値のページへ遷移（初期化完了後に遷移するため遅延させる）
        final int targetPage = intentIdx;

        this.viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing false jumps straight to the target without animating through the pages
                // in between.
                viewPager.setCurrentItem(targetPage, false);
            }
        }, 10);

        // 下線の初期幅を設定
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewIndicator.getLayoutParams();
        // 初期表示タブの文字幅 + 余白
        int currentTabPos = 1;
        // Tab 1's text width plus the same 30 px used in onPageScrolled, so the first scroll frame
        // does not change the width.
        params.width = (int) this.titlePaint.measureText(tabs.getTabAt(currentTabPos).getText().toString()) + 30;
        viewIndicator.setLayoutParams(params);
    }

    /**
     * 予約画面の各タブごとの部品をまとめた動的な PagerAdapter 定義。
     */
    public class ReservePagerAdapter extends FragmentStateAdapter {
        // フラグメントのキャッシュ
        private Map fragmentCache = new HashMap();

        /**
         * Uses the activity's fragment manager and lifecycle, the same manager that
         * findRestoredFragment searches.
         */
        public ReservePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Fragments are created on first request, or taken from those restored by the
            // fragment manager, and cached by position. Every later call
            // returns the same instance, so the part fields set in onCreateView are the ones the
            // activity updates. A part field stays null until that fragment's view has been
            // created.
            if (this.fragmentCache.get(position) == null) {
                // After recreation, the framework-restored fragment is reused so the cache holds
                // the fragments actually on screen, not new ones without views.
                ReserveSectionFragment fragment = findRestoredFragment(position);
                if (fragment == null) {
                    fragment = ReserveSectionFragment.newInstance(position, G2000_ReserveActivity.this);
                }
                // Keyed by the boxed position; the entry is never replaced or removed, so the
                // first instance found or made stays for this adapter's life.
                this.fragmentCache.put(position, fragment);
            }
            return (Fragment) this.fragmentCache.get(position);
        }

        /**
         * Scans the support fragment manager for a ReserveSectionFragment whose section_number
         * argument equals the position, returning the first match or null. The default of −1 means
         * a fragment whose arguments lack the key never matches a page from 0 to 4.
         */
        private ReserveSectionFragment findRestoredFragment(int position) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof ReserveSectionFragment && f.getArguments() != null
                        && f.getArguments().getInt("section_number", -1) == position) {
                    return (ReserveSectionFragment) f;
                }
            }
            return null;
        }

        /**
         * This count also sets how many dots and tabs setupViews creates.
         */
        @Override
        public int getItemCount() {
            // 履歴から予約・拠点選択・予約入力・予約履歴・クリップ
            return 5;
        }

        /**
         * Called by setTabTitle through the mediator; positions outside 0 to 4 give null.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.page_title_from_history);
                case 1:
                    return getString(R.string.page_title_store_select);
                case 2:
                    return getString(R.string.page_title_reserve);
                case 3:
                    return getString(R.string.page_title_reserve_history);
                case 4:
                    return getString(R.string.page_title_reserve_clip);
            }
            return null;
        }

    }

    /**
     * Activity からの結果を受け取る
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // キャンセル等の場合は何もしない。
        if (resultCode == RESULT_CANCELED || resultCode == 3 || resultCode == 1000) {
            // Result codes RESULT_CANCELED, 3 and 1000 end handling here, before any extras are
            // read.
            return;
        } else {
            // The three extras are read only when an intent came back; each is null if absent.
            Stores paramStores = null;
            Cars paramCar = null;
            Classes paramClasses = null;
            if (data != null) {
                paramStores = (Stores) data.getSerializableExtra("SELECTION_STORE");
                paramCar = (Cars) data.getSerializableExtra("SELECTED_CAR_DATA");
                paramClasses = (Classes) data.getSerializableExtra("SELECTION_CLASSES");
            }

            // Most cases act only when the current page is 1 or 2; the car-type, number, web-view
            // and completion cases always address page 2.
            switch (requestCode) {
                case REQ_PICK_DATETIME: // 日時選択
                    // Pickup and return times come back as Calendar values; page 1 stores them
                    // with setDateTimes, page 2 with updateDateViews, and other pages ignore them.
                    Calendar start = (Calendar) data.getSerializableExtra("PICKUP_DATE");
                    Calendar end = (Calendar) data.getSerializableExtra("RETURN_DATE");

                    // 拠点選択画面の場合
                    if (this.viewPager.getCurrentItem() == 1) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(1);
                        fragment.storePart.setDateTimes(this.viewPager.getRootView(), start, end);
                    }
                    // 予約入力画面の場合
                    else if (this.viewPager.getCurrentItem() == 2) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                        fragment.reservationPart.updateDateViews(viewPager.getRootView(), start, end);
                    }

                    return;
                case REQ_STORE_SELECT:
                    // 拠点選択画面の場合
                    if (this.viewPager.getCurrentItem() == 1) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(1);
                        // Page 1 takes the selected store alone; page 2 also refreshes its
                        // condition views after applying the stores.
                        fragment.storePart.onStoreSelected(viewPager.getRootView(), paramStores);
                    }
                    // 予約入力画面の場合
                    else if (this.viewPager.getCurrentItem() == 2) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                        fragment.reservationPart.applyStores(viewPager.getRootView(), this, paramStores);
                        fragment.reservationPart.updateConditionViews(viewPager.getRootView());
                    }
                    return;
                case REQ_CONFIRM:
                    // 拠点選択画面の場合
                    if (this.viewPager.getCurrentItem() == 1) {
                        // Defaults when an extra is absent: smoking false, four-wheel drive false,
                        // automatic true, studless tyres false. Only page 1 uses these; page 2
                        // receives just the car and class.
                        Boolean paramSmoke = data.getBooleanExtra("SELECTION_CAR_CONDITION_SMOKE", false);
                        Boolean paramFourWd = data.getBooleanExtra("SELECTION_CAR_CONDITION_FOURWD", false);
                        Boolean paramAt = data.getBooleanExtra("SELECTION_CAR_CONDITION_AT", true); // AT限定
                        Boolean paramStudLess = data.getBooleanExtra("SELECTION_STUD_LESS", false);
                        ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(1);
                        fragment.storePart.confirmReservation(this, paramCar, paramClasses, paramSmoke, paramFourWd, paramAt, paramStudLess);
                    }
                    // 予約入力画面の場合
                    else if (this.viewPager.getCurrentItem() == 2) {
                        ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                        fragment.reservationPart.onCarSelected(this, viewPager.getRootView(), paramCar, paramClasses);
                    }

                    return;
                case REQ_CAR_TYPE_SELECT: {
                    // 予約入力画面の場合
                    ReserveSectionFragment fragment = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                    String smoke = data.getStringExtra("SELECTION_SMOKE");
                    String drive = data.getStringExtra("SELECTION_DRIVE");
                    String trans = data.getStringExtra("SELECTION_TRANSMISSION");
                    String stud = data.getStringExtra("SELECTION_STUD_LESS");
                    fragment.reservationPart.setConditionsFromStrings(this.viewPager.getRootView(), smoke, drive, trans, stud);

                    // 車種選択をクリアして選び直す
                    if (resultCode == RES_SELECTED_AUTO_CAR_TYPE) {
                        ReserveDatas data1 = fragment.reservationPart.getReserveData();
                        data1.setClasses(null);
                        data1.setCars(null);
                        data1.welcabType = Cars.COLUMN_WELCAB_TYPES_NONE;
                        fragment.reservationPart.bindCarInfo(this.viewPager.getRootView());

                        fragment.reservationPart.startCarTypeActivity(this);
                        return;
                    }
                    return;
                }
                case REQ_PICK_MENU:
                    // For result codes other than 10001 and 10002: page 2 applies the store with
                    // type Both and stays, while any other page moves to page 1 and passes the
                    // store to its part.
                    if (resultCode != 10001 && resultCode != 10002) {
                        // 予約入力画面の場合
                        if (this.viewPager.getCurrentItem() == 2) {
                            ReserveSectionFragment fragment5 = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                            fragment5.reservationPart.applyStoresWithType(viewPager.getRootView(), this, paramStores, G2020_SelectStore.StoreSelectType.Both);
                            return;
                        }
                        // ViewPager2.setCurrentItem(int) scrolls smoothly; the part of page 1 is
                        // updated right away, without waiting for the scroll to end.
                        viewPager.setCurrentItem(1); // 拠点選択に変更
                        ReserveSectionFragment fragment6 = (ReserveSectionFragment) this.pagerAdapter.createFragment(1);
                        fragment6.storePart.onStoreSelected(viewPager.getRootView(), paramStores);
                        return;
                    }
                    viewPager.setCurrentItem(1); // 拠点選択に変更
                    // 重要なお知らせを再表示
                    View insertPlace = ((ReserveSectionFragment) this.pagerAdapter.createFragment(1)).storePart.getRootView().findViewById(R.id.onepage_description_item);
                    if (insertPlace != null) {
                        ImportantNoticesView importantNoticesView = (ImportantNoticesView) insertPlace.getParent().getParent();
                        importantNoticesView.populateNotices(this);
                    }
                    return;
                case REQ_PICK_NUM:
                    ReserveSectionFragment fragment2 = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                    // One car when no count is returned.
                    int number = data.getIntExtra("SELECTION_CAR_NUM", 1);
                    fragment2.reservationPart.setCarCount(viewPager.getRootView(), number);
                    return;
                case REQ_RESERVE_WEB_VIEW:
                    ReserveSectionFragment fragment3 = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                    // Reopens the reservation web view with false; the completion case below
                    // passes true instead.
                    fragment3.reservationPart.startReserveWebView(this, false);
                    return;
                case REQ_RESERVE_COMPLETE:
                    ReserveSectionFragment fragment4 = (ReserveSectionFragment) this.pagerAdapter.createFragment(2);
                    // Result code 203 sends the user to login; any other accepted code reopens the
                    // web view.
                    if (resultCode == 203) {
                        fragment4.reservationPart.startLoginActivity(this);
                    } else {
                        fragment4.reservationPart.startReserveWebView(this, true);
                    }
                    return;
            }
        }
    }

    @Override
    protected void onResume() {
        // When setupViews has run, reselecting the tab at the selected position reapplies its
        // selected state on every resume.
        super.onResume();

        // タブの選択状態を再設定
        if (this.viewPager != null) {
            TabLayoutWithListener tabs = this.findViewById(R.id.layout_tabs);
            tabs.selectTab(tabs.getTabAt(tabs.getSelectedTabPosition()));
        }

        // アプリケーションレビューダイアログ表示
        this.showAppReviewDialog();
    }

}
