/*
 * Shows one row per photo filter. Each row's label is the string resource in
 * PhotoProcessing.FILTERS and its picture is the drawable at the same index of PhotoProcessing.b.
 * One selected position is tracked, and setting it redraws the list. The selected row gets a
 * border and a highlight background, and every other row has both reset. The start value -1 means
 * no row is highlighted.
 */
package cn.ralnodor.footballD.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

import com.lightbox.android.photoprocessing.PhotoProcessing;

public class PhotoFilterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted filter, -1 for none. setSelected does no range check, and a value
     * past the end matches no row.
     */
    private int selected = -1;
    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public PhotoFilterAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows PhotoProcessing.FILTERS. getView also indexes PhotoProcessing.b by the
        // same position, so b must be at least as long.
        return PhotoProcessing.FILTERS.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the resolved label String, which getView casts to CharSequence.
        return context.getString(PhotoProcessing.FILTERS[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        FilterViewHolder holder ;
        if(view == null){
            holder = new FilterViewHolder();
            view = inflater.inflate(R.layout.item_photo_filter, parent, false);
            holder.label = (TextView) view.findViewById(R.id.txtFilter);
            holder.image = (ImageView) view.findViewById(R.id.imgFilter);
            holder.border = (ImageView) view.findViewById(R.id.imgfilterBorder);
            holder.cover = (ImageView) view.findViewById(R.id.imgfilterCover);
            holder.newTip = (ImageView) view.findViewById(R.id.imgFilter_new_tip);
            holder.layout = (RelativeLayout) view.findViewById(R.id.imgFilter_layout);
            view.setTag(holder);
        }
        // Read back from the tag in both cases, so fresh and recycled rows are bound the same way.
        holder = (FilterViewHolder)view.getTag();
        holder.label.setText((CharSequence) getItem(i));
        holder.image.setImageResource(PhotoProcessing.b[i]);
        // Both branches set the border and background, so a recycled row drops the earlier
        // selection's look. With selected = 2, only position 2 shows the border.
        if(selected > -1 && i == selected){
            holder.border.setVisibility(View.VISIBLE);
            holder.image.setBackgroundResource(R.color.login_btn_center_front_color);
        } else {
            holder.border.setVisibility(View.GONE);
            holder.image.setBackgroundResource(R.color.normal_textcolor);
        }

        return view;
    }

    /**
     * 滤镜ViewHolder
     */
    class FilterViewHolder{
        TextView label;
        ImageView image;
        ImageView border;
        ImageView cover;
        ImageView newTip;
        RelativeLayout layout;
    }
}
