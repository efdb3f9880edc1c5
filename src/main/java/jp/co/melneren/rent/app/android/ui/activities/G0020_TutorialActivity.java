/*
 * Runs a first-run tutorial of six image pages with captions and dot indicators, then hands off to
 * the agreement screen. onCreate builds the pager, dots, buttons and swipe detector in initViews.
 * It then asks for notification permission, which happens only on Android 13 and later. Three
 * inputs move between pages: the next button, the skip button and horizontal flings. Flings are
 * caught in dispatchTouchEvent. Each change of page goes through onPageSelected, which redraws the
 * dots, sets the caption and shows or hides skip. The indicators list sets the page count, and
 * getPageCount gives the last index, 5.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;

import com.squareup.picasso.Picasso;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.views.FixedDurationScroller;

public class G0020_TutorialActivity extends BaseActivity {
  /**
   * Holds one dot image per page. Its size, six as filled in by initViews, is also the adapter's
   * item count, so adding a dot adds a page.
   */
  private List<ImageView> indicators = new ArrayList<>();

  /**
   * Built at the end of initViews. dispatchTouchEvent relies on it being set before any touch
   * arrives, which holds because onCreate calls initViews first.
   */
  private GestureDetector gestureDetector;

  private ViewPager2 viewPager;

  private TextView captionView;

  /** 通知許可リクエスト */
  private ActivityResultLauncher<String> permissionLauncher =
      registerForActivityResult(
          new ActivityResultContracts.RequestPermission(),
          result -> onPermissionResult(result)
      );

  /**
   * 最終ページのインデックス
   */
  private static int getPageCount() {
    // This is the index of the last page, not a count. With six pages the indices run from 0 to 5,
    // so the next button and swipe handlers stop advancing at 5.
    return 5;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.g0020_tutorial_layout);

    // View生成
    initViews();

    // 通知許可
    requestNotificationPermission();

    // チュートリアルをスキップできるようにする
    findViewById(R.id.g0020_tutorial_layout_skip_button).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            updateIndicators();
            // Jumps straight to the last page with a smooth scroll. onPageSelected then hides this
            // button and sets the caption for page 5.
            viewPager.setCurrentItem(getPageCount(), true);
          }
        }
    );
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // チュートリアルをスワイプ処理
    gestureDetector.onTouchEvent(ev);
    // The detector only observes the event. The event always goes on to normal dispatch, so the
    // pager and buttons still receive it.
    return super.dispatchTouchEvent(ev);
  }

  public void initViews() {
    viewPager = findViewById(R.id.g0020_tutorial_layout_viewpager);
    captionView = findViewById(R.id.g0020_tutorial_layout_text);

    // Swaps in a FixedDurationScroller by reflection on a private field named mScroller. If any
    // step throws, the error is logged and setup continues.
    try {
      Field mScroller;
      mScroller = ViewPager2.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      FixedDurationScroller scroller = new FixedDurationScroller(this);
      mScroller.set(viewPager, scroller);
    } catch (Exception e) {
      Logger.warnWithThrowable("ビューページャセットアップ時にエラーが発生しました。：e=" + e.getMessage(), e);
    }

    LinearLayout indicatorLayout = findViewById(R.id.g0020_tutorial_layout_pager_indicator);
    // Creates six dots, drawing the first as current to match the pager's starting page 0.
    for (int i = 0; i < 6; i++) {
      ImageView indicator = new ImageView(this);
      indicator.setLayoutParams(
          new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
          )
      );
      if (i == 0) {
        indicator.setImageResource(R.drawable.ic_pager_current_indicator);
      } else {
        indicator.setImageResource(R.drawable.ic_pager_indicator);
      }
      indicators.add(indicator);

      indicatorLayout.addView(indicator);
    }

    // 次へボタン
    findViewById(R.id.g0020_tutorial_layout_next_button).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Below the last index (5) the button advances one page. On page 5 it opens the
            // agreement screen and finishes this activity, so Back does not return to the
            // tutorial.
            if (viewPager.getCurrentItem() < getPageCount()) {
              updateIndicators();
              viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            } else {
              Intent intent = new Intent(v.getContext(), G0030_AgreementActivity.class);
              startActivity(intent);
              finish();
            }
          }
        }
    );

    // チュートリアルのページ設定
    TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager(),
        getLifecycle());
    viewPager.setAdapter(adapter);
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // チュートリアル画面でのスキップボタン表示制御
        if (viewPager.getAdapter().getItemCount() == position + 1) {
          // 最後のページではスキップボタンは非表示
          findViewById(R.id.g0020_tutorial_layout_skip_button).setVisibility(View.INVISIBLE);
        } else {
          findViewById(R.id.g0020_tutorial_layout_skip_button).setVisibility(View.VISIBLE);
        }

        // ページごとの説明テキスト
        updateCaption(position);

        // Redraws every dot from the selected position, so the dots match the page whether the
        // change came from a button, a fling or the pager itself.
        for (int i = 0; i < indicators.size(); i++) {
          indicators.get(i).setImageResource(i == position
              ? R.drawable.ic_pager_current_indicator : R.drawable.ic_pager_indicator);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    // チュートリアルをスワイプ処理
    gestureDetector = new GestureDetector(this, swipeListener);

    // 初期キャプション
    updateCaption(0);
  }

  // ラジオボタンの画像をアップデート
  private void updateIndicators() {
    // Highlights the dot of the page that is current before the caller changes it. The loop bound
    // is the adapter count, which equals indicators.size(), so get(i) stays in range.
    for (int i = 0; i < viewPager.getAdapter().getItemCount(); i++) {
      if (i == viewPager.getCurrentItem()) {
        indicators.get(i).setImageResource(R.drawable.ic_pager_current_indicator);
      } else {
        indicators.get(i).setImageResource(R.drawable.ic_pager_indicator);
      }
    }

    //500ms後にもう一度セット
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < viewPager.getAdapter().getItemCount(); i++) {
          if (i == viewPager.getCurrentItem()) {
            indicators.get(i).setImageResource(R.drawable.ic_pager_current_indicator);
          } else {
            indicators.get(i).setImageResource(R.drawable
                .ic_pager_indicator);
          }
        }
      }
    }, 500);
  }

  // 説明テキストの修正
  private void updateCaption(int position) {
    // Looks up the string by a one-based name: position 0 reads g0020_tutorial_text_1 and position
    // 5 reads g0020_tutorial_text_6.
    captionView.setText(
        getResources().getIdentifier(
            "g0020_tutorial_text_" + (position + 1),
            "string",
            getPackageName()
        )
    );
  }

  //ジェスチャーリスナー
  private final GestureDetector.SimpleOnGestureListener swipeListener =
      new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(
            MotionEvent e1,
            MotionEvent e2,
            float velocityX,
            float velocityY
        ) {
          try {
            final float distance = 50;        // 最低限スワイプする必要がある距離
            final float veloMin = 200;        // 最低限スワイプする必要のある速度
            final float scrollYLimit = 250;   // Scroll時のY軸のブレ許容値

            // Y軸のブレが大きい場合は縦スクロール判定とする
            if (Math.abs(e1.getY() - e2.getY()) > scrollYLimit) {
              return false;
            }

            // 横方向速度が小さい場合、スワイプ判定しない
            if (Math.abs(velocityX) <= veloMin) {
              return false;
            }

            // Example: a drag from (300,400) to (180,420) with velocityX -900 passes both checks,
            // since the Y drift of 20 is at most 250 and the speed of 900 is above 200. It moved
            // 120 px left, so it advances one page. A drag to the right goes back one page
            // instead.
            if (e1.getX() - e2.getX() > distance) {
              if (viewPager.getCurrentItem() < getPageCount()) {
                updateIndicators();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
              }
            } else if (e2.getX() - e1.getX() > distance) {
              if (viewPager.getCurrentItem() > 0) {
                updateIndicators();
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
              }
            }
          } catch (Exception e) {
            // Any exception in the gesture handling is logged and swallowed, so a touch never ends
            // the activity.
            Logger.warnWithThrowable("ジェスチャ設定時にエラーが発生しました。：e=" + e.getMessage(), e);
          }
          // Always reports the fling as unhandled. dispatchTouchEvent ignores the result and
          // passes the event on regardless.
          return false;
        }
      };

  /** 通知許可 */
  private void requestNotificationPermission() {
    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
    // versions return without asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      return;
    } else {
      // The answer arrives in onPermissionResult through permissionLauncher. The launcher is
      // registered as a field initializer because registration must happen before the activity is
      // started.
      permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

  }

  /**
   * 通知許可結果
   */
  private void onPermissionResult(Boolean result) {
    // Unboxes the Boolean from RequestPermission. A grant only logs, while a denial logs and then
    // shows an explanatory dialog.
    if (result) {
      Logger.debug("権限が許可されました");
    } else {
      Logger.debug("権限が拒否されました");
      showPermissionDeniedDialog(this);
    }
  }

  /** 通知無許可 */
  private void showPermissionDeniedDialog(BaseActivity activity) {
    // The dialog is configured through its public fields before show. Its single button only
    // dismisses it.
    SingleButtonDialog dialog = new SingleButtonDialog();
    dialog.title = getString(R.string.information_dialog_title_notification_settings);
    dialog.message = getString(R.string.information_dialog_message_notification_settings);
    dialog.buttonListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    };
    dialog.show(
        activity.getSupportFragmentManager(),
        "g0020_denied_notification_permission_dialog"
    );
  }

  /**
   * Non-static so that getItemCount can read the activity's indicators list.
   */
  public class TutorialPagerAdapter extends FragmentStateAdapter {
    /**
     * A raw map from position to the fragment most recently created for it. It is written and read
     * only inside createFragment.
     */
    private Map fragments = new HashMap();

    public TutorialPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
      super(fm, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
      // Keeps the latest fragment per position; every call creates a new instance.
      fragments.put(position, TutorialPageFragment.newInstance(position));
      return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
      // The page count follows the indicator list (six), so pages and dots stay in step.
      return indicators.size();
    }
  }

  public static class TutorialPageFragment extends Fragment {
    public static TutorialPageFragment newInstance(int index) {
      TutorialPageFragment tpf = new TutorialPageFragment();
      Bundle args = new Bundle();
      // The index travels in the fragment arguments, which the framework keeps when it recreates
      // the fragment.
      args.putInt("index", index);

      tpf.setArguments(args);
      return tpf;
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
      // Inflated without a parent, so the root's layout parameters are not resolved against the
      // pager container.
      View view = inflater.inflate(R.layout.g0020_tutorial_pager_layout_image, null);
      ImageView image = view.findViewById(R.id.g0020_tutorial_layout_image);
      // Picks the image by a one-based name: index 0 loads img_tutorial_1 and index 5 loads
      // img_tutorial_6.
      int resId = getResources().getIdentifier(
          "img_tutorial_" + (getArguments().getInt("index") + 1),
          "drawable",
          getContext().getPackageName()
      );
      // Picasso loads the drawable into the ImageView asynchronously.
      Picasso.get().load(resId).into(image);

      return view;
    }
  }

}
