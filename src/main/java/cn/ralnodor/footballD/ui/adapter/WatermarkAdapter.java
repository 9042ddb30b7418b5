/*
 * Shows watermark images as rows, each with a name and a thumbnail decoded from the item's save
 * path. It also tracks selected (category, position) pairs, and matching rows draw a border and a
 * cover. When no thumbnail decodes, the row's image area is hidden. A background task then
 * downloads the image from the item's URL into the category folder and posts notifyDataSetChanged,
 * so every row is bound again. The downloading set allows one task per image id at a time.
 */
package cn.ralnodor.footballD.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.remote.transfer.FileTransfer;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.FileUtils;
import cn.ralnodor.footballD.util.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WatermarkAdapter extends BaseAdapter {

    private Context context;
    private List<WaterMarkItem> items;
    private LayoutInflater inflater;
    /**
     * Selections as (category, position) pairs in insertion order. select skips a pair already
     * present, so each pair occurs at most once.
     */
    private List<WatermarkKey> selected;
    /** Images being downloaded, so that rebinding a row does not start its download again. */
    private final Set<Integer> downloading = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Adds the pair only if indexOfSelection finds none, and redraws only when something was
     * added; deselect mirrors this.
     */
    public void select(int categoryId,int position) {
        int index=indexOfSelection(categoryId,position );

        if(index<0){
            selected.add(new WatermarkKey(categoryId, position));
            notifyDataSetChanged();
        }
    }

    public void deselect(int categoryId,int position) {
        int index=indexOfSelection(categoryId,position );

        if(index>-1){
            selected.remove(index);
            notifyDataSetChanged();
        }
    }

    public WatermarkAdapter(Context context, List<WaterMarkItem> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
        selected=new ArrayList<>();
    }

    @Override
    public int getCount() {

        // A null or empty list gives zero rows.
        if (items == null || items.size() == 0) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<WaterMarkItem> items) {
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            WatermarkViewHolder holder = new WatermarkViewHolder();
            // Inflated with no parent, so the layout parameters of the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_photo_watermark, null);
            holder.label = (TextView) convertView.findViewById(R.id.txtFilter);
            holder.image = (ImageView) convertView.findViewById(R.id.imgFilter);
            holder.border = (ImageView) convertView.findViewById(R.id.imgfilterBorder);
            holder.cover = (ImageView) convertView.findViewById(R.id.imgfilterCover);
            holder.newTip = (ImageView) convertView.findViewById(R.id.imgFilter_new_tip);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.imgFilter_layout);
            holder.relative = (RelativeLayout) convertView.findViewById(R.id.imgFilter_relative);
            convertView.setTag(holder);
        }

        final WatermarkViewHolder holder = (WatermarkViewHolder) convertView.getTag();

        final WaterMarkItem mark = items.get(position);

        // Selection matches on the item's category id and the row position. After setItems, a kept
        // pair marks whatever item now sits at that position, if it has that category.
        if (indexOfSelection(mark.getCategoryId(), position)>-1) {
            holder.border.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
            holder.cover.setVisibility(View.GONE);
        }

        holder.label.setText(mark.getName() + "");
        // The file is decoded scaled for a 150 dp by 150 dp target; a null result sends the row
        // down the download path.
        Bitmap thumbnail = BitmapUtils.decodeFileScaled(mark.getSavePath(),DensityUtils.dpToPx(context,150.0F),DensityUtils.dpToPx(context,150.0F));

        if(thumbnail==null) {
            holder.relative.setVisibility(View.GONE);
            // Set.add returns false when the id is already there, so a rebind during a download
            // starts no second task. The task removes the id at its end whatever the result, so a
            // failed download is tried again on the next bind.
            if (downloading.add(mark.getImageId())) TaskRunner.execute(new Runnable() {
                @Override
                public void run() {

                    File imageDir =  new File(mark.getCategoryPath()); //文件父目录

                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }

                    //下载文件
                    File imageFile = new File(imageDir, mark.getImageId() + "");
                    // Any earlier file of that name is deleted and an empty one is created before
                    // the download writes into it.
                    if (imageFile.exists()) {
                        FileUtils.deleteFileOrDirectory(imageFile);
                    }
                    if (!imageFile.exists()) {
                        try {
                            imageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    boolean successful = FileTransfer.download(mark.getUrl(), imageFile, 3, null);

                    // On failure the file is deleted, so the next attempt starts from an empty
                    // file.
                    if (!successful) {
                        // delete bad file
                        if (imageFile.exists()) {
                            FileUtils.deleteFileOrDirectory(imageFile);
                        }
                    } else {
                        // rebind, so the row shows the downloaded thumbnail
                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                    downloading.remove(mark.getImageId());
                }
            });
        } else {
            if(holder.relative.getVisibility()!=View.VISIBLE){
                holder.relative.setVisibility(View.VISIBLE);
            }
            holder.image.setImageBitmap(thumbnail);
        }
        return convertView;
    }

    /**
     * 水印ViewHolder
     */
    public static class WatermarkViewHolder {
        TextView label;
        ImageView image;
        ImageView border;
        ImageView cover;
        ImageView newTip;
        RelativeLayout relative;
        RelativeLayout layout;
    }
    /**
     * A linear scan giving the index of the pair, or -1. With selected = [(3,0),(5,2)],
     * indexOfSelection(5,2) gives 1 and (5,0) gives -1.
     */
    public int indexOfSelection(int categoryId,int position){
        for(int i = 0, nsize = selected.size(); i < nsize; i++){
            WatermarkKey watermarkKey=selected.get(i);
            if( watermarkKey.category==categoryId&&watermarkKey.position==position){
                return i;
            }
        }
        return -1;
    }

    /**
     * A pair of category id and row position. matches compares both fields and gives 0 when they
     * agree and -1 otherwise, and compareTo returns that value.
     */
    public class WatermarkKey implements Comparable {

        int position;
        int category;

        @Override
        public int compareTo(Object o) {
            return matches((WatermarkKey)o);
        }

        public WatermarkKey(int category ,int position){
            this.position=position;
            this.category=category;
        }
        public int matches(WatermarkKey key){

            if(this.position==key.position&&this.category==key.category){
                return 0;
            }
            return -1;
        }

    }
}
