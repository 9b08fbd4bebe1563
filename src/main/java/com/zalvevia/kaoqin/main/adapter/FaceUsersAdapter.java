/*
 * Lists FaceUser entries with a letter header, name, face authentication status, a photo and, for
 * pending entries, grant and deny buttons. getView binds each row through a cached ViewHolder and
 * loads the photo with Universal Image Loader. Photo taps, grants and denies go to an
 * OnFaceHandleListener. Grant and deny first update the FaceUser's status and the row on screen,
 * then notify the listener, so the choice shows without a reload. Headers appear on the first row
 * whose uppercased first sortLetters character matches the row's section, which assumes sorted
 * input and non-empty sortLetters.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.FaceUser;

import java.util.List;
import java.util.Locale;

public class FaceUsersAdapter extends BaseAdapter implements SectionIndexer {

    private List<FaceUser> list = null;
    private Context mContext;
    /**
     * The library's shared singleton, which must be initialised with a configuration before
     * displayImage is called.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnFaceHandleListener onFaceHandleListener;

    public FaceUsersAdapter(Context _context, List<FaceUser> _list) {
        mContext = _context;
        list = _list;
        imageLoader = ImageLoader.getInstance();
        // resetViewBeforeLoading clears a recycled ImageView so an earlier user's face is not
        // shown while loading; RGB_565 uses two bytes per pixel instead of four; the fade-in lasts
        // 300 ms.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    public void updateListView(List<FaceUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so status changes made by the grant and deny buttons are
     * visible to the caller through it.
     */
    public List<FaceUser> getList() {
        return list;
    }

    public void setOnFaceHandleListener(OnFaceHandleListener onFaceHandleListener) {
        this.onFaceHandleListener = onFaceHandleListener;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final FaceUser faceUser = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_face_user, parent, false);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_face_catalog);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_face_name);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_face_status);
            viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_face_image);
            viewHolder.btnGrant = (Button) view.findViewById(R.id.btn_face_grant);
            viewHolder.btnDeny = (Button) view.findViewById(R.id.btn_face_deny);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(faceUser.sortLetters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvUserName.setText(faceUser.user_name);

        // A final copy so the click handlers below update the widgets of the row they were bound
        // with.
        final ViewHolder holder = viewHolder;
        viewHolder.tvStatus.setText(getStatus(faceUser.face_auth_status));
        // Only status "0" (pending) offers grant and deny; null, empty, "1", "2" or any other
        // value hides both while keeping their space.
        if (TextUtils.isEmpty(faceUser.face_auth_status) || !faceUser.face_auth_status.equals("0")) {
            viewHolder.btnGrant.setVisibility(View.INVISIBLE);
            viewHolder.btnDeny.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.btnGrant.setVisibility(View.VISIBLE);
            viewHolder.btnDeny.setVisibility(View.VISIBLE);
            viewHolder.btnGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is changed in the list entry itself, so a later redraw of this
                    // row shows "认证通过" with no buttons, matching the tap.
                    faceUser.face_auth_status = "1";
                    holder.tvStatus.setText(getStatus(faceUser.face_auth_status));
                    holder.btnGrant.setVisibility(View.INVISIBLE);
                    holder.btnDeny.setVisibility(View.INVISIBLE);
                    if (onFaceHandleListener != null) {
                        onFaceHandleListener.onGrant(faceUser.id);
                    }
                }
            });

            viewHolder.btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with grant, the entry keeps "2", so a later redraw shows "认证未通过" and no
                    // buttons.
                    faceUser.face_auth_status = "2";
                    holder.tvStatus.setText(getStatus(faceUser.face_auth_status));
                    holder.btnGrant.setVisibility(View.INVISIBLE);
                    holder.btnDeny.setVisibility(View.INVISIBLE);
                    if (onFaceHandleListener != null) {
                        onFaceHandleListener.onDeny(faceUser.id);
                    }
                }
            });
        }
        // Without an image URL the default drawable is shown and the image opens nothing, so a
        // recycled row does not keep an earlier user's listener.
        if (TextUtils.isEmpty(faceUser.face_auth_image)) {
            viewHolder.ivImage.setImageResource(R.drawable.face_default);
            viewHolder.ivImage.setOnClickListener(null);
        } else {
            imageLoader.displayImage(faceUser.face_auth_image, viewHolder.ivImage, options);
            // The image click reads this position back to tell the listener which entry was
            // tapped.
            viewHolder.ivImage.setTag(position);// 为每一张图片设置tag
            viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (onFaceHandleListener != null) {
                        // The row's status view and buttons are handed over so the listener can
                        // update this row directly.
                        onFaceHandleListener.onImage(position, holder.tvStatus, holder.btnGrant,
                                holder.btnDeny);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Maps status codes to labels: null or empty gives "未提交认证", "0", "1" and "2" give their own
     * labels, and any other code returns null.
     */
    private String getStatus(String face_auth_status) {
        if (!TextUtils.isEmpty(face_auth_status)) {
            if (face_auth_status.equals("0")) {
                return "待认证";
            } else if (face_auth_status.equals("1")) {
                return "认证通过";
            } else if (face_auth_status.equals("2")) {
                return "认证未通过";
            }
        } else {
            return "未提交认证";
        }
        return null;
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView tvUserName;
        TextView tvStatus;
        ImageView ivImage;
        Button btnGrant;
        Button btnDeny;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Example: for sortLetters "Z..." this returns the char code of 'Z', which
        // getPositionForSection then looks for.
        return list.get(position).sortLetters.charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top and returns the first matching row, or -1 when none matches, which no
        // valid position equals.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section label objects are supplied; getView uses only the two position lookups.
        return null;
    }

    public interface OnFaceHandleListener {
        void onImage(int position, TextView tvStatus, Button btnGrant, Button btnDeny);

        void onGrant(String id);

        void onDeny(String id);
    }

}
