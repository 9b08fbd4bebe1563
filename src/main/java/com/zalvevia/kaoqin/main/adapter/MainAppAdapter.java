/*
 * Feeds the home screen's app grid, where each MainAppEntity becomes a square cell with an icon, a
 * name and a to-do count badge. The constructor works out one cell size from the screen width, and
 * every getView applies it, so the cells form three equal columns. refresh swaps in a new list and
 * redraws. Entities with no icon become plain white cells.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.ScreenUtil;
import com.zalvevia.kaoqin.main.entity.MainAppEntity;
import com.zalvevia.kaoqin.main.view.BadgeView;

import java.util.List;

/**
 * 首页应用列表Adapter<br/>
 */
public class MainAppAdapter extends BaseAdapter {

    private List<MainAppEntity> mainAppList;
    private LayoutInflater inflater;
    /**
     * One layout-params object, with equal width and height, shared by every cell.
     */
    private AbsListView.LayoutParams params;

    public MainAppAdapter(Context context, List<MainAppEntity> mainAppList) {
        this.mainAppList = mainAppList;
        inflater = LayoutInflater.from(context);
        // Each side is a third of the screen width less 1 dp. For example, a 1080 px screen at
        // density 3 gives (1080 − 3) / 3 = 359 px per side, since the cast truncates.
        int width = (int) ((ScreenUtil.getWidth(context) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())) / 3);
        params = new AbsListView.LayoutParams(width, width);
    }

    /**
     * 刷新数据重新绘制
     *
     * @param mainAppList 待展示数据list
     */
    public void refresh(List<MainAppEntity> mainAppList) {
        this.mainAppList = mainAppList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mainAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mainAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_main_tab_apps, parent, false);
            viewHolder.rootLayout = (FrameLayout) convertView.findViewById(R.id.fl_app_root_layout);
            viewHolder.appImage = (ImageView) convertView.findViewById(R.id.iv_app_drawable);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
            viewHolder.todoNum = (BadgeView) convertView.findViewById(R.id.bv_todo_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Applied on every bind, to new and recycled cells alike, so each cell keeps the computed
        // size whatever the item layout declares.
        viewHolder.rootLayout.setLayoutParams(params);
        final MainAppEntity mainAppEntity = mainAppList.get(position);
        if (mainAppEntity != null) {
            // -1 marks an entity without an icon, whose cell gets a white background and a
            // transparent image. Both branches set the background and the image, so a recycled
            // cell keeps nothing from its last item.
            if (mainAppEntity.drawableResId != -1) {
                viewHolder.appImage.setImageResource(mainAppEntity.drawableResId);
                viewHolder.rootLayout.setBackgroundResource(R.drawable.item_tab_main_app_bg);
            } else {
                viewHolder.rootLayout.setBackgroundResource(android.R.color.white);
                viewHolder.appImage.setImageResource(android.R.color.transparent);
            }
            viewHolder.appName.setText(mainAppEntity.appName);
            // A zero count hides the badge. Any other value, including a negative one, is shown as
            // its number.
            if (mainAppEntity.todoNum == 0) {
                viewHolder.todoNum.hide();
            } else {
                viewHolder.todoNum.setText(String.valueOf(mainAppEntity.todoNum));
                viewHolder.todoNum.show();
            }
        }
        return convertView;
    }

    class ViewHolder {
        FrameLayout rootLayout;
        ImageView appImage;
        TextView appName;
        BadgeView todoNum;
    }
}
