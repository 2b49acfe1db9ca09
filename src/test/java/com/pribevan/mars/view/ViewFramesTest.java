/*
 * Drives the SDK's dialog screens under Robolectric and checks what the player sees, which frame
 * index is current, and which game callbacks fire. Each test opens a frame through ViewManager,
 * PribevanPlatform or UJConfirmAgreement, runs the main looper with idle() so the posted UI work
 * lands, then clicks views found by resource name in the current frame. The `game` list and the
 * proxy installed in setUp record every MarsPlatform callback by method name, so a test can check
 * the last event sent to the game. Alerts are read back through ShadowDialog, and drawables are
 * compared by the resource id they were created from.
 */
package com.pribevan.mars.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.player.PlayerData;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The SDK screens through the real ViewManager and the merged resources. */
@RunWith(RobolectricTestRunner.class)
public class ViewFramesTest {
    /**
     * Method names of MarsPlatform.Callback calls, oldest first. JUnit builds a new instance for
     * each test, so the list starts empty every time.
     */
    private final List<String> game = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume before MarsMain is given it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarsMain.Instance().Init(activity);
        StandIn.reset(ViewManager.class, LoginMgr.class, UJConfirmAgreement.class);
        // Every call on the callback interface appends its method name to `game`. The handler
        // hands back the Boolean from List.add as the call's result.
        MarsPlatform.Callback = (MarsPlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MarsPlatform.MessageProcess.class}, (p, m, a) -> game.add(m.getName()));
    }

    /**
     * Runs every task already due on the main looper. Tests call this after each action that
     * changes a frame, before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the current frame is not a FrameViewBase.
     */
    private static FrameViewBase current() {
        return (FrameViewBase) ViewManager.Instance().getCurrentFrame();
    }

    /**
     * Unchecked cast: T is taken from the caller's target type, so a wrong type fails with
     * ClassCastException at the assignment, not here.
     */
    private static <T extends View> T view(String name) {
        return (T) current().getView(name);
    }

    /** Lays the dialog out so the list builds its rows, then taps row i. */
    private static void tapRow(int i) {
        // idle() after the click lets the frame that the row opens become current before
        // GetCurrentIndex is read.
        StandIn.row(i).performClick();
        idle();
    }

    /**
     * Returns the most recently created dialog, not necessarily a showing one. Callers check
     * isShowing() where that matters.
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginPanelOpensAndCloseButtonClosesAll() {
        // The panel is opened through the platform entry point rather than OpenView, and it only
        // appears after idle().
        PribevanPlatform.OpenFirstLoginPanel();
        idle();
        assertEquals(109, ViewManager.Instance().GetCurrentIndex());
        assertTrue(ViewManager.Instance().getDialog().isShowing());
        assertEquals("Sign in", ((TextView) view("frame_title")).getText().toString());
        // first login: nothing to go back to, the panel is left only by logging in
        assertEquals(View.INVISIBLE, view("frame_back").getVisibility());

        // Closing everything must both hide the dialog and send doEventLoginViewClose as the last
        // callback.
        ViewManager.Instance().closeAll();
        assertFalse(ViewManager.Instance().getDialog().isShowing());
        assertFalse(ViewManager.Instance().IsShowing());
        assertEquals("doEventLoginViewClose", game.get(game.size() - 1));
    }

    @Test
    public void userCentreRowsOpenTheirFramesAndBackReturns() {
        // The login state and an empty bind list are set before opening, so the user centre builds
        // its 14 rows and the switch-account row finds no bound platform.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;
        LoginMgr.Instance().SetBindPlatformList(new JSONObject());
        ViewManager.Instance().OpenView(111, true, false, false, null);
        idle();
        RecyclerView list = view("list_menu");
        assertEquals(14, list.getAdapter().getItemCount());

        // Each row check below returns to frame 111 with the frame's back button, so the next
        // tapRow indexes the user-centre list again.
        tapRow(8); // change password
        assertEquals(119, ViewManager.Instance().GetCurrentIndex());
        current().getView("frame_back").performClick();
        idle();
        assertEquals(111, ViewManager.Instance().GetCurrentIndex());

        tapRow(0); // binding panel
        assertEquals(122, ViewManager.Instance().GetCurrentIndex());
        current().getView("frame_back").performClick();
        idle();

        tapRow(6); // privacy policy page
        assertEquals(120, ViewManager.Instance().GetCurrentIndex());
        assertEquals("Privacy policy", ((TextView) view("frame_title")).getText().toString());
        current().getView("frame_back").performClick();
        idle();

        // Delete account only raises an alert. The neutral button is pressed to leave it without
        // changing frames.
        tapRow(13); // delete account asks first, in the danger style
        assertTrue(alert().isShowing());
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        // With the empty bind list from above, switching account first shows a warning. Its
        // positive button opens login panel 109 in changing-account mode, and closeAll clears that
        // mode.
        tapRow(12); // switch account: no platform bound, warned first; confirm opens the login panel
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(109, ViewManager.Instance().GetCurrentIndex());
        assertTrue(ViewManager.Instance().isChangingAccount());
        assertEquals("Switch account", ((TextView) view("frame_title")).getText().toString());
        ViewManager.Instance().closeAll();
        assertFalse(ViewManager.Instance().isChangingAccount());
    }

    @Test
    public void fanPageRowListsTheGamesPagesAndOpensOne() {
        ViewManager.Instance().OpenView(111, true, false, false, null);
        idle();
        // Row 3 opens the fan-page frame. Its list has 2 rows, and row 1 of that new list opens
        // web frame 120 titled "Forum".
        tapRow(3);
        assertEquals(ViewManager.FRAME_FAN_PAGE, ViewManager.Instance().GetCurrentIndex());
        assertEquals(2, ((RecyclerView) view("list_menu")).getAdapter().getItemCount());
        tapRow(1);
        assertEquals(120, ViewManager.Instance().GetCurrentIndex());
        assertEquals("Forum", ((TextView) view("frame_title")).getText().toString());
    }

    @Test
    public void bindingPanelMarksLinkedPlatformsAndAsksBeforeUnbind() throws Exception {
        // Only the platform-3 key is present, so row 0 ("Google") shows the linked image and row 2
        // the unlinked one.
        LoginMgr.Instance().SetBindPlatformList(new JSONObject().put(LoginMgr.BindKey(3), "g-uid"));
        ViewManager.Instance().ShowView(122);
        idle();
        RecyclerView list = view("list_menu");
        tapRow(0); // lays out the rows; the binding rows react to their button, not the row
        // findViewHolderForAdapterPosition only finds rows that are laid out, which is why
        // tapRow(0) ran first.
        View googleRow = list.findViewHolderForAdapterPosition(0).itemView;
        View twitterRow = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Google", ((TextView) googleRow.findViewById(id("textItemName"))).getText().toString());
        android.widget.ImageView linked = googleRow.findViewById(id("imgBindingStatus"));
        android.widget.ImageView unlinked = twitterRow.findViewById(id("imgBindingStatus"));
        // The status images are told apart by the drawable resource they were created from, looked
        // up by name.
        assertEquals(id("butn_25_17", "drawable"), shadowOf(linked.getDrawable()).getCreatedFromResId());
        assertEquals(id("butn_25_19", "drawable"), shadowOf(unlinked.getDrawable()).getCreatedFromResId());

        View button = googleRow.findViewById(id("imgButton"));
        // A down then up touch at (1,1) inside the button, sent straight to the button rather than
        // to the row. The resulting alert's message must mention unlinking.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(alert().isShowing());
        assertTrue(((TextView) alert().findViewById(android.R.id.message)).getText().toString().contains("Unlink"));
    }

    @Test
    public void changePasswordChecksBothFields() {
        ViewManager.Instance().ShowView(119);
        idle();
        TextInputEditText pwd = view("inputFieldPassword");
        TextInputEditText confirm = view("inputFieldConfirmPassword");
        TextInputLayout confirmLayout = view("inputFieldLayoutConfirmPassword");
        // "secret12" against "secret13": pressing send puts the mismatch error on the confirm
        // field's layout.
        pwd.setText("secret12");
        confirm.setText("secret13");
        view("sendButton").performClick();
        assertEquals("The passwords do not match.", String.valueOf(confirmLayout.getError()));
        // No send after this: a 3-character password gets the length error as soon as the text
        // changes, so the check runs on text change.
        pwd.setText("abc");
        assertEquals("Use 6 to 20 characters.", String.valueOf(((TextInputLayout) view("inputFieldLayoutPassword")).getError()));
        // Making both fields equal clears the confirm error, again without pressing send.
        pwd.setText("secret13");
        confirm.setText("secret13");
        assertNull(confirmLayout.getError());
    }

    @Test
    public void agreementEnablesAgreeAfterCountdownAndDeclineClosesAll() {
        // The agree button starts disabled and stays so until the web page reports it has finished
        // loading.
        UJConfirmAgreement.Instance().Show(true, false, "", "");
        idle();
        Button agree = view("readme_ask_agree");
        assertFalse(agree.isEnabled());
        UJWebViewBase web = view("webview");
        // The countdown is started by calling onPageFinished on the WebView's client directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Still disabled after 3 s but enabled after 6 s in total, so the countdown is longer than
        // 3 s and at most 6 s from page finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(agree.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(agree.isEnabled());

        // Declining closes the dialog and reports doEventLoginViewClose to the game, like
        // closeAll.
        view("readme_ask_decline").performClick();
        idle();
        assertFalse(ViewManager.Instance().getDialog().isShowing());
        assertEquals("doEventLoginViewClose", game.get(game.size() - 1));
    }

    @Test
    public void backToFrameReturnsOnlyToAFrameInHistoryAndFromAnyThread() throws Exception {
        ViewManager vm = ViewManager.Instance();
        vm.OpenView(111, true, false, false, null);
        // Opening 119 with the fourth argument false leaves 111 out of the history. Opening 122
        // with it true records 119.
        vm.OpenView(119, true, false, false, null); // 111 stays, paused, out of history
        vm.OpenView(122, true, false, true, null); // history: 119
        idle();
        // 111 is not in the history, so backToFrame returns false and 122 stays current.
        assertFalse(vm.backToFrame(111));
        assertEquals(122, vm.GetCurrentIndex());

        // Called from a second thread, this must return within 2 s even though the main looper
        // only runs in idle(). The daemon flag keeps a hung call from holding the JVM open.
        Thread gameThread = new Thread(() -> vm.backToFrame(119));
        gameThread.setDaemon(true);
        gameThread.start();
        gameThread.join(2000);
        assertFalse(gameThread.isAlive());
        // The switch to 119 is checked only after idle() has run the main looper.
        idle();
        assertEquals(119, vm.GetCurrentIndex());
    }

    @Test
    public void agreementThenPrivacyFromTheUserCentreStoresBothAcceptances() {
        // The acceptance times are stored in PlayerData under keys suffixed with this player id.
        LoginMgr.Instance().SetPlayerID("100042");
        UJConfirmAgreement.Instance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL);
        // Both true flags make the dialog show two panels in turn, the agreement and then the
        // privacy policy, each accepted in the loop below.
        UJConfirmAgreement.Instance().Show(true, true, "", "");
        idle();
        for (int panel = 0; panel < 2; panel++) {
            UJWebViewBase web = view("webview");
            shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
            // 6 s is enough for the agree countdown, per the timing shown in the agreement test.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            view("readme_ask_agree").performClick();
            idle();
        }
        // With the user-centre action set, accepting the second panel opens frame 111.
        assertEquals(111, ViewManager.Instance().GetCurrentIndex());
        long agreed = UJConfirmAgreement.Instance().getAgreementUpdateTime();
        assertTrue(agreed > 0);
        // One time value is stored for both acceptances, under AGREEMENT_UPDATE_TIME_ and
        // PRIVACY_UPDATE_TIME_ plus the player id. The default 0 would fail the equality, since
        // agreed is greater than 0.
        assertEquals(agreed, (long) PlayerData.of("100042").getLong("AGREEMENT_UPDATE_TIME_100042", 0L));
        assertEquals(agreed, (long) PlayerData.of("100042").getLong("PRIVACY_UPDATE_TIME_100042", 0L));
    }

    /**
     * Shorthand for a view id: resource type "id".
     */
    private static int id(String name) {
        return id(name, "id");
    }

    private static int id(String name, String type) {
        // Resolves the resource by type and name through the SDK's own lookup, so the ids match
        // the ones the screens use.
        return com.pribevan.mars.core.common.utils.UjTools.GetResourceId(type, name);
    }
}
