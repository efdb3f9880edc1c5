/*
 * Shows news in swipeable category pages, each a list fragment, with a row of page-dot icons and a
 * sliding highlight behind the current tab title. onCreate loads the category list and a
 * category-to-news map, from a cached JSON string if it is under five minutes old or from the
 * network otherwise, and then setupTabs builds the pager, the dots and the tab strip.
 * onPageScrolled keeps the dots, the highlight width and the tab text colours in step with the
 * pager. onResume checks version info, and a 513 status reroutes the bottom menu buttons to the
 * maintenance screen using the response and status code stored in this activity's fields.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import adapter.DateUtils;

import app.base.ResultForwardActivity;

import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import app.util.AppUtils;

import app.news.NewsItem;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.logic.NewsRepository;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ClearableMaster;
import jp.co.melneren.rent.app.android.views.ImportantNoticesView;
import jp.co.melneren.rent.app.android.views.TabLayoutWithListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースを表示するタブを含む画面
 */
public class G4000_NewsActivity extends ResultForwardActivity {

    /**
     * Dot icons, one per page in page order; onPageScrolled indexes this list by page position, so
     * it must be filled in the same order as the adapter's pages.
     */
    private List indicatorViews = new ArrayList();
    private NewsPagerAdapter pagerAdapter;
    private ViewPager2 viewPager;
    /**
     * Measures tab title widths for the highlight; setupTabs gives it the tab text size so that
     * the measured width matches the drawn title.
     */
    private Paint titlePaint = new Paint();

    /**
     * 最後に受け取ったレスポンス
     */
    private String response;

    /**
     * レスポンスのステータスコード
     */
    private int statusCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipFinishOnResult = true;

        setContentView(R.layout.a_4000_news_activity);

