/*
 * Shows a list of text tags, one TextView per row, and reuses recycled rows through a holder kept
 * in the view tag. setItems swaps the list and redraws.
 */
package cn.ralnodor.footballD.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态标签适配器
 */
public class ChipsTipAdapter extends BaseAdapter {
    private Context context;
    // 标签列表
    private List<String> items;

    public ChipsTipAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null. Only its reference is stored, so changes made through the
        // caller's list show after the next notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ChipsViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chips_tip, parent, false);
            holder = new ChipsViewHolder();
            holder.text = (TextView) view.findViewById(R.id.chips_tip_text);
            view.setTag(holder);
        } else {
            holder = (ChipsViewHolder) view.getTag();
        }

        holder.text.setText(items.get(pos));
        return view;
    }

    /**
     * Takes an ArrayList, while the constructor accepts any List.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class ChipsViewHolder{
        TextView text;
    }
}
