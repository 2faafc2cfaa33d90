/*
 * Tests UserSelfActiveActivity for user 2001: the title, the first page of 10 own posts, and an
 * image shown only on posts that have one. It also covers load-more to 12 posts, after which
 * paging stops, and the right_text button opening PostActiveActivity.
 */
package com.zalralin.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zalralin.chat.StandInTest;
import com.zalralin.chat.qiyuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserSelfActiveActivityTest extends StandInTest {

    @Test
    public void listsTheUsersPostsPagingInTensAndTheCameraOpensPosting() throws Exception {
        signIn(2001);
        UserSelfActiveActivity activity = Robolectric.buildActivity(UserSelfActiveActivity.class).setup().get();
        assertEquals("我的动态", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        waitFor(() -> activity.mContentRv.getAdapter().getItemCount() == 10);
        // Waits for two laid-out rows so child 1 exists.
        waitFor(() -> activity.mContentRv.getChildCount() > 1);
        View first = activity.mContentRv.getChildAt(0);
        assertEquals("今天的第 1 条动态", ((TextView) first.findViewById(R.id.content_tv)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_iv).getVisibility());
        // Row 0 has an image and row 1 does not, so image_iv must be shown or hidden per post.
        assertEquals(View.GONE, activity.mContentRv.getChildAt(1).findViewById(R.id.image_iv).getVisibility());

        assertTrue(activity.mRefreshLayout.autoLoadMore());
        waitFor(() -> activity.mContentRv.getAdapter().getItemCount() == 12);
        idleFor(1000);
        // The second page held 2 posts, fewer than 10, so a further load-more is refused.
        assertFalse(activity.mRefreshLayout.autoLoadMore());

        activity.findViewById(R.id.right_text).performClick();
        assertEquals(PostActiveActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
