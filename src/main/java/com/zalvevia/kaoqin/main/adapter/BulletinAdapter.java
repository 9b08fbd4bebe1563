/*
 * Lists notice-board entries, one row per BulletinBoard with its title, area, notice type,
 * publisher, publish time and a read label. Rows are inflated once and their views are kept in a
 * tagged ViewHolder. updateData swaps in a new list and removeData empties the current one; both
 * are followed by a redraw notification.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.BulletinBoard;

import java.util.List;

public class BulletinAdapter extends BaseAdapter {

    private List<BulletinBoard> mBulletins;

    private Context mContext;

    public BulletinAdapter(List<BulletinBoard> bulletins, Context context) {
        this.mBulletins = bulletins;
        this.mContext = context;
    }

    /**
     * 替换数据并刷新列表
     * @param bulletins
     */
    public void updateData(List<BulletinBoard> bulletins){
        // Only the reference changes, so a later removeData clears this same list object.
        this.mBulletins = bulletins;
        notifyDataSetChanged();
    }

    /**
     * 清除数据
     */
    public void removeData(){
        // Empties the list the caller supplied, not a copy.
        mBulletins.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBulletins.size();
    }

    @Override
    public BulletinBoard getItem(int position) {
        return mBulletins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a slot rather than a particular bulletin.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bulletin_board, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.bulletin_title);
            holder.area_name = (TextView) convertView.findViewById(R.id.bulletin_area_name);
            holder.notice_type = (TextView) convertView.findViewById(R.id.bulletin_notice_type);
            holder.publish_name = (TextView) convertView.findViewById(R.id.bulletin_publish_name);
            holder.publish_time = (TextView) convertView.findViewById(R.id.bulletin_publish_time);
            holder.has_read = (TextView) convertView.findViewById(R.id.bulletin_has_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips binding and leaves whatever the recycled row showed.
        BulletinBoard bulletinBoard = mBulletins.get(position);
        if(bulletinBoard != null){
            holder.title.setText(bulletinBoard.title);
            holder.area_name.setText(bulletinBoard.area_name);
            holder.notice_type.setText(bulletinBoard.notice_type);
            holder.publish_name.setText(bulletinBoard.publish_name);
            holder.publish_time.setText(bulletinBoard.publish_time);
            // has_read is compared as a string: "1" gives a green 已读 label and "0" gives a red 未读
            // label. Any other value matches neither branch and leaves the label's text and color
            // as the view last had them.
            if(bulletinBoard.has_read.equals("1")){
                holder.has_read.setText("已读");
                holder.has_read.setTextColor(Color.GREEN);
            }else if(bulletinBoard.has_read.equals("0")){
                holder.has_read.setText("未读");
                holder.has_read.setTextColor(Color.RED);
            }
        }
        return convertView;
    }

    class ViewHolder{
        TextView title;//标题
        TextView area_name;//区域名称
        TextView notice_type;//公告类型
        TextView publish_name;//发布人姓名
        TextView publish_time;//公布时间
        TextView has_read;//是否已读
    }

}
