/*
 * Exercises the team, invitation and message screens reached from the main screen's mine tab.
 * userTab stores a login and opens that tab. next waits for a given screen to be started and drops
 * other starts along the way. rows, row and waitForRows read the list inside a screen with its
 * header and footer views left out. Each test then follows the started Intent into the screen with
 * open and checks what the server's demo data makes it show.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.activitys.InviteActivity;
import com.valnenix.supermarket_user.activitys.InviteHistoryActivity;
import com.valnenix.supermarket_user.activitys.MessageActivity;
import com.valnenix.supermarket_user.activitys.MyTeamActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My team, invite members, invitation history, leave a message. */
public class TeamJobTest extends JobTestBase {

    /** Starts the app with the user's stored login and opens the "mine" tab. */
    static MainFrameActivity userTab(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.put(app, "userId", userId);
        SharedPreferencesUtils.put(app, "date", "" + System.currentTimeMillis());
        // startApp must run after the login is stored, because the splash reads it to choose the
        // main screen.
        MainFrameActivity main = open(MainFrameActivity.class, StartJobTest.startApp());
        main.findViewById(R.id.layoutMain_user).performClick();
        return main;
    }

    /**
     * Waits for the activity to start the given screen (a class or an action name) and returns its
     * Intent; other starts (the splash's second hand-over to the main screen, permission prompts)
     * are passed over.
     */
    static Intent next(final Activity activity, final String what) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the Intent off the queue, so each call sees a new
                // start and any start that does not match is dropped for good.
                Intent i = shadowOf(activity).getNextStartedActivity();
                // A match is by action (as for a chooser) or by class name, so one method serves
                // both overloads.
                if (i != null && (what.equals(i.getAction())
                        || i.getComponent() != null && what.equals(i.getComponent().getClassName()))) {
                    found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static Intent next(Activity activity, Class<?> cls) throws Exception {
        return next(activity, cls.getName());
    }

    /** The list of a BaseXListView shown inside the view. */
    static ListView list(View view) {
        return (ListView) view.findViewById(R.id.xListView);
    }

    static int rows(View view) {
        ListView lv = list(view);
        // Header and footer views count in the adapter: with one of each and three data rows,
        // getCount is 5, giving 3.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static View row(View view, int i) {
        ListView lv = list(view);
        // Positions are shifted past the headers, so row 0 is the first data row.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** Waits until the list inside the view shows that many rows. */
    static void waitForRows(final View view, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(view) == count;
            }
        });
    }

    @Test
    public void myTeamShowsThreeLevelsOfInvitees() throws Exception {
        MainFrameActivity main = userTab("1");
        main.findViewById(R.id.MyTeam).performClick();
        // next is needed because the main screen may start others before the team screen; open
        // then builds the screen from that Intent.
        MyTeamActivity team = open(MyTeamActivity.class, next(main, MyTeamActivity.class));
        final ExpandableListView tree = (ExpandableListView) team.findViewById(R.id.tree_view_simple);
        // The adapter is set only once the team data has arrived, so its presence marks the load
        // as done.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tree.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter members = tree.getExpandableListAdapter();
        assertEquals(1, members.getGroupCount());
        View first = members.getGroupView(0, false, null, tree);
        assertEquals("李四", text(first, R.id.name));
        assertEquals("13900000000", text(first, R.id.phone));
        assertEquals("普通会员", text(first, R.id.type));
        assertEquals(1, members.getChildrenCount(0));
        // Each child of the first level is itself an ExpandableListView holding the second and
        // third levels.
        ExpandableListView second = (ExpandableListView) members.getChildView(0, 0, true, null, tree);
        ExpandableListAdapter classes = second.getExpandableListAdapter();
        assertEquals("王五", text(classes.getGroupView(0, false, null, second), R.id.name));
        assertEquals(1, classes.getChildrenCount(0));
        View third = classes.getChildView(0, 0, true, null, second);
        assertEquals("赵六", text(third, R.id.name));
        assertEquals("13500000002", text(third, R.id.phone));
    }

    @Test
    public void memberWithoutInviteesIsToldHeHasNoTeam() throws Exception {
        // User 4 is set up straight from its server record, without the splash, and has no
        // invitees.
        DataParser.getUserInfo(BaseDataService.userData("4"));
        MyTeamActivity team = open(MyTeamActivity.class, new Intent());
        waitForToast("您尚未拥有自己的团队，分享应用拥有自己的团队");
        // No adapter means no tree was built for a member without a team.
        assertNull(((ExpandableListView) team.findViewById(R.id.tree_view_simple)).getExpandableListAdapter());
    }

    @Test
    public void promoterSharesHisInviteCode() throws Exception {
        MainFrameActivity main = userTab("1");
        main.findViewById(R.id.InviteMembers).performClick();
        InviteActivity invite = open(InviteActivity.class, next(main, InviteActivity.class));
        assertEquals("1", text(invite, R.id.inviteCode));
        invite.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser that wraps the ACTION_SEND Intent in EXTRA_INTENT.
        Intent chooser = next(invite, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("注册时请填写邀请码：1"));
    }

    @Test
    public void ordinaryMemberCannotInvite() throws Exception {
        MainFrameActivity main = userTab("2");
        main.findViewById(R.id.InviteMembers).performClick();
        assertEquals("您尚不是推广会员！", ShadowToast.getTextOfLatestToast());
        // Drains every start the main screen made and checks that none of them opened the invite
        // screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString().contains("InviteActivity"));
        }
    }

    @Test
    public void historyListsWhoRegisteredWithTheShownCode() throws Exception {
        loginDemoUser();
        InviteActivity invite = open(InviteActivity.class, new Intent());
        String code = text(invite, R.id.inviteCode);
        BaseDataService.sendmessage("13300000001", "5678");
        // Registers a new phone with the code the screen shows; code 100 is the success the
        // history then reflects.
        assertEquals(100, BaseDataService.setAddRegister(1, "13300000001", "123456", code, server.sms("13300000001")).getInt("code"));
        invite.findViewById(R.id.history).performClick();
        InviteHistoryActivity history = open(InviteHistoryActivity.class, next(invite, InviteHistoryActivity.class));
        View screen = history.findViewById(R.id.history);
        waitForRows(screen, 2);
        // The new registration comes first, dated today, ahead of the older seeded one.
        View newest = row(screen, 0);
        assertEquals("13300000001", text(newest, R.id.phone));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(newest, R.id.time));
        View older = row(screen, 1);
        assertEquals("李四", text(older, R.id.name));
        assertEquals("2024-01-10", text(older, R.id.time));
    }

    @Test
    public void messageIsSentFromTheMineTab() throws Exception {
        MainFrameActivity main = userTab("1");
        main.findViewById(R.id.message).performClick();
        MessageActivity message = open(MessageActivity.class, next(main, MessageActivity.class));
        ((EditText) message.findViewById(R.id.content)).setText("希望多上架一些水果");
        message.findViewById(R.id.ok).performClick();
        waitForToast("留言成功，感谢您的反馈！");
        assertTrue(message.isFinishing());
    }

    @Test
    public void messageNeedsTextAndAnAcceptedUser() throws Exception {
        loginDemoUser();
        MessageActivity message = open(MessageActivity.class, new Intent());
        ((EditText) message.findViewById(R.id.content)).setText("   ");
        message.findViewById(R.id.ok).performClick();
        assertEquals("请输入留言内容！", ShadowToast.getTextOfLatestToast());
        // Switching the stored user to one the server does not accept makes the send fail while
        // the screen stays open.
        Data.getInstance().userInfo.setUserId("99");
        ((EditText) message.findViewById(R.id.content)).setText("你好");
        message.findViewById(R.id.ok).performClick();
        waitForToast("留言失败，请稍后再试！");
        assertFalse(message.isFinishing());
    }
}
