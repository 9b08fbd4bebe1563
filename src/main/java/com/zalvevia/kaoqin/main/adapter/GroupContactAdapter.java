/*
 * Turns a flat list of GroupsContactsItem into a sectioned contacts list in which each item's
 * itemType picks one of three row layouts: a title row with a name and a count, a group row with a
 * name, and a contact row with a name, a mobile number and a round avatar. getItemViewType reads
 * itemType, so ListView hands getView only recycled rows of the same layout, which is why each
 * branch can cast the tag to its own holder. Contact avatars load through the shared ImageLoader
 * with one set of options built in the constructor and fall back to a text avatar made from the
 * name. refresh swaps in a whole new list and redraws.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.BitmapUtil;
import com.zalvevia.kaoqin.main.entity.GroupsContactsItem;
import com.zalvevia.kaoqin.main.view.CircleAvatarView;

import java.util.List;

/**
 * 通讯录分组展示列表Adapter<br/>
 */
public class GroupContactAdapter extends BaseAdapter {

    /**
     * Row kinds stored in GroupsContactsItem.itemType. They must stay within 0 to 2, because
     * getViewTypeCount reports 3 types and ListView expects every type to be below that count.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CONTACT = 2;

    /**
     * Read on every count, item and view call and replaced as a whole by refresh, so it must never
     * be null.
     */
    private List<GroupsContactsItem> groupsContactsItemList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor. Each view is reset before its load, and results are cached in
     * memory and on disk. Images are scaled exactly to the view, decoded as RGB_565 (two bytes per
     * pixel), and faded in over 300 ms.
     */
    private DisplayImageOptions options;

    public GroupContactAdapter(Context context, List<GroupsContactsItem> groupsContactsItemList) {
        this.groupsContactsItemList = groupsContactsItemList;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * 刷新数据重新绘制
     */
    public void refresh(List<GroupsContactsItem> groupsContactsItemList) {
        this.groupsContactsItemList = groupsContactsItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupsContactsItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupsContactsItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item at position must be non-null, since its itemType is read without a check.
        return groupsContactsItemList.get(position).itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches the row's type gets filled; the other two stay null.
        TitleHolder titleHolder = null;
        GroupHolder groupHolder = null;
        ContactHolder contactHolder = null;
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_TITLE:
                if (convertView == null) {
                    titleHolder = new TitleHolder();
                    convertView = inflater.inflate(R.layout.item_group_contact_title, parent, false);
                    titleHolder.title = (TextView) convertView.findViewById(R.id.tv_group_contact_title);
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleHolder) convertView.getTag();
                }
                final GroupsContactsItem titleItem = groupsContactsItemList.get(position);
                if (titleItem != null) {
                    // Shows the name followed by the count in parentheses, e.g. name "Sales" with
                    // count 5 gives "Sales(5)".
                    titleHolder.title.setText(titleItem.itemTypeName + "(" + titleItem.itemTypeCount + ")");
                }
                break;
            case TYPE_GROUP:
                if (convertView == null) {
                    groupHolder = new GroupHolder();
                    convertView = inflater.inflate(R.layout.item_group_contact_group, parent, false);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_contact_group_name);
                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (GroupHolder) convertView.getTag();
                }
                final GroupsContactsItem groupItem = groupsContactsItemList.get(position);
                if (groupItem != null) {
                    groupHolder.groupName.setText(groupItem.itemTypeName);
                }
                break;
            case TYPE_CONTACT:
                if (convertView == null) {
                    contactHolder = new ContactHolder();
                    convertView = inflater.inflate(R.layout.item_group_contact_contact, parent, false);
                    contactHolder.userPic = (CircleAvatarView) convertView.findViewById(R.id.iv_group_contact_contact_pic);
                    contactHolder.userName = (TextView) convertView.findViewById(R.id.tv_group_contact_contact_name);
                    contactHolder.userPosition = (TextView) convertView.findViewById(R.id.tv_group_contact_contact_position);
                    convertView.setTag(contactHolder);
                } else {
                    contactHolder = (ContactHolder) convertView.getTag();
                }
                final GroupsContactsItem contactItem = groupsContactsItemList.get(position);
                if (contactItem != null) {
                    contactHolder.userName.setText(contactItem.itemTypeName);
                    // The second text line of a contact row shows the contact's mobile number.
                    contactHolder.userPosition.setText(contactItem.mobile);
                    // The avatar text is the last two characters of the name, so "ABCD" gives
                    // "CD", and a name of two characters or fewer is used whole. The name must be
                    // non-null because its length is read. The value is final so the listener
                    // callbacks below can use it.
                    final String avatarText = contactItem.itemTypeName.length() > 2 ? contactItem.itemTypeName.substring(contactItem.itemTypeName.length() - 2, contactItem.itemTypeName.length()) : contactItem.itemTypeName;
                    // The row's picture belongs to the contact bound last, so a cancelled load
                    // of an earlier contact leaves it alone.
                    contactHolder.userPic.setTag(contactItem);
                    // A missing picture is either empty or the literal text "null". Both get the
                    // text avatar at once, and no load is started.
                    if (TextUtils.isEmpty(contactItem.head_image) || contactItem.head_image.equals("null")) {
                        // A recycled row may still be loading the previous contact's picture.
                        imageLoader.cancelDisplayTask(contactHolder.userPic);
                        contactHolder.userPic.setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
                        contactHolder.userPic.setText(avatarText);
                    } else {
                        // Failure and cancel fall back to the text avatar, so the row never stays
                        // blank once loading stops; a load cancelled because the row now shows
                        // another contact leaves it as that contact's bind set it.
                        imageLoader.displayImage(contactItem.head_image, contactHolder.userPic, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
                                ((CircleAvatarView) view).setText(avatarText);
                            }

                            // On success the bitmap goes through BitmapUtil.cornerBitmap before
                            // display, and the avatar switches to image mode.
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_IMAGE);
                                ((CircleAvatarView) view).setImageBitmap(BitmapUtil.cornerBitmap(loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // This is an identity comparison against the exact object tagged
                                // during the bind. A row rebound to any other item returns here,
                                // even if that item holds equal data.
                                if (view.getTag() != contactItem) {
                                    return;
                                }
                                ((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
                                ((CircleAvatarView) view).setText(avatarText);
                            }
                        });
                    }
                }
                break;
            default:
                // An itemType outside the three kinds yields no row view at all.
                convertView = null;
                break;
        }
        return convertView;
    }

    /**
     * The holders cache each layout's child views in the row's tag, so rebinding a recycled row
     * skips findViewById.
     */
    class TitleHolder {
        TextView title;
    }

    class GroupHolder {
        TextView groupName;
    }

    class ContactHolder {
        CircleAvatarView userPic;
        TextView userName;
        TextView userPosition;
    }

}
