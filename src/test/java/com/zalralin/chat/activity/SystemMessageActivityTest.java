/*
 * Tests SystemMessageActivity against the server's per-user message store for user 2001, reading
 * the activity's list and refresh layout fields directly. The first page holds 10 rows, newest
 * first, and opening marks every message read on the server. Load-more adds the last 2 of the 12
 * messages, and that short page ends paging. Refresh reloads page one only. Clear-all empties both
 * the list and the store. User 0 is refused.
 */
package com.zalralin.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalralin.chat.StandInTest;
import com.zalralin.chat.qiyuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SystemMessageActivityTest extends StandInTest {

    /**
     * Signs in before building, so the activity loads that user's messages.
     */
    private SystemMessageActivity open(int userId) {
        signIn(userId);
        return Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
    }

    private static int rows(SystemMessageActivity activity) {
        return activity.mContentRv.getAdapter().getItemCount();
    }

    private JSONArray serverMessages() {
        // Messages are keyed by user id as a string, and tests edit this array to change the
        // server's later answers.
        return server.data().getJSONObject("messages").getJSONArray("2001");
    }

    @Test
    public void openingShowsPageOneNewestFirstAndMarksAllRead() throws Exception {
        SystemMessageActivity activity = open(2001);
        assertEquals("系统消息", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        waitFor(() -> rows(activity) == 10);
        waitFor(() -> activity.mContentRv.getChildCount() > 0);
        TextView first = activity.mContentRv.getChildAt(0).findViewById(R.id.content_tv);
        // Row 0 is the newest message, number 12.
        assertTrue(first.getText().toString().startsWith("系统通知 12："));
        // Every message on the server must end with t_is_see 1.
        waitFor(() -> serverMessages().stream().allMatch(m -> ((JSONObject) m).getIntValue("t_is_see") == 1));
    }

    @Test
    public void refreshAndLoadMorePageInTensAndAShortPageEndsPaging() throws Exception {
        SystemMessageActivity activity = open(2001);
        waitFor(() -> rows(activity) == 10);
        assertTrue(activity.mRefreshLayout.autoLoadMore());
        // 10 + 2 = 12. The second page holds 2 rows, fewer than 10, so after it settles a further
        // load-more is refused.
        waitFor(() -> rows(activity) == 12);
        idleFor(1000);
        assertFalse(activity.mRefreshLayout.autoLoadMore());

        // The server then holds 11 messages, but a refresh fetches page one only, so the list
        // drops back to 10 rows, not 11.
        serverMessages().remove(0);
        assertTrue(activity.mRefreshLayout.autoRefresh());
        waitFor(() -> rows(activity) == 10);
    }

    @Test
    public void clearAllEmptiesTheListAndTheServersStore() throws Exception {
        SystemMessageActivity activity = open(2001);
        waitFor(() -> rows(activity) == 10);
        activity.findViewById(R.id.right_text).performClick();
        waitFor(() -> rows(activity) == 0);
        assertTrue(serverMessages().isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedAnswerToastsSystemError() throws Exception {
        // The server refuses requests for user 0, and the list stays empty.
        SystemMessageActivity activity = open(0);
        waitFor(() -> "系统错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(activity));
    }
}
