/*
 * Lists place search results with name, address and distance from a center point. A null list
 * shows nothing, an empty list shows one placeholder row for no results, and otherwise there is
 * one row per place. formatDistance shows whole metres below 1000 and kilometres with one decimal
 * from 1000 up.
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 搜索结果列表适配器
 */
public class PoiResultAdapter extends BaseAdapter {

    private Context context;
    private List<PoiInfo> pois;
    private LatLng center;

    public PoiResultAdapter(Context context, List<PoiInfo> pois, LatLng center) {
        this.context = context;
        this.pois = pois;
        this.center = center;
    }

    public void setPois(List<PoiInfo> pois, LatLng center) {
        this.pois = pois;
        this.center = center;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 有搜索的结果，结果为空时，默认有一行“没有搜索到结果”
        return pois == null ? 0 : pois.size() == 0 ? 1 : pois.size();
    }

    @Override
    public Object getItem(int pos) {
        return pois.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        PoiViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_poi_result_list, parent, false);
            holder = new PoiViewHolder();
            holder.address = (TextView) view.findViewById(R.id.address_text);
            holder.distance = (TextView) view.findViewById(R.id.distance_text);
            holder.name = (TextView) view.findViewById(R.id.name_text);
            holder.icon = (ImageView) view.findViewById(R.id.poi_loc_image);

            view.setTag(holder);
        } else {
            holder = (PoiViewHolder) view.getTag();
        }

        bindView(holder, pos);
        return view;
    }

    private void bindView(PoiViewHolder holder, int pos) {

        if (pois != null && pois.size() > 0) {
            // The placeholder branch hides these three views, so a row recycled from it must show
            // them again before it can show a place.
            if (holder.distance.getVisibility() == View.GONE) {
                holder.distance.setVisibility(View.VISIBLE);
            }
            if (holder.address.getVisibility() == View.GONE) {
                holder.address.setVisibility(View.VISIBLE);
            }
            if (holder.icon.getVisibility() == View.GONE) {
                holder.icon.setVisibility(View.VISIBLE);
            }

            PoiInfo poi = pois.get(pos);
            holder.address.setText(poi.address);
            holder.name.setText(poi.name);

            // The distance from center to the place goes to formatDistance, which gives the
            // failure text for any negative result.
            double dis = DistanceUtil.getDistance(center, poi.location);
            holder.distance.setText(formatDistance(dis));
        } else {
            holder.name.setText(R.string.without_nearby_info);
            holder.distance.setVisibility(View.GONE);
            holder.address.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
        }

    }

    /**
     * For 350.7 the cast gives 350 in the metre string. For 1234.0 the kilometre string gets 1.2,
     * from 1234/1000 = 1.234 cut to one decimal. A negative value or NaN fails both tests and
     * gives the failure string.
     */
    private String formatDistance(double dis) {
        String result;
        if (dis >=0 && dis < 1000) {
            result = context.getString(R.string.poi_distance_meter, (int)dis);
        } else if (dis >= 1000) {
            // The pattern gives at least one integer digit and one decimal, so 1000 becomes 1.0
            // and 15678 becomes 15.7.
            DecimalFormat format = new DecimalFormat("######0.0");
            result = context.getString(R.string.poi_distance_miles, format.format(dis / 1000));
        } else {
            result = context.getString(R.string.poi_distance_fail);
        }

        return result;
    }

    class PoiViewHolder {
        TextView address;
        TextView distance;
        TextView name;
        ImageView icon;
    }
}
