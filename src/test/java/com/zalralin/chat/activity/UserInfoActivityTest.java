/*
 * Tests the profile screen UserInfoActivity, opened with an actor_id extra for a signed-in viewer,
 * against the server's users and relations. It checks profile fields and their fallbacks, chat and
 * video buttons, and the same-sex refusal. It also checks the overflow menu's entries and actions
 * (follow, share, report, blacklist) and a reload when the profile is missing. Relations are
 * checked in the server's follows and blocks arrays as "viewer>target" strings.
 */
package com.zalralin.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralin.chat.StandInTest;
import com.zalralin.chat.qiyuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stub.StubServer;

public class UserInfoActivityTest extends StandInTest {

    /**
     * Returns only after the nickname has text, which signals the profile answer has arrived and
     * been applied.
     */
    private UserInfoActivity open(int viewer, int actorId) throws Exception {
        signIn(viewer);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("actor_id", actorId))
                .setup().get();
        waitFor(() -> activity.mNickTv.getText().length() > 0);
        return activity;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int imageRes(ImageView view) {
        // Robolectric's drawable shadow reports the resource id the drawable was built from, so
        // icons can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks, then lets the click listener's debounce end.
     */
    private static void click(View view) {
        view.performClick();
        idleFor(10);
    }

    /**
     * Opens the menu from right_text and wraps the newest AlertDialog in its shadow, so items can
     * be read and clicked.
     */
    private static ShadowAlertDialog openMenu(UserInfoActivity activity) {
        click(activity.findViewById(R.id.right_text));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void profileFieldsAreFilledWithFallbacksForEmptyOnes() throws Exception {
        UserInfoActivity full = open(2001, 1001);
        assertEquals("小雨", text(full.mNickTv));
        assertEquals(R.drawable.female_user, imageRes(full.mGenderIv));
        assertEquals(View.VISIBLE, full.mOnlineTv.getVisibility());
        assertEquals(View.GONE, full.mOfflineTv.getVisibility());
        assertEquals("喜欢旅行和摄影", text(full.mSignTv));
        assertEquals("ID：61001", text(full.mIdTv));
        assertEquals("年龄：23岁", text(full.mAgeTv));
        assertEquals("城市：苏州", text(full.mCityTv));
        assertEquals("身高：165cm", text(full.mHighTv));
        assertEquals("体重：48kg", text(full.mWeightTv));
        assertEquals("星座：双鱼座", text(full.mStarTv));
        assertEquals("职业：设计师", text(full.mJobTv));

        // User 1002 has empty fields, and each one falls back to 未填写 or a default image.
        UserInfoActivity empty = open(2001, 1002);
        assertEquals(R.drawable.default_head_img, imageRes(empty.mHeadIv));
        assertEquals(View.VISIBLE, empty.mOfflineTv.getVisibility());
        assertEquals(View.GONE, empty.mOnlineTv.getVisibility());
        assertEquals("这个人很懒，什么都没写", text(empty.mSignTv));
        assertEquals("年龄：未填写", text(empty.mAgeTv));
        assertEquals("城市：未填写", text(empty.mCityTv));
        assertEquals("身高：未填写", text(empty.mHighTv));
        assertEquals("体重：未填写", text(empty.mWeightTv));
        assertEquals("星座：未填写", text(empty.mStarTv));
        assertEquals("职业：未填写", text(empty.mJobTv));
        // Viewed from 1001, user 2001 shows the male icon.
        assertEquals(R.drawable.male_user, imageRes(open(1001, 2001).mGenderIv));
    }

    @Test
    public void messageAndVideoButtonsOpenTheChatAndAskForACall() throws Exception {
        UserInfoActivity activity = open(2001, 1001);
        click(activity.findViewById(R.id.send_message_fl));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1001, chat.getIntExtra("actor_id", 0));
        assertEquals("小雨", chat.getStringExtra("nick_name"));
        // The head image extra is the server's url for the user's image.
        assertEquals(server.baseUrl() + "/img/1001.png", chat.getStringExtra("head_img"));
        ChatNewActivity chatScreen = Robolectric.buildActivity(ChatNewActivity.class, chat).setup().get();
        assertEquals("小雨", text(chatScreen.findViewById(R.id.title_tv)));

        // 1001 is online, and the call is accepted.
        click(activity.findViewById(R.id.send_video_fl));
        waitFor(() -> "视频通话已发起".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses a call to an offline user.
        click(open(2001, 1002).findViewById(R.id.send_video_fl));
        waitFor(() -> "对方暂时无法接听".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usersOfTheSameSexAreRefusedBothButtonsAndFollow() throws Exception {
        // A stored sex of 2 counts as 0, so the new user 3001 is refused a female profile.
        UserInfoActivity activity = open(3001, 1001);
        click(activity.findViewById(R.id.send_message_fl));
        assertEquals("同性之间不能交流", ShadowToast.getTextOfLatestToast());
        // Resetting keeps the next assertion from passing on the earlier toast with the same text.
        ShadowToast.reset();
        click(activity.findViewById(R.id.send_video_fl));
        assertEquals("同性之间不能交流", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowToast.reset();
        // Item 0, follow, is refused in the same way.
        openMenu(activity).clickOnItem(0);
        assertEquals("同性之间不能交流", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followChangesTheServersRelationAndTheNextMenuLabel() throws Exception {
        UserInfoActivity activity = open(2001, 1001);
        ShadowAlertDialog menu = openMenu(activity);
        assertArrayEquals(new CharSequence[]{"关注", "分享", "举报", "加入黑名单"}, menu.getItems());
        menu.clickOnItem(0);
        // A follow is stored on the server as "2001>1001", viewer before target.
        waitFor(() -> server.data().getJSONArray("follows").contains("2001>1001"));
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        menu = openMenu(activity);
        // The first entry's label follows the current relation, and unfollowing removes the pair.
        assertEquals("取消关注", menu.getItems()[0]);
        menu.clickOnItem(0);
        waitFor(() -> server.data().getJSONArray("follows").isEmpty());
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", openMenu(activity).getItems()[0]);
        // Item 1, share, opens InviteActivity.
        openMenu(activity).clickOnItem(1);
        assertEquals(InviteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutRole1TheMenuHasNoShareAndLaterEntriesKeepTheirActions() throws Exception {
        UserInfoActivity plain = open(2002, 1001);
        ShadowAlertDialog menu = openMenu(plain);
        // Viewer 2002 gets no share entry, so indexes shift: item 1 is now the report entry, and
        // it must still open ReportActivity with the profile's actor_id.
        assertArrayEquals(new CharSequence[]{"关注", "举报", "加入黑名单"}, menu.getItems());
        menu.clickOnItem(1);
        Intent report = shadowOf(plain).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(1001, report.getIntExtra("actor_id", 0));
    }

    @Test
    public void blacklistBlocksAtTheServerAfterConfirming() throws Exception {
        UserInfoActivity activity = open(2002, 1001);
        // For viewer 2002, item 2 is the blacklist entry, which asks for confirmation naming the
        // user before anything reaches the server.
        openMenu(activity).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定把小雨加入黑名单吗？", shadowOf(confirm).getMessage().toString());
        assertTrue(server.data().getJSONArray("blocks").isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.data().getJSONArray("blocks").contains("2002>1001"));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void theMenuBeforeTheProfileLoadedFetchesItAgain() throws Exception {
        // The server is down while the screen opens, so the profile load fails, and a new server
        // on the same port answers afterwards.
        int port = stopServerKeepingPort();
        signIn(2001);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("actor_id", 1001)).setup().get();
        Thread.sleep(300);
        idleFor(300);
        server = new StubServer(port);
        click(activity.findViewById(R.id.right_text));
        // With no profile loaded, the menu opens no dialog. It fetches the profile again, which
        // fills the nickname.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> "小雨".equals(text(activity.mNickTv)));
    }

    @Test
    public void startUserActivityOpensAProfileScreenThatLoadsIt() throws Exception {
        UserInfoActivity from = open(2001, 1001);
        // The static starter opens ActorInfoOneActivity, not this class, and that screen loads
        // user 1002.
        UserInfoActivity.startUserActivity(from, 1002);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActorInfoOneActivity.class.getName(), intent.getComponent().getClassName());
        ActorInfoOneActivity activity = Robolectric.buildActivity(ActorInfoOneActivity.class, intent).setup().get();
        waitFor(() -> "晚风".equals(text(activity.mNickTv)));
    }
}
