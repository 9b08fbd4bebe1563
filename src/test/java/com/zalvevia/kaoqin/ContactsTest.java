/*
 * Drives the contacts screens through Robolectric: tests sign in with loginAs, move from screen to
 * screen by clicking views, and build each next screen with open from the intent that nextStarted
 * returns. Asynchronous answers are waited for with idleUntil or settle before assertions, so list
 * checks read rows only once the adapter shows the expected text. Department edits reach the tree
 * screen through an activity result delivered by hand. The phone-book test replaces the platform
 * contacts provider with PhoneBook. Server-side results are checked directly through KaoqinServer
 * lookups.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.AddContactsActivity;
import com.zalvevia.kaoqin.main.activities.AddContactsManually;
import com.zalvevia.kaoqin.main.activities.EditGroupActivity;
import com.zalvevia.kaoqin.main.activities.GroupsAndContactsActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.ProfileActivity;
import com.zalvevia.kaoqin.main.adapter.GroupContactAdapter;
import com.zalvevia.kaoqin.main.entity.GroupsContactsItem;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ContactsTest extends AppTestSupport {

    /**
     * The admin's mobile, used for the department tree and the add-staff screens; the staff login
     * sees the add-staff button hidden.
     */
    private static final String ADMIN = "13800000002";

    /**
     * Signs in and switches to the office tab, where the contacts list and the add-staff header
     * button are. settle lets the tab's first load run before the caller looks for views.
     */
    private static MainActivity loginAs(String mobile) {
        MainActivity main = loginToMain(mobile);
        main.findViewById(R.id.ll_tab_office).performClick();
        settle();
        return main;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the last click started a different screen than expected. It then builds
        // that screen from the same intent, so its extras reach onCreate; setup() runs it through
        // create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    @Test
    public void contactsAreSortedFilteredAndOpenTheProfile() {
        MainActivity main = loginAs(STAFF);
        ListView list = list(main, R.id.contacts_lvconcacts);
        // Contacts arrive asynchronously, so rows read before the adapter is set would be empty.
        idleUntil(() -> list.getAdapter() != null);
        // A staff login hides the header button that openAddStaff taps as admin.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.header_btn_right).getVisibility());
        // bar > 0 shows the letter side bar was laid out, and the list must end left of it so the
        // bar never covers rows.
        int bar = main.findViewById(R.id.sidrbar).getLeft();
        assertTrue(bar > 0 && list.getRight() <= bar);
        // Rows are ordered by the letter of each name, and only the first row under a letter shows
        // that letter; later rows under the same letter start with the name.
        assertEquals(Arrays.asList("C 陈静 13800000005", "L 李娜 13800000002", "刘洋 13800000004",
                "W 王建国 13800000001", "Z 张伟 13800000003", "赵磊 13800000006"), rowTexts(list));

        ((EditText) main.findViewById(R.id.filter_edit)).setText("刘");
        // Filtering by a name character leaves one row, and that row shows its letter again
        // because it is now first in its group.
        assertEquals(Arrays.asList("L 刘洋 13800000004"), rowTexts(list));
        ((EditText) main.findViewById(R.id.filter_edit)).setText("0006");
        // The filter also matches a run of digits inside the mobile, not just the name.
        assertEquals(Arrays.asList("Z 赵磊 13800000006"), rowTexts(list));

        // Position 0 is the filtered list's only row, so the profile that opens belongs to the
        // match.
        list.performItemClick(null, 0, 0);
        ProfileActivity profile = open(ProfileActivity.class, nextStarted(main));
        // The profile fills in after its own request, so the test waits on the name before reading
        // the other fields.
        idleUntil(() -> ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString().equals("赵磊"));
        assertEquals("技术部", ((TextView) profile.findViewById(R.id.tv_profile_department)).getText().toString());
        assertEquals("测试工程师", ((TextView) profile.findViewById(R.id.tv_profile_position)).getText().toString());
        assertEquals("13800000006", ((TextView) profile.findViewById(R.id.tv_profile_mobile)).getText().toString());
        assertEquals("测试企业", ((TextView) profile.findViewById(R.id.tv_profile_company)).getText().toString());
    }

    /** The admin's department tree, one level down into 总经办. */
    private static GroupsAndContactsActivity openOffice() {
        MainActivity main = loginAs(ADMIN);
        main.findViewById(R.id.tv_contacts_go_group).performClick();
        GroupsAndContactsActivity company = open(GroupsAndContactsActivity.class, nextStarted(main));
        idleUntil(() -> rowTexts(list(company, R.id.lv_group_contacts)).equals(Arrays.asList("部门(1)", "总经办")));
        // Position 0 is the counted section header row, so the click at 1 opens the single
        // department below it.
        list(company, R.id.lv_group_contacts).performItemClick(null, 1, 0);
        GroupsAndContactsActivity office = open(GroupsAndContactsActivity.class, nextStarted(company));
        // The child level lists its departments and its direct contacts, each under its own
        // counted header.
        idleUntil(() -> rowTexts(list(office, R.id.lv_group_contacts)).equals(
                Arrays.asList("部门(2)", "技术部", "行政部", "联系人(1)", "王建国 13800000001")));
        return office;
    }

    private static EditText nameField(ListView list, int row) {
        // Builds a fresh row with no convertView and returns the field holding the department
        // name, whose id reads tv_edit_group_count. The tests rely on text typed into this
        // detached view reaching the names that get saved.
        return (EditText) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_edit_group_count);
    }

    @Test
    public void adminRenamesAddsAndDeletesDepartments() {
        GroupsAndContactsActivity office = openOffice();
        office.findViewById(R.id.header_right).performClick();
        // Kept so the edit screen's result can be delivered back against this same request.
        Intent request = nextStarted(office);
        EditGroupActivity edit = open(EditGroupActivity.class, request);
        ListView groups = list(edit, R.id.lv_edit_group_list);
        assertEquals("部门(2)", ((TextView) edit.findViewById(R.id.tv_edit_group_count)).getText().toString());

        // Row 0 is renamed; the add click appends an empty row at index 2, after the two existing
        // departments, and that row is named next.
        nameField(groups, 0).setText("研发部");
        edit.findViewById(R.id.ll_edit_group_add_group).performClick();
        nameField(groups, 2).setText("财务部");
        edit.findViewById(R.id.header_right).performClick();
        // The screen finishing is the sign that saving completed.
        idleUntil(edit::isFinishing);

        // The two activities were built separately, so nothing carries the result across.
        // receiveResult hands the edit screen's result code and intent to the tree screen's
        // onActivityResult, and the reload checked below depends on it.
        shadowOf(office).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The renamed department keeps its place, the new one comes last, and the header count
        // rises to 3.
        idleUntil(() -> rowTexts(list(office, R.id.lv_group_contacts)).equals(
                Arrays.asList("部门(3)", "研发部", "行政部", "财务部", "联系人(1)", "王建国 13800000001")));

        office.findViewById(R.id.header_right).performClick();
        EditGroupActivity again = open(EditGroupActivity.class, nextStarted(office));
        ListView left = list(again, R.id.lv_edit_group_list);
        // Row 2 is the department just added, which has no members, so its delete goes through.
        left.getAdapter().getView(2, null, left).findViewById(R.id.btn_edit_group_delete).performClick();
        // The count drops only once the delete is answered, so the header is checked after the
        // wait.
        idleUntil(() -> left.getAdapter().getCount() == 2);
        assertEquals("部门(2)", ((TextView) again.findViewById(R.id.tv_edit_group_count)).getText().toString());
    }

    @Test
    public void aDepartmentWithMembersIsNotDeleted() {
        GroupsAndContactsActivity office = openOffice();
        office.findViewById(R.id.header_right).performClick();
        EditGroupActivity edit = open(EditGroupActivity.class, nextStarted(office));
        ListView groups = list(edit, R.id.lv_edit_group_list);

        // Row 1 is the second seeded department, and the server reports it as having members.
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.btn_edit_group_delete).performClick();
        idleUntil(() -> "该部门下有成员,不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the row in the list.
        assertEquals(2, groups.getAdapter().getCount());
    }

    @Test
    public void aDeleteTappedWhileACheckIsPendingLeavesTheOtherRows() {
        GroupsAndContactsActivity office = openOffice();
        office.findViewById(R.id.header_right).performClick();
        Intent request = nextStarted(office);
        EditGroupActivity edit = open(EditGroupActivity.class, request);
        // First adds a third, empty department, the same way as
        // adminRenamesAddsAndDeletesDepartments.
        edit.findViewById(R.id.ll_edit_group_add_group).performClick();
        nameField(list(edit, R.id.lv_edit_group_list), 2).setText("财务部");
        edit.findViewById(R.id.header_right).performClick();
        idleUntil(edit::isFinishing);
        shadowOf(office).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> rowTexts(list(office, R.id.lv_group_contacts)).contains("财务部"));

        office.findViewById(R.id.header_right).performClick();
        EditGroupActivity again = open(EditGroupActivity.class, nextStarted(office));
        ListView left = list(again, R.id.lv_edit_group_list);
        // Two deletes are tapped back to back with no idling between them, so the second tap comes
        // before the first one's member check has answered. The empty row 2 goes and the row with
        // members stays. The assertion below checks that the remaining rows keep their own names
        // instead of being shifted or dropped by the overlapping answers.
        left.getAdapter().getView(2, null, left).findViewById(R.id.btn_edit_group_delete).performClick();
        left.getAdapter().getView(1, null, left).findViewById(R.id.btn_edit_group_delete).performClick();
        idleUntil(() -> left.getAdapter().getCount() == 2);
        // Lets any answer still queued arrive before the rows are read.
        settle();
        assertEquals(Arrays.asList("技术部", "行政部"), Arrays.asList(nameField(left, 0).getText().toString(),
                nameField(left, 1).getText().toString()));
    }

    /**
     * Builds a contact-type item for the adapter with only the name and head image set.
     */
    private static GroupsContactsItem contact(String name, String headImage) {
        GroupsContactsItem item = new GroupsContactsItem();
        item.itemType = GroupContactAdapter.TYPE_CONTACT;
        item.itemTypeName = name;
        item.head_image = headImage;
        return item;
    }

    @Test
    public void aRowReboundToAContactWithoutAPictureGetsNoneOfTheLastOne() {
        // nanoTime makes the URL unique, so no image cached by an earlier test can satisfy the
        // load at once.
        String picture = KaoqinServer.baseUrl() + "files/face/1/4/seed.JPEG?row=" + System.nanoTime();
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        GroupContactAdapter adapter = new GroupContactAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(contact("刘洋", picture), contact("王建国", "")));
        // The row is first bound to the contact that has a picture, which starts its image load.
        // The same view is then reused as convertView for the contact with an empty image, as a
        // scrolling list would.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        ImageView avatar = (ImageView) row.findViewById(R.id.iv_group_contact_contact_pic);
        // Up to six settles give a late answer for the first picture the chance to land on the
        // reused view. The loop stops as soon as a drawable appears, and the assertion then fails;
        // for example, a load answered on the third settle ends the loop there.
        for (int i = 0; i < 6 && avatar.getDrawable() == null; i++) {
            settle();
        }
        assertNull(avatar.getDrawable());
    }

    private static AddContactsActivity openAddStaff() {
        // Granted before the screen starts, so reading the phone book is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = loginAs(ADMIN);
        // For the admin this header button opens the add-staff screen.
        main.findViewById(R.id.header_btn_right).performClick();
        return open(AddContactsActivity.class, nextStarted(main));
    }

    private static void addByHand(String name, String mobile) {
        // Fills whichever dialog was shown most recently, so this must follow the click that opens
        // the add dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_add_contacts_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_dialog_add_contacts_phone)).setText(mobile);
        dialog.findViewById(R.id.btn_dialog_add).performClick();
    }

    @Test
    public void adminAddsStaffByHandWhoThenLogsIn() {
        AddContactsActivity add = openAddStaff();
        add.findViewById(R.id.tv_add_contacts_manually).performClick();
        AddContactsManually manually = open(AddContactsManually.class, nextStarted(add));
        ListView added = list(manually, R.id.lv_add_contacts_manually_list);

        manually.findViewById(R.id.tv_add_contacts_manually_add).performClick();
        // The first attempt uses a mobile that already belongs to a seeded user.
        addByHand("王芳", STAFF);
        settle();
        // A taken mobile adds nothing: the list never gets an adapter and the existing user keeps
        // its name.
        assertNull(added.getAdapter());
        assertEquals("张伟", KaoqinServer.userByMobile(STAFF).optString("user_name"));

        manually.findViewById(R.id.tv_add_contacts_manually_add).performClick();
        addByHand("王芳", "13900000007");
        idleUntil(() -> rowTexts(added).equals(Arrays.asList("王芳 13900000007")));
        // Six seeded users plus the one just added.
        assertEquals(7, KaoqinServer.users().size());

        // The new user signs in with the added mobile and finds their own row in the contacts
        // list.
        MainActivity main = loginAs("13900000007");
        ListView list = list(main, R.id.contacts_lvconcacts);
        idleUntil(() -> rowTexts(list).contains("王芳 13900000007"));
    }

    /** The phone's contacts provider: one Phone row per number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row is contact id, display name and number. Contact 2 has two numbers, one written
         * with a country prefix and dashes, and contact 1's spaced number matches a mobile already
         * on the server.
         */
        static final Object[][] ROWS = {{1L, "张伟", "138 0000 0003"}, {2L, "周杰", "+86 139-0000-0008"},
                {2L, "周杰", "13900000009"}, {3L, "Amy", "13900000010"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and sort order and returns every row with
            // these three columns, so the app sees the same data whatever it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The remaining overrides are stubs; only query is exercised.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void adminAddsStaffFromThePhoneBook() {
        // Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AddContactsActivity add = openAddStaff();
        ListView phone = list(add, R.id.lv_add_contacts_phone);
        // Numbers show as bare digits with the prefix, spaces and dashes removed, both numbers of
        // contact 2 share one row, and the contact whose mobile already exists is marked 已添加.
        idleUntil(() -> rowTexts(phone).equals(Arrays.asList("Amy 13900000010 添加", "张伟 13800000003 已添加",
                "周杰 13900000008 13900000009 添加")));

        // Row 2 is the two-number contact, and its add button asks which number to use.
        phone.getAdapter().getView(2, null, phone).findViewById(R.id.btn_contact_name_add).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second number, so only that mobile becomes a user.
        shadowOf(choose).clickOnItem(1);
        idleUntil(() -> rowTexts(phone).get(2).equals("周杰 13900000008 13900000009 已添加"));
        assertEquals("周杰", KaoqinServer.userByMobile("13900000009").optString("user_name"));
        assertNull(KaoqinServer.userByMobile("13900000008"));
        // The added second number is then drawn with STRIKE_THRU_TEXT_FLAG.
        assertTrue((((TextView) phone.getAdapter().getView(2, null, phone).findViewById(R.id.tv_contact_phone2))
                .getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }
}
