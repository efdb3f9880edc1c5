/*
 * Shows the user's upcoming reservations as swipeable pages, each with a map, or a no-data area
 * when there are none. onStart loads the reservations into pendingReserves and asks for location
 * permission, but only when the list is non-empty and GPS is on. onResume hands that list (or a
 * fresh load if it is null) to showReserves and then clears it. showReserves builds a
 * ReservePagerAdapter, indicator dots, a TabLayoutMediator and a page-change callback that keeps
 * the dots, the tab underline width and the tab colours in step with the swipe. Each page is a
 * ReserveSectionFragment whose ReservationMapPresenter starts location updates on resume and stops
 * them on stop; onActivityResult handles returns from the menu (205) and request 300.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;
import app.reserve.list.ReservationMapPresenter;
import app.util.AppUtils;
import app.util.EmptyChecks;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.views.TabLayoutWithListener;

/**
 * 予約・利用一覧画面.
 */
public class G3000_UseActivity extends BaseActivity {

    // Indicatorのドットリスト
    private List indicatorDots = new ArrayList();
    /**
     * Rebuilt on each showReserves call with a non-empty list; stays null while the list is empty,
     * which is why onRequestPermissionsResult checks it.
     */
    private ReservePagerAdapter adapter;
    /**
     * Number of reservation pages; 0 when the list is null or empty.
     */
    public int pageCount;
    // Paintオブジェクトの生成
    private Paint paint = new Paint();
    /**
     * The pager, mediator and callback are kept so the next showReserves call can detach and
     * unregister the old ones before binding a new adapter; otherwise repeated onResume calls
     * would stack callbacks on the same pager.
     */
    private ViewPager2 viewPager;
    private TabLayoutMediator mediator;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Handoff from onStart to onResume; null means onResume loads the data itself, and onResume
     * resets it to null after use.
     */
    List pendingReserves = null;

    /**
     * タブタイトル指定
     */
    private void bindTabTitle(TabLayout.Tab tab, int position) {
        // Called by TabLayoutMediator once per tab, so titles come from whichever adapter is
        // current.
        tab.setText(adapter.getPageTitle(position));
    }

    /**
     * 予約情報取得
     */
    private List loadUseDatas() {
        // Keeps only reservations whose isUseDisplayedData is true and attaches their start and
        // return store records; returns an empty list when none qualify.
        List<ReserveDatas> usingDatas = ReserveDataQuery.findFutureWithCars();
        final List<ReserveDatas> usedDatas = new ArrayList<>();
        for (ReserveDatas reserveData : usingDatas) {
            if (!reserveData.isUseDisplayedData()) {
                continue;
            }
            // Store records are looked up by the store code paired with its R-store code, once for
            // the start store and once for the return store.
            Stores stores = new Stores();
            reserveData.setStartStoresData(stores.getStore(reserveData.startStore, reserveData.startRStore));
            reserveData.setReturnStoresData(stores.getStore(reserveData.returnStore, reserveData.returnRStore));
            usedDatas.add(reserveData);
        }
        return usedDatas;
    }

