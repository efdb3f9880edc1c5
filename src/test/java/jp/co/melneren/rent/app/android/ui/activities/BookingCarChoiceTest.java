/*
 * Drives the car-choice steps of a reservation end to end under Robolectric, using the hub,
 * quickReservation, idle, texts and withText helpers from BookingSearchTest. Each test starts from
 * the reserve hub and taps through to a class, car-type, availability, condition or count screen.
 * It waits with idle for that screen's data to load, then asserts on the visible text and on the
 * Intent or result the next tap produces. Screens are chained by taking the shadow's next started
 * Intent and passing it to AppDriver.start, so one screen's extras feed the next. classScreen and
 * classPicked share the car-type path for several tests.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.deliver;
import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.hub;
import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.idle;
import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.page;
import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.quickReservation;
import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.texts;
import static jp.co.melneren.rent.app.android.ui.activities.BookingSearchTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** Reservation search, choosing the car: conditions, number of cars, by type and class, by live availability, stock by class, car model. */
@RunWith(RobolectricTestRunner.class)
public class BookingCarChoiceTest {

    /**
     * Runs after every test and resets the backend, so each test sees the same data whatever order
     * the tests run in.
     */
    @After
    public void tearDown() {
        StandInBackend.reset();
    }

    @Test
    public void stockByClassListsTheSeedClassesAndOpensCarChoice() throws Exception {
        Activity stock = quickReservation(hub());
        // idle(2000) lets the stock screen's data load before texts reads its views.
        idle(2000);
        String shown = texts(stock);
        assertTrue(shown, shown.contains("Sクラス（コンパクト）"));
        assertTrue(shown, shown.contains("3850円"));
        ((ViewGroup) stock.findViewById(R.id.availableClassListLayout)).getChildAt(0).performClick();
        // getNextStartedActivity only returns the recorded Intent. The car-choice screen is not
        // created until that Intent is passed to AppDriver.start, as the later tests do.
        Intent pick = shadowOf(stock).getNextStartedActivity();
        assertEquals(G2160_CarSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The chosen class travels to the car screen as a serialized Classes object under
        // SELECTION_CLASSES.
        assertEquals("S", ((Classes) pick.getSerializableExtra("SELECTION_CLASSES")).classCode);
    }

    @Test
    public void minivanCarListMarksTheCarWithoutA4wdFee() throws Exception {
        Activity hub = hub();
        ((ListView) hub.findViewById(R.id.top_group_list).findViewById(R.id.list_types)).performItemClick(null, 1, 1);
        Activity stock = quickReservation(hub);
        idle(2000);
        ((ViewGroup) stock.findViewById(R.id.availableClassListLayout)).getChildAt(0).performClick();
        Activity car = AppDriver.start(shadowOf(stock).getNextStartedActivity());
        idle(3000);
        assertTrue(texts(car), texts(car).contains("ミニバンA（4WD）"));
        // isShown is true only if this view and every ancestor are visible, so a hidden parent
        // layout fails the assertion as well.
        assertTrue(car.findViewById(R.id.textForCarList).isShown());
    }

    @Test
    public void carModelChoiceGoesOnToTheConfirmation() throws Exception {
        Activity stock = quickReservation(hub());
        idle(2000);
        ((ViewGroup) stock.findViewById(R.id.availableClassListLayout)).getChildAt(0).performClick();
        Activity car = AppDriver.start(shadowOf(stock).getNextStartedActivity());
        idle(3000);
        assertTrue(texts(car), texts(car).contains("空車あり"));
        // The model row is tapped before the OK button is read, because the button's label is
        // checked for this selected car.
        withText(car.getWindow().getDecorView(), "コンパクトカーA").performClick();
        // StoreScreens.texts joins the text of each text view under the given view, each followed
        // by a newline, hence the trailing \n in every expected string.
        assertEquals("決定する\n", StoreScreens.texts(car.findViewById(R.id.g2150_store_ok)));
        car.findViewById(R.id.g2150_store_ok).performClick();
        Intent confirm = shadowOf(car).getNextStartedActivity();
        assertEquals(G2900_ReserveConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // IS_FROM_G2160 marks the confirmation screen as opened from this car screen; openConfirm
        // in BookingConfirmTest sets the same flag when it builds that screen directly.
        assertTrue(confirm.getBooleanExtra("IS_FROM_G2160", false));
        // The chosen car is read from the application's shared booking (getReserveDatas), so the
        // selection must be stored there and not only in the Intent.
        assertEquals("S01", ToyoRentaApplication.getInstance().getReserveDatas().getCars().carCode);
    }

    @Test
    public void carTypeThenClassThenModelReturnsTheChosenCar() throws Exception {
        Activity hub = hub();
        // page(hub, 2) moves the hub to the page whose rows these tests tap (row_car_type,
        // row_store, row_car_condition, row_car_class).
        page(hub, 2);
        hub.findViewById(R.id.row_car_type).performClick();
        Activity type = AppDriver.start(shadowOf(hub).getNextStartedActivity());
        assertTrue(texts(type), texts(type).contains("ミニバン"));
        type.findViewById(R.id.layout_car_type_minivan).performClick();
        Activity cls = AppDriver.start(shadowOf(type).getNextStartedActivity());
        idle(2000);
        assertTrue(texts(cls), texts(cls).contains("Wクラス（ミニバン）"));
        // select_button_below picks the first class on the class screen, here the W class just
        // checked.
        cls.findViewById(R.id.select_button_below).performClick();
        Intent pick = shadowOf(cls).getNextStartedActivity();
        assertEquals(G2550_CarSelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity model = AppDriver.start(pick);
        idle(2000);
        withText(model.getWindow().getDecorView(), "ミニバン（車いす仕様）").performClick();
        assertEquals("戻る", StoreScreens.texts(model.findViewById(R.id.back_btn)).trim());
        model.findViewById(R.id.back_btn).performClick();
        // The result code is 2, not RESULT_OK (-1). The nothing screen in BookingCarTest returns
        // the same code with the same SELECTED_CAR_DATA extra.
        assertEquals(2, shadowOf(model).getResultCode());
        Intent result = shadowOf(model).getResultIntent();
        assertEquals("W02", ((Cars) result.getSerializableExtra("SELECTED_CAR_DATA")).carCode);
        // The car and its class come back together in one result Intent, under two different keys.
        assertEquals("W", ((Classes) result.getSerializableExtra("SELECTION_CLASSES")).classCode);
    }

    @Test
    public void classDetailShowsTheExtraDayPriceWithAPlusSign() throws Exception {
        Activity cls = classScreen(R.id.layout_car_type_minivan);
        assertTrue(texts(cls), texts(cls).contains("Wクラス（ミニバン）"));
        // The three-day price has no sign, while the four-day fields carry a leading + as an
        // addition; the price_tokyo_4_yen field shows its own figure.
        assertEquals("15400円", ((TextView) cls.findViewById(R.id.price_3_yen)).getText().toString());
        assertEquals("+13200円", ((TextView) cls.findViewById(R.id.price_4_yen)).getText().toString());
        assertEquals("+13750円", ((TextView) cls.findViewById(R.id.price_tokyo_4_yen)).getText().toString());
    }

    /** Car types → the given tile: the class screen that opens. */
    static Activity classScreen(int tile) throws Exception {
        Activity hub = hub();
        page(hub, 2);
        hub.findViewById(R.id.row_car_type).performClick();
        Activity type = AppDriver.start(shadowOf(hub).getNextStartedActivity());
        type.findViewById(tile).performClick();
        Activity cls = AppDriver.start(shadowOf(type).getNextStartedActivity());
        idle(2000);
        return cls;
    }

    /** Car types → the given tile → the first class's 選択: the screen that opens. */
    static Activity classPicked(int tile) throws Exception {
        // The next Intent is started whatever screen it names, so callers check the type with
        // instanceof. The camper tile leads to G2555 and the "other" tile to G2550.
        Activity cls = classScreen(tile);
        cls.findViewById(R.id.select_button_below).performClick();
        Activity picked = AppDriver.start(shadowOf(cls).getNextStartedActivity());
        idle(2000);
        return picked;
    }

    @Test
    public void camperClassOpensTheCannotReserveScreenWithTheStoreListLink() throws Exception {
        Activity cannot = classPicked(R.id.to_g_2510_camper_car_01);
        assertTrue(cannot instanceof G2555_CannotReserveActivity);
        TextView link = cannot.findViewById(R.id.g2165_shop_link_text);
        assertTrue(link.isShown());
        Spanned text = (Spanned) link.getText();
        // Exactly one ClickableSpan must cover exactly 店舗一覧はこちら. A second span fails the length
        // check, and a span over other text fails the subSequence check.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("店舗一覧はこちら", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void phoneBookedCarInTheClassOffersTheCallPanel() throws Exception {
        Activity model = classPicked(R.id.layout_car_type_other);
        assertTrue(model instanceof G2550_CarSelectActivity);
        View panel = model.findViewById(R.id.menu);
        // The call panel stays hidden until the OK button is pressed for a car that can only be
        // booked by phone.
        assertFalse(panel.isShown());
        withText(model.getWindow().getDecorView(), "コンパクトカーB").performClick();
        // For コンパクトカーB the OK button reads 電話で予約する instead of 決定する. Pressing it shows the panel in
        // place instead of starting another screen, as the shown checks below assert.
        assertEquals("電話で予約する\n", StoreScreens.texts(model.findViewById(R.id.g2150_store_ok)));
        model.findViewById(R.id.g2150_store_ok).performClick();
        assertTrue(panel.isShown());
        assertEquals("お電話でのご予約\n電話する\nキャンセル\n", StoreScreens.texts(panel));
    }

    @Test
    public void availabilitySearchListsClassesWithStockAndOpensModelChoice() throws Exception {
        Activity hub = hub();
        page(hub, 2);
        BookingSearchTest.pickStore(hub, hub.findViewById(R.id.row_store), "1301");
        // The transmission notice's "search other cars" button.
        hub.findViewById(R.id.notice_layout_transmission).findViewById(R.id.item_notice_view_no_height_cancel_text).performClick();
        Intent request = shadowOf(hub).getNextStartedActivity();
        Activity search = AppDriver.start(request);
        // The transmission notice's button opens the availability search, G2540, rather than the
        // class stock screen.
        assertTrue(search instanceof G2540_CarSearchAvailableActivity);
        idle(3000);
        assertTrue(texts(search), texts(search).contains("Sクラス（コンパクト）"));
        search.findViewById(R.id.reserve_price_select_txt_btn_arrow).performClick();
        Activity model = AppDriver.start(shadowOf(search).getNextStartedActivity());
        // This availability path uses G2160_2, a separate screen from G2160 and G2550 on the other
        // paths.
        assertTrue(model instanceof G2160_2CarSelectActivity);
        idle(3000);
        assertTrue(texts(model), texts(model).contains("予約できます"));
        withText(model.getWindow().getDecorView(), "コンパクトカーA").performClick();
        // The header's method text acts as the confirm button here. The car returns with RESULT_OK
        // under SELECTION_CAR, a different key and code from the class path's SELECTED_CAR_DATA
        // and 2.
        model.findViewById(R.id.include_header).findViewById(R.id.text_header_method).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(model).getResultCode());
        assertEquals("S01", ((Cars) shadowOf(model).getResultIntent().getSerializableExtra("SELECTION_CAR")).carCode);
    }

    @Test
    public void carConditionChoiceIsSavedAndShownOnTheDetailedForm() throws Exception {
        Activity hub = hub();
        page(hub, 2);
        hub.findViewById(R.id.row_car_condition).performClick();
        Intent request = shadowOf(hub).getNextStartedActivity();
        Activity condition = AppDriver.start(request);
        assertTrue(condition instanceof G2201_CarConditionActivity);
        ((View) condition.findViewById(R.id.laySmoking).findViewById(R.id.radioButton)).performClick();
        // The header button and then the save button are both pressed; only after these is the
        // result Intent checked.
        condition.findViewById(R.id.layHeader).findViewById(R.id.tvHeaderButton).performClick();
        condition.findViewById(R.id.layBottomPanel).findViewById(R.id.tvSave).performClick();
        // The smoking choice is reported as "2" in the result and is also stored in preferences
        // (isSmokeSettingOn), so it outlives this Intent.
        assertEquals("2", shadowOf(condition).getResultIntent().getStringExtra("SELECTION_SMOKE"));
        assertTrue(ToyoRentaApplication.getPreference().isSmokeSettingOn());
        // deliver hands the condition screen's result back to the hub as the answer to request.
        // Only after that does the hub's form show 喫煙 / 2WD / AT.
        deliver(hub, request, condition);
        assertTrue(texts(hub), texts(hub).contains("喫煙 / 2WD / AT"));
    }

    @Test
    public void carCountChoiceIsShownOnTheDetailedForm() throws Exception {
        Activity hub = hub();
        page(hub, 2);
        hub.findViewById(R.id.row_car_class).performClick();
        Intent request = shadowOf(hub).getNextStartedActivity();
        Activity count = AppDriver.start(request);
        assertTrue(count instanceof G2202_CarNumActivity);
        ((View) count.findViewById(R.id.layTwoCars).findViewById(R.id.radioButton)).performClick();
        // Unlike the condition screen, the count screen is closed with the header button alone
        // before its result is delivered.
        count.findViewById(R.id.layHeader).findViewById(R.id.tvHeaderButton).performClick();
        deliver(hub, request, count);
        assertTrue(texts(hub), texts(hub).contains("2台"));
    }
}
