/*
 * Robolectric tests for the easy check-in registration and edit screens, reached from the menu,
 * from the booking confirmation form and from the edit row. Tests log in through MemberTest
 * helpers, fill cells with type, click through each step, and use returnTo to hand a finished
 * child's result to its parent and follow what the parent starts next, because Robolectric does
 * not pass results between activities by itself. setUp pins AppDriver.japan to noon so the
 * early-morning closure never blocks a test, and tearDown resets the backend after every test.
 * Checks end on the saved user data, the completion box or the result codes handed back.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.backend.StandInBackend;

/** Easy check-in registration and editing. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    @Before
    public void setUp() {
        // The app closes check-in registration and editing between 04:29 and 06:01 on the device's clock.
        AppDriver.japan = AppDriver.japanAt(12, 0);
    }

    @After
    public void tearDown() {
        // Resets the backend after every test, so a driver registered or edited in one test is not
        // what the next test starts from.
        StandInBackend.reset();
    }

    /** Hands a finished child's result to the screen that started it, then follows what that screen starts. */
    static Activity returnTo(Activity parent, Activity child) throws Exception {
        // Refuses to hand over a result from a child that never called finish; the message names
        // the child still open.
        assertTrue(child + " still open", child.isFinishing());
        // Replays onActivityResult on the parent, using the child's own start intent so the parent
        // can match it to the request it made.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Waits up to 5 seconds for what the parent starts next; when nothing is started, the
        // parent itself comes back, as the one-ID back-out test relies on.
        return AppDriver.follow(parent, 5_000);
    }

    /**
     * Sets the cell's text directly, without key events, so any listener runs only if setInputText
     * triggers it.
     */
    static void type(Activity activity, int cell, String text) {
        ((ItemListCellEdit) activity.findViewById(cell)).setInputText(text);
    }

    /** After saving, the completion box shows and says so, with no 戻る of its own (G9215/G9223 wire none). */
    static void assertSaved(Activity confirm, String message) {
        View box = confirm.findViewById(R.id.G2935_easy_checkin_confirm_complete_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The expected string ends in a newline because the compared text, as the texts helper
        // returns it, carries one after the label.
        assertEquals(message + "\n", StoreScreens.texts(box.findViewById(R.id.easy_checkin_btn_back_text)));
        // isShown is false when the button or any of its parents is not visible, so this confirms
        // the back button cannot be reached.
        assertFalse(box.findViewById(R.id.easy_checkin_btn_back).isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void registrationFromMenuRunsInputNoticeAgreementAndConfirmAndSavesTheDriver() throws Exception {
        Activity myPage = MemberTest.myPage();
        MemberTest.login(myPage, "member1", "Passw0rd1");
        Activity intro = AppDriver.start(new Intent(myPage, G9210_RegistrationEasyCheckinActivity.class));
        // Only the registration button shows: G2930's skip and register buttons stay hidden.
        assertFalse(AppDriver.describe(intro), AppDriver.describe(intro).contains("スキップ"));
        // Starts registration from the intro screen's own button, the only way forward shown in
        // this flow.
        intro.findViewById(R.id.view_registration_easy_checkin).performClick();
        Activity input = AppDriver.follow(intro, 3_000);
        assertTrue(input.toString(), input instanceof G9211_RegistrationEasyCheckinInputActivity);

        // Licence type through the item picker: the third row is code 3.
        input.findViewById(R.id.cell_licence_type).performClick();
        Activity picker = AppDriver.follow(input, 3_000);
        ListView list = picker.findViewById(R.id.selection_list);
        // A ListView in Robolectric has no child rows until populateItems lays them out; without
        // it getChildAt returns null.
        shadowOf(list).populateItems();
        // Child index 2 is the third row, whose code the test expects to find stored as "3" after
        // saving.
        list.getChildAt(2).findViewById(R.id.radio).performClick();
        // The picker's choice goes back to the input screen, which is returned because the picker
        // started nothing further.
        input = returnTo(input, picker);
        type(input, R.id.cell_licence_no, "123456789012");
        type(input, R.id.cell_post_number, "1600022");

        input.findViewById(R.id.btn_next).performClick();
        Activity important = AppDriver.follow(input, 5_000);
        assertTrue(important.toString(), important instanceof G9212_RegistrationEasyCheckinImportantActivity);
        // Accept works only once the notes, taller than a phone's screen, have been scrolled to their end.
        ScrollView notice = important.findViewById(R.id.g2932_scroll);
        // A press before scrolling is ignored: the screen must still be open afterwards.
        important.findViewById(R.id.g2932_btnAccept).performClick();
        assertFalse(important.isFinishing());
        // Scrolling by the full content height reaches the end of the notes, which is what enables
        // accept.
        notice.scrollTo(0, notice.getChildAt(0).getHeight());
        important.findViewById(R.id.g2932_btnAccept).performClick();
        // The notice's result goes to the input screen because that screen started it; the input
        // screen then starts the agreement.
        Activity agreement = returnTo(input, important);
        assertTrue(agreement.toString(), agreement instanceof G9213_RegistrationEasyCheckinAgreementActivity);
        agreement.findViewById(R.id.G2933_agree_button).performClick();
        // The agreement's result also returns to the input screen, which moves on to the
        // confirmation step.
        Activity confirm = returnTo(input, agreement);
        assertTrue(confirm.toString(), confirm instanceof G9215_RegistrationEasyCheckinConfirmActivity);
        // G2935's 予約へ進む and 登録する stay hidden: only the screen's own 登録する (submit) shows.
        String screen = AppDriver.describe(confirm);
        assertFalse(screen, screen.contains("予約へ進む"));
        // If the first and last positions of 登録する are equal, the label occurs once at most on the
        // screen.
        assertEquals(screen, screen.indexOf("登録する"), screen.lastIndexOf("登録する"));

        confirm.findViewById(R.id.submit_btn).performClick();
        // Waits for the save call to finish before the completion box and stored data are read.
        AppDriver.follow(confirm, 3_000);
        assertSaved(confirm, "かんたんチェックインを登録しました");
        UserData user = ToyoRentaApplication.getInstance().getUserData();
        // The saved user data must hold what was typed and the code of the picked row.
        assertEquals("123456789012", user.licenceNo);
        assertEquals("3", user.licenceType);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void bookingAsAMemberWhoMayRegisterRunsTheRegistrationAndGoesOnToTheReservationPage() throws Exception {
        BookingScreens.ready();
        BookingScreens.draft("S01");
        G2900_ReserveConfirmActivity form = BookingConfirmTest.openConfirm();
        // Logs in through LoginBusiness directly, with the form as the calling screen, then polls
        // until a login id is stored.
        LoginBusiness.login("member3", "Passw0rd1", form, null);
        BookingScreens.waitFor(() -> ToyoRentaApplication.getPreference().getLoginId() != null);
        // Submitting as member3, whose check-in status sends the booking to the intro screen, is
        // what starts the registration flow.
        form.findViewById(R.id.submit_btn).performClick();
        // The form first fetches the member's data, whose check-in status sends the booking to G2930.
        BookingScreens.waitFor(() -> ToyoRentaApplication.getInstance().getUserData().userName1 != null);
        Activity intro = AppDriver.follow(form, 3_000);
        assertTrue(intro.toString(), intro instanceof G2930_RegistrationEasyCheckinActivity);

        // In this flow the intro's register button is used; the skip path is covered by the last
        // test.
        intro.findViewById(R.id.g2930_btnRegister).performClick();
        Activity input = AppDriver.follow(intro, 3_000);
        type(input, R.id.cell_licence_no, "123456789012");
        input.findViewById(R.id.btn_next).performClick();
        Activity important = AppDriver.follow(input, 5_000);
        ScrollView notice = important.findViewById(R.id.g2932_scroll);
        important.findViewById(R.id.g2932_btnAccept).performClick();
        assertFalse(important.isFinishing());
        notice.scrollTo(0, notice.getChildAt(0).getHeight());
        important.findViewById(R.id.g2932_btnAccept).performClick();
        Activity agreement = returnTo(input, important);
        agreement.findViewById(R.id.G2933_agree_button).performClick();
        Activity confirm = returnTo(input, agreement);
        // This flow's confirm screen saves through G2935_register_btn rather than the submit_btn
        // used from the menu.
        confirm.findViewById(R.id.G2935_register_btn).performClick();
        BookingScreens.waitFor(() -> ToyoRentaApplication.getInstance().getUserData().isRegisteredEasyCheckin());

        // 予約に戻る: the result passes back through the input and intro screens to the form.
        assertEquals("予約に戻る\n", StoreScreens.texts(confirm.findViewById(R.id.easy_checkin_btn_back)));
        confirm.findViewById(R.id.easy_checkin_btn_back).performClick();
        // Two hops back: the confirm result goes to the input screen, then the input screen's
        // result goes to the intro.
        returnTo(intro, returnTo(input, confirm));
        // The intro's result is handed to the form by hand, without returnTo, because the form's
        // next start is read with nextScreen instead of being followed.
        shadowOf(form).receiveResult(intro.getIntent(), shadowOf(intro).getResultCode(), null);
        // After a completed registration the form goes on to the reservation web screen.
        assertEquals(G2950_ReserveWebView.class.getName(), BookingScreens.nextScreen(form).intent.getComponent().getClassName());
    }

    @Test
    public void editFromMenuUpdatesTheRegisteredDriver() throws Exception {
        MemberTest.login(MemberTest.myPage(), "member1", "Passw0rd1");
        // As the menu's "edit" row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), G9222_EditEasyCheckinActivity.class)
                .putExtra("USER_DATA", ToyoRentaApplication.getInstance().getUserData());
        Activity edit = AppDriver.start(intent);
        type(edit, R.id.cell_name, "山田 花子");
        type(edit, R.id.cell_name_kana, "ヤマダ ハナコ");
        type(edit, R.id.cell_licence_no, "210987654321");
        type(edit, R.id.cell_post_number, "5320011");
        type(edit, R.id.cell_address, "大阪府大阪市淀川区西中島1-1");
        type(edit, R.id.cell_tel_emergency, "0612345678");
        edit.findViewById(R.id.btn_next).performClick();
        Activity confirm = AppDriver.follow(edit, 5_000);
        assertTrue(confirm.toString(), confirm instanceof G9223_EditEasyCheckinConfirmActivity);
        // The edit confirmation screen carries no 登録する label at all, unlike the registration one.
        assertFalse(AppDriver.describe(confirm), AppDriver.describe(confirm).contains("登録する"));
        confirm.findViewById(R.id.submit_btn).performClick();
        AppDriver.follow(confirm, 3_000);
        assertSaved(confirm, "かんたんチェックインの登録内容を変更しました");
        UserData user = ToyoRentaApplication.getInstance().getUserData();
        // The stored user data shows the typed driver name and address once the save has finished.
        assertEquals("山田 花子", user.driverName);
        assertEquals("大阪府大阪市淀川区西中島1-1", user.driverAddress);
    }

    @Test
    public void unknownPostNumberLeavesTheAddressAsItWas() throws Exception {
        MemberTest.login(MemberTest.myPage(), "member1", "Passw0rd1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), G9222_EditEasyCheckinActivity.class)
                .putExtra("USER_DATA", ToyoRentaApplication.getInstance().getUserData());
        Activity edit = AppDriver.start(intent);
        type(edit, R.id.cell_address, "大阪府大阪市淀川区西中島1-1");
        // A post number that the lookup does not know, so no address comes back to replace the
        // typed one.
        type(edit, R.id.cell_post_number, "9999999");
        // The lookup answers on the main looper; a known number would replace the address.
        AppDriver.follow(edit, 2_000);
        // The address typed before the post number is unchanged.
        assertEquals("大阪府大阪市淀川区西中島1-1", ((ItemListCellEdit) edit.findViewById(R.id.cell_address)).getInputText());
        // An unknown post number neither closes the screen nor moves it on.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void bookingFlowIntroLetsAMemberWhoNeedNotRegisterSkip() throws Exception {
        MemberTest.login(MemberTest.myPage(), "member1", "Passw0rd1");
        Activity intro = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G2930_RegistrationEasyCheckinActivity.class));
        // A member who need not register can skip straight from the intro.
        intro.findViewById(R.id.g2930_btnSkip).performClick();
        assertTrue(intro.isFinishing());
        // Skipping finishes the intro with result code 100, the code the booking form gets back.
        assertEquals(100, shadowOf(intro).getResultCode());
    }
}