        this.findViewById(R.id.btn_manage_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuIntent = new Intent(view.getContext(), G9000_MenuActivity.class);
                // Request code 205 is matched in onActivityResult, where result codes 10001 and
                // 10002 send the user to the reserve screen.
                startActivityForResult(menuIntent, 205);
            }
        });
        setupBottomMenu();

        // The welcome notice shows only while the first-visit flag is set; closing it clears the
        // flag, so it does not show on later visits.
        if(ToyoRentaApplication.getPreference().isFirstG4000()) {
            View warningView = findViewById(R.id.important_notices);
            TextView warning = warningView.findViewById(R.id.txt_notice_warning);
            warning.setText(R.string.notice_welcome_text);
            warningView.findViewById(R.id.notice_warning_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToyoRentaApplication.getPreference().setFirstG4000(false);
                    findViewById(R.id.important_notices).setVisibility(View.GONE);
                }
            });
            warningView.setVisibility(View.VISIBLE);
        }

        indicatorViews = new ArrayList();
        // ここでニュースリストを取得
        final List categories = NewsRepository.getNewsCategories();
        ToyoRentaPreference pref = ToyoRentaPreference.getInstance(this);
        String json = pref.getStringValue("newsCache");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long cacheTime = pref.getLongValue("newsCacheTime");

        // キャッシュが無いか5分より古い場合は再取得する
        if (TextUtils.isEmpty(json) || currentTime - cacheTime > 5 * 60 * 1000) {
            NewsRepository.fetchNews(this, new ResponseHandler() {
                @Override
                public void onResponse2(int statusCode, Object response) {
                    handleNewsMap(statusCode, (HashMap) response);
                }

                public void handleNewsMap(int statusCode, HashMap map) {
                    setupTabs(categories, map);
                }
            });
        } else {
            try {
                HashMap map = NewsRepository.parseNews(new JSONObject(json));
                setupTabs(categories, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MasterDataSync.fetchVersionInfo(this, new JsonResponseHandler(this) {
            @Override
            public void navigateToMaintenance(int statusCode, String responseStr) {
                G4000_NewsActivity.this.statusCode = statusCode;
                G4000_NewsActivity.this.response = responseStr;

                // Status 513 keeps the user on this screen but removes the menu button's listener
                // and makes the bottom menu buttons open the maintenance screen; any other status
                // gets the handler's default maintenance handling.
                if (statusCode == 513) {
                    G4000_NewsActivity.this.findViewById(R.id.btn_manage_menu).setOnClickListener(null);
                    G4000_NewsActivity.this.resetMenuListeners();
                } else {
                    super.navigateToMaintenance(statusCode, responseStr);
                }
            }
        });
    }

    private void setupTabs(List list, HashMap hashMap) {
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), list, hashMap, getLifecycle());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        LinearLayout indicatorLayout = findViewById(R.id.tabIndicatorLayout).findViewById(R.id.indicatorLayout);
        // Clearing first keeps the layout at one dot per page if this method runs again.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Dot 1 starts highlighted because setupTabs later jumps to page 1 before returning to
            // page 0; onPageScrolled then repaints every dot.
            if (i == 1) {
                imageView.setImageResource(R.drawable.icon_press);
            } else {
                imageView.setImageResource(R.drawable.icon);
            }
            indicatorViews.add(imageView);
            indicatorLayout.addView(imageView);
        }
        TabLayoutWithListener tabLayout = findViewById(R.id.tabLayout);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTabTitle(tab, position)).attach();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Consuming every touch on the tab strip means tabs cannot be tapped or dragged, so pages
        // change only by swiping the pager.
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        int ScreenWidth = AppUtils.getScreenSize(this).getWidth();
        View parent = tabLayout.getChildAt(0);
        // Side padding lets the first and last titles scroll to near the screen centre. With a
        // 1080 px screen and density 3, the left padding is 540 - 120 = 420 px and the right
        // padding is 540 - 90 = 450 px.
        parent.setPadding((int) (ScreenWidth / 2 - 40 * getResources().getDisplayMetrics().density), 0, (int) (ScreenWidth / 2 - 30 * getResources().getDisplayMetrics().density), 0);
        ((LinearLayout) tabLayout.getChildAt(0)).setClipToPadding(false);
        // Turning off padding clipping on both the strip and its inner layout keeps titles that
        // are scrolled into the padding visible.
        tabLayout.setClipToPadding(false);
        ((ImageView) findViewById(R.id.menu_backdrop)).setImageResource(((ToyoRentaApplication) getApplication()).getPendingCount());
        // An unattached text view is used only to turn the dimension into the text size a view
        // applies, and the paint then copies that size.
        AppCompatTextView dummyTextView = new AppCompatTextView(tabLayout.getContext());
        dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_textSize));
        titlePaint.setTextSize(dummyTextView.getTextSize());
        View focusIndicator = findViewById(R.id.tabBack);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                TabLayout.Tab tab1;
                TabLayout.Tab tab2;
                // Past the halfway point the next page counts as the focused one, so the dots and
                // the highlight target switch at offset 0.5 rather than when scrolling ends.
                if (positionOffset >= 0.5f) {
                    position += 1;
                }
                for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
                    if (i == position) {
                        ((ImageView) indicatorViews.get(i)).setImageResource(R.drawable.icon_press);
                    } else {
                        ((ImageView) indicatorViews.get(i)).setImageResource(R.drawable.icon);
                    }
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusIndicator.getLayoutParams();
                tab1 = tabLayout.getTabAt(position);
                tab2 = tabLayout.getTabAt(viewPager.getCurrentItem());
                // Blends the widths of the two titles by the scroll offset and adds a 30 px
                // margin. For example, widths 100 and 60 at offset 0.25 give 100 * 0.75 + 60 *
                // 0.25 + 30 = 120.
                params.width = (int) (titlePaint.measureText(tab1.getText().toString()) * (1 - positionOffset)
                        + titlePaint.measureText(tab2.getText().toString()) * positionOffset + 30);
                focusIndicator.setLayoutParams(params);
                // The selected title turns white on the highlight only when scrolling has settled
                // on the current page; during a scroll every title uses the primary colour.
                if (positionOffset == 0) {
                    if (position == viewPager.getCurrentItem()) {
                        tabLayout.setTabTextColors(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.primary_color), ContextCompat.getColor(ToyoRentaApplication.getContext(), android.R.color.white));
                    } else {
                        tabLayout.setTabTextColors(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.primary_color), ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.primary_color));
                    }
                } else {
                    tabLayout.setTabTextColors(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.primary_color), ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.primary_color));
                }

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // Switching to page 1 and then back to page 0 after 10 ms makes the pager report a scroll
        // for page 0, which runs onPageScrolled to set the dots and colours.
        viewPager.setCurrentItem(1, false);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0, false);
            }
        }, 10);
        // Sizes the highlight for tab 0's title before any scroll callback, using the same 30 px
        // margin as onPageScrolled.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusIndicator.getLayoutParams();
        params.width = (int) titlePaint.measureText(tabLayout.getTabAt(0).getText().toString()) + 30;
        focusIndicator.setLayoutParams(params);
    }

    private void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(pagerAdapter.getPageTitle(position));
    }

    /**
     * Builds one list fragment per category. The map is keyed by each category's name, and its
     * value becomes that page's news list, so a category missing from the map gets a null list.
     */
    public class NewsPagerAdapter extends FragmentStateAdapter {

        List categories;

        HashMap categoryMap;

        public NewsPagerAdapter(FragmentManager fa, List categories, HashMap hashMap, Lifecycle lifecycle) {
            super(fa, lifecycle);
            this.categories = categories;
            this.categoryMap = hashMap;
        }

        @Override
        public Fragment createFragment(int position) {
            ClearableMaster category = (ClearableMaster) this.categories.get(position);
            return NewsListFragment.newInstance(position, (ArrayList) this.categoryMap.get(category.name));
        }

        /**
         * Tab titles come from the category's value field, not from the name that is used as the
         * map key.
         */
        public CharSequence getPageTitle(int position) {
            return ((ClearableMaster) this.categories.get(position)).value;
        }

        @Override
        public int getItemCount() {
            return this.categories.size();
        }

    }

    /**
     * メインメニューボタン
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String backName;
            // Maps the clicked bottom menu button to the screen the maintenance screen should
            // return to; unknown ids fall back to the reserve screen.
            switch (v.getId()) {
                case R.id.menu_reserve:
                    backName = G2000_ReserveActivity.class.getName();
                    break;
                case R.id.menu_use:
                    backName = G3000_UseActivity.class.getName();
                    break;
                case R.id.menu_mypage:
                    backName = G1000_MyPageActivity.class.getName();
                    break;
                default:
                    backName = G2000_ReserveActivity.class.getName();
            }

            // Passes the response and status code stored in onResume so the maintenance screen can
            // show them, and this screen then finishes.
            Intent intent = new Intent(v.getContext(), G2001_SystemMaintenanceActivity.class);
            intent.putExtra("INTENT_EXTRA_KEY_RESPONSE", response);
            intent.putExtra("INTENT_EXTRA_KEY_STATUS_CODE", statusCode);
            intent.putExtra("INTENT_EXTRA_KEY_CLASSNAME", backName);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Points the inherited bottom menu listener fields at the maintenance listener, then re-runs
     * the base bottom menu setup with those fields in place.
     */
    private void resetMenuListeners() {
        this.reserveClickListener = this.menuClickListener;
        this.useClickListener = this.menuClickListener;
        this.myPageClickListener = this.menuClickListener;
        super.setupBottomMenu();
    }

    public static class NewsListFragment extends Fragment {
        /**
         * Puts the page position and the news list in the arguments so that a recreated fragment
         * gets them back from its Bundle; the list must therefore be serializable.
         */
        public static NewsListFragment newInstance(int position, ArrayList list) {
            NewsListFragment fragment = new NewsListFragment();

            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putSerializable("listNews", list);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.a_4000_news_list, container, false /* attachToRootImmediately= */);
            Activity activity = getActivity();
            ListView listView = view.findViewById(R.id.list_news);
            // ヘッダー/フッターを作成
            LinearLayout headerLayout = new LinearLayout(activity);
            headerLayout.setOrientation(LinearLayout.VERTICAL);

            // レイアウト確定後にタブ部分の高さ分の余白をヘッダーに入れる
            getActivity().findViewById(R.id.contentFrame).getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs once after the first layout pass: the header gains a top spacer
                            // as tall as the content frame, inserted at index 0 above the notices
                            // view, and then the listener removes itself.
                            View headerSpace = new View(activity);
                            int tabHeight = getActivity().findViewById(R.id.contentFrame).getHeight();
                            headerSpace.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
                            headerLayout.addView(headerSpace, 0);
                            getActivity().findViewById(R.id.contentFrame).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            headerLayout.addView(new ImportantNoticesView(activity));
            // The header is a non-selectable item that takes list position 0, which shifts every
            // news row down by one.
            listView.addHeaderView(headerLayout, null /* data= */, false /* isSelectable= */);

            // レイアウト確定後にバー部分の高さ分の余白をフッターとして追加する
            getActivity().findViewById(R.id.noticeLayout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Adds a bottom spacer as tall as the notice layout so the last rows can
                    // scroll clear of it.
                    View footerSpace = new View(activity);
                    int footerHeight = getActivity().findViewById(R.id.noticeLayout).getHeight();
                    footerSpace.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));
                    listView.addFooterView(footerSpace, null, false /* isSelectable= */);
                    getActivity().findViewById(R.id.contentFrame).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            ArrayList news = (ArrayList) getArguments().getSerializable("listNews");
            // DateUtils acts here as the list adapter, binding each news item to the
            // news_list_item layout.
            DateUtils adapter = new DateUtils(activity, R.layout.news_list_item, news);
            // ArrayAdapterを生成してセットする
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // ヘッダーの分だけ引く
                            NewsItem item = adapter.getItem(position - 1);
                            // contentCategory "1" opens the news detail by id. Any other value,
                            // including null, opens the notice detail with the item's fields
                            // passed directly in extras.
                            if (!TextUtils.equals("1", item.contentCategory)) {
                                // お知らせ
                                Intent intent = new Intent(view.getContext(), G4010_NewsDetailNoticeActivity.class);
                                intent.putExtra("NEWS_PAGE_NOTIFICATION_TITLE", item.title);
                                intent.putExtra("NEWS_PAGE_NOTIFICATION_TEXT", item.text);
                                intent.putExtra("NEWS_PAGE_NOTIFICATION_PUBLISH_DATE", item.publishDate);
                                intent.putExtra("NEWS_PAGE_NOTIFICATION_LINK_URL", item.linkUrl);
                                intent.putExtra("NEWS_PAGE_NOTIFICATION_LINK_LABEL", item.linkLabel);
                                activity.startActivity(intent);
                            } else {
                                // ニュース
                                String contentId = item.newsId;
                                Intent intent = new Intent(view.getContext(), G4010_NewsDetailActivity.class);
                                intent.putExtra("NEWS_PAGE_CONTENT_ID", contentId);
                                activity.startActivity(intent);
                            }
                        }
                    }
            );

            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 205:
                // Only result codes 10001 and 10002 from the menu make this screen leave for the
                // reserve screen; any other result is ignored.
                if (resultCode != 10001 && resultCode != 10002) {
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
