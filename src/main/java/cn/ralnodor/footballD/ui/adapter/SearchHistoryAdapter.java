/*
 * Shows saved search keywords, each row with a delete icon. A tap on delete removes from the
 * LitePal store every SearchHistory record with that keyword. It then reloads all records and
 * resets the list, so after a delete the rows come from the database, not the caller's list.
 */
package cn.ralnodor.footballD.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.SearchHistory;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史适配器
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SearchHistory> histories;

    public SearchHistoryAdapter(List<SearchHistory> data, Context ctx) {
        histories = data;
        inflater = LayoutInflater.from(ctx);
    }

    public void setHistories(List<SearchHistory> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int pos) {
        return histories.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final HistoryViewHolder holder;
        if (view == null) {
            holder = new HistoryViewHolder();
            view = inflater.inflate(R.layout.item_search_record, parent, false);
            holder.keywordText = (TextView) view.findViewById(R.id.history_item_text);
            holder.deleteButton = (ImageView) view.findViewById(R.id.history_item_delete_image);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }

        final SearchHistory history = histories.get(pos);
        holder.keywordText.setText(history.getKeyword());

        // The listener is replaced on each bind and captures this position's record, so a recycled
        // row deletes its current keyword. The list is then replaced by whatever findAll returns,
        // not by the caller's list or its order.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by keyword, not by record, so all entries with the same keyword go
                // together.
                DataSupport.deleteAll(SearchHistory.class,
                        "keyword = ?", history.getKeyword());
                setHistories(DataSupport.findAll(SearchHistory.class));
            }
        });
        return view;
    }

    public static class HistoryViewHolder {
        TextView keywordText;
        ImageView deleteButton;
    }

}