    /**
     * 予約一覧画面イベント処理
     *
     * @param reserves 予約一覧
     */
    private void showReserves(final List reserves) {
        // ログインメッセージ表示フラグ
        if (ToyoRentaApplication.getPreference().isFirstG3000()) {
            // First-visit banner: tapping text3 clears the flag and hides the banner, then may
            // show the notice banner, so the two appear one after the other rather than together.
            TextView titleTextView = findViewById(R.id.G3000W01BtnArea1).findViewById(R.id.G3000W01MsgTop);
            titleTextView.setText(R.string.G3000W01MsgLoginT);
            findViewById(R.id.G3000W01BtnArea1).findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToyoRentaApplication.getPreference().setFirstG3000(false);
                    findViewById(R.id.G3000W01BtnArea1).setVisibility(View.GONE);
                    boolean showActivateMessage = ToyoRentaApplication.getPreference().isFirstG3050();
                    boolean hasLoggedIn = ToyoRentaApplication.getInstance().hasLoginId();
                    if (showActivateMessage && hasLoggedIn && !EmptyChecks.isNullOrEmptyList(reserves)) {
                        showNotice();
                    }
                }
            });
            findViewById(R.id.G3000W01BtnArea1).setVisibility(View.VISIBLE);
        } else {
            // Without the first-visit banner, the notice is shown at once under the same three
            // conditions: the G3050 flag is set, a login id exists and the list is non-empty.
            boolean showActivateMessage = ToyoRentaApplication.getPreference().isFirstG3050();
            boolean hasLoggedIn = ToyoRentaApplication.getInstance().hasLoginId();
            if (showActivateMessage && hasLoggedIn && !EmptyChecks.isNullOrEmptyList(reserves)) {
                showNotice();
            }
        }

        pageCount = EmptyChecks.isNullOrEmptyList(reserves) ? 0 : reserves.size();
        if (pageCount == 0) {
            findViewById(R.id.G3000W01TabContent).setVisibility(View.GONE);
            findViewById(R.id.G3000W01NoData).setVisibility(View.VISIBLE);
            findViewById(R.id.G3000W01BtnArea2).setVisibility(View.VISIBLE);
            if(!ToyoRentaApplication.getInstance().hasLoginId()) {
                findViewById(R.id.login_user_area).setVisibility(View.VISIBLE);
            }

        } else {
            findViewById(R.id.G3000W01NoData).setVisibility(View.GONE);
            findViewById(R.id.G3000W01BtnArea2).setVisibility(View.GONE);
            findViewById(R.id.G3000W01TabContent).setVisibility(View.VISIBLE);
            // ViewPagerで画面を生成
            adapter = new ReservePagerAdapter(getSupportFragmentManager(), pageCount, getLifecycle(), reserves);
            viewPager = findViewById(R.id.pager);
            // Detach and unregister before setAdapter so the old mediator and callback no longer
            // act on the pager.
            if (mediator != null) mediator.detach();
            if (pageChangeCallback != null) viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager.setAdapter(adapter);
            // Starts on page 0, which matches dot 0 being drawn white below.
            viewPager.setCurrentItem(0);

            // ViewPageのIndicator設定
            ViewGroup indicator = findViewById(R.id.G3000W01FixedT).findViewById(R.id.viewPagerCountDots);
            // Clearing both the view and the list keeps indicatorDots indexed exactly like pager
            // positions, which the scroll callback relies on.
            indicator.removeAllViews();  // Remove all previously added views
            indicatorDots.clear();  // Clear the previous list of dots
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ImageView indicatorDot = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                indicatorDot.setLayoutParams(params);

                if (i == 0) {
                    indicatorDot.setImageResource(R.drawable.white_indicator_dot);
                } else {
                    indicatorDot.setImageResource(R.drawable.gray_indicator_dot);
                }
                indicatorDots.add(indicatorDot);
                indicator.addView(indicatorDot);
            }

            // TabLayout取得
            TabLayoutWithListener tabLayout = findViewById(R.id.tabs);
            // The mediator creates one tab per page, titled through bindTabTitle.
            mediator = new TabLayoutMediator(tabLayout, viewPager,
                    // タブタイトル指定
                    this::bindTabTitle);
            mediator.attach();

            // TabLayoutをスクロール可能に設定
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            // TabLayoutのタッチ無効
            tabLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch means tabs cannot be tapped or dragged; pages change
                    // only by swiping the pager.
                    return true;
                }
            });
            // Screan size
            int screenWidth = AppUtils.getScreenSize(this).getWidth();
            // Side padding is half the screen minus 35dp, so the first and last tabs can scroll to
            // the centre. For example, with a width of 1080px and a density of 3, each side gets
            // 540 - 105 = 435px. Clipping is turned off so tabs still draw inside that padding.
            View slidingTabStrip = tabLayout.getChildAt(0);
            slidingTabStrip.setPadding((int) (screenWidth / 2 - 35 * getResources().getDisplayMetrics().density), 0,
                    (int) (screenWidth / 2 - 35 * getResources().getDisplayMetrics().density), 0);
            ((LinearLayout) tabLayout.getChildAt(0)).setClipToPadding(false);
            tabLayout.setClipToPadding(false);

            // TabLayoutのテキストフォントサイズの取得
            AppCompatTextView textView = new AppCompatTextView(tabLayout.getContext());
            // The throwaway text view converts the dimension into the same pixel size a tab label
            // uses, so paint.measureText returns widths that match the tab text.
            float textSize = getResources().getDimension(R.dimen.tab_text_size);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            paint.setTextSize(textView.getTextSize());


            // ViewPageのスクロールイベント IndicatorとTabLayoutのIndicatorおよびタブの選択してた色の更新
            final View indicatorView = findViewById(R.id.viewPager_indicator);
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Rounds to the nearer page: at position 1 with an offset of 0.6, updatedPos
                    // is 2, so dot 2 turns white and all other dots grey.
                    int updatedPos = (positionOffset >= 0.5f) ? (position + 1) : position;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (i == updatedPos) {
                            ((ImageView) indicatorDots.get(i)).setImageResource(R.drawable.white_indicator_dot);
                        } else {
                            ((ImageView) indicatorDots.get(i)).setImageResource(R.drawable.gray_indicator_dot);
                        }
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                    // Blends two label widths: (1 - offset) times the width of the updatedPos tab
                    // title plus offset times the width of the current item's title. At offset 0
                    // this is just the updatedPos title width; 30px is then added as margin.
                    int currentWidth = (int) ((1 - positionOffset) * paint.measureText(tabLayout.getTabAt(updatedPos).getText().toString()) + positionOffset * paint.measureText(tabLayout.getTabAt(viewPager.getCurrentItem()).getText().toString()));
                    params.width = currentWidth + 30;
                    indicatorView.setLayoutParams(params);
                    // The selected tab is white only when scrolling has settled (offset 0) on the
                    // current item; during a swipe every tab is grey.
                    if (positionOffset == 0 && updatedPos == viewPager.getCurrentItem()) {
                        tabLayout.setTabTextColors(
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.text_gray_grey),
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), android.R.color.white)
                        );
                    } else {
                        tabLayout.setTabTextColors(
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.text_gray_grey),
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.text_gray_grey)
                        );
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            // Registered last, after the dots, the paint size and the mediator exist, because the
            // callback reads all of them.
            viewPager.registerOnPageChangeCallback(pageChangeCallback);

            // TabLayoutのタブモード変更
            if (pageCount > 1) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    }

    // お知らせ表示
    private void showNotice() {
        TextView titleTextView = findViewById(R.id.G3000W02BtnArea).findViewById(R.id.G3000W01MsgTop);
        titleTextView.setText(R.string.G3000W02MsgLoginT);
        findViewById(R.id.G3000W02BtnArea).findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToyoRentaApplication.getPreference().setFirstG3050(false);
                findViewById(R.id.G3000W02BtnArea).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.G3000W02BtnArea).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result codes RESULT_CANCELED, 3 and 1000 are ignored for every request code.
        if (resultCode == RESULT_CANCELED
                || resultCode == 3
                || resultCode == 1000)
            return;
        switch(requestCode) {
            // メニュー画面からの戻り
            case 205:
                // Returning from the menu with 10001 or 10002 opens G2000_ReserveActivity and
                // closes this screen.
                if ((resultCode == 10001) || (resultCode == 10002)) {
                    Intent i = new Intent();
                    i.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
            // Request 300 restarts this activity so the list is reloaded from scratch.
            case 300:
                // 予約・利用一覧 画面に再遷移
                startActivity(new Intent(this, G3000_UseActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipFinishOnResult = true;
        keepOpenOnResult = true;
        setContentView(R.layout.g3000w01);
        // ハンバーガーボタンクリック
        findViewById(R.id.hamburgerMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextIntent = new Intent(v.getContext(), G9000_MenuActivity.class);
                // Request code 205 routes the menu's result to the matching case in
                // onActivityResult.
                startActivityForResult(nextIntent, 205);
            }
        });
        setupBottomMenu();
        showAppReviewDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Asks the pager to rebind its pages after a permission answer; skipped when no adapter
        // was built because the list was empty.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Uses the list onStart just loaded when there is one, avoiding a second query; after use
        // it is cleared so a later onResume without onStart loads fresh data.
        if (pendingReserves == null) {
            pendingReserves = this.loadUseDatas();
        }
        showReserves(pendingReserves);
        pendingReserves = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returns before any location request when there are no reservations; with GPS off, a
        // connection error dialog is shown instead of the permission request.
        final List reserves = this.loadUseDatas();
        pendingReserves = reserves;
        if (EmptyChecks.isNullOrEmptyList(pendingReserves)) {
            return;
        }
        if (!isGpsEnabled()) {
            showConnectionErrorDialog();
            return;
        }
        Logger.debug("gpsEnabled");
        requestLocationPermission();
    }

    /**
     * 予約表示
     */
    public class ReservePagerAdapter extends FragmentStateAdapter {

        /**
         * pageCount comes from showReserves and equals the size of reserves there.
         */
        private int pageCount;
        final List reserves;
        private Map fragmentCache = new HashMap();

        public ReservePagerAdapter(@NonNull FragmentManager fm, int pageCount, @NonNull Lifecycle lifecycle, final List reserves) {
            super(fm, lifecycle);
            this.pageCount = pageCount;
            this.reserves = reserves;
        }
        /**
         * Each page gets its position and its reservation through the fragment's arguments.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each call creates a new fragment; the cache holds the latest instance for the
            // position.
            fragmentCache.put(position, ReserveSectionFragment.newInstance(position, (ReserveDatas) reserves.get(position)));

            return (Fragment) fragmentCache.get(position);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        /**
         * With one page the title has no number; otherwise it is numbered from 1, so position 0 of
         * 3 is formatted with argument 1. The in-use suffix is added when that reservation's
         * isInUse is true.
         */
        public CharSequence getPageTitle(int position) {
            String title;
            // 1件のみの場合はタイトルのNoを表示しない
            if (getItemCount() <= 1) {
                title = getString(R.string.G3000W01TabTitle);
            } else {
                title = getResources().getString(R.string.G3000W01TabTitle_arg, position + 1);
            }

            return (reserves != null && ((ReserveDatas) reserves.get(position)).isInUse())
                    ? title + getString(R.string.G3000W01TabTitleInUse)
                    : title;
        }
    }

    /**
     * 予約設定
     */
    public static class ReserveSectionFragment extends Fragment {

        private View rootView;
        /**
         * Keyed by section number; each fragment only ever stores and reads its own entry.
         */
        public Map presenters = new HashMap();

        /**
         * The reservation is stored serialized in the arguments, so it is restored with the
         * fragment when the fragment is recreated.
         */
        public static ReserveSectionFragment newInstance(int sectionNumber, ReserveDatas reservation) {
            ReserveSectionFragment fragment = new ReserveSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            args.putSerializable("section_data", reservation);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(
                @NonNull LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            int sectionNumber = getArguments().getInt("section_number");
            ReserveDatas reserveData = (ReserveDatas)getArguments().getSerializable("section_data");

            // 前回のrootViewを親から外す
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) parent.removeView(rootView);
            }

            // On InflateException only a warning is logged and rootView keeps its earlier value,
            // which is what bindView and the return statement then receive.
            try {
                rootView = inflater.inflate(R.layout.reservation_item, container, false);
            } catch (InflateException e) {
                Logger.warnWithThrowable("", e);
            }
            // Each onCreateView replaces the presenter for this section. bindView gets the
            // activity's header and operation-area heights and the child map fragment, so it must
            // run after those activity views exist.
            presenters.put(sectionNumber, new ReservationMapPresenter(reserveData, getContext()));
            ((ReservationMapPresenter)presenters.get(sectionNumber)).bindView(rootView, (BaseActivity) getActivity(), getActivity().findViewById(R.id.headerArea).getHeight(), getActivity().findViewById(R.id.G3000W01AreaOperation).getHeight(), (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            // The map is refreshed and location updates are started before super.onResume, using
            // the presenter created in onCreateView.
            int sectionNumber = getArguments().getInt("section_number");
            ((ReservationMapPresenter)presenters.get(sectionNumber)).refreshMap();
            ((ReservationMapPresenter)presenters.get(sectionNumber)).startLocationUpdates();
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onStop() {
            // Location updates and the refresh timer are stopped whenever the page leaves the
            // screen, mirroring onResume.
            int sectionNumber = getArguments().getInt("section_number");
            ((ReservationMapPresenter)presenters.get(sectionNumber)).stopLocationUpdates();
            ((ReservationMapPresenter)presenters.get(sectionNumber)).cancelRefreshTimer();
            super.onStop();
        }

        @Override
        public void onDestroyView() {
            // The refresh timer is cancelled again when the view is destroyed, since onCreateView
            // will create a new presenter for the next view.
            int sectionNumber = getArguments().getInt("section_number");
            ((ReservationMapPresenter)presenters.get(sectionNumber)).cancelRefreshTimer();
            super.onDestroyView();
        }
    }

}
