/*
 * Shows a popup that holds either a grid of tappable text chips or a create/cancel panel,
 * surrounded by a backdrop that closes the window when tapped. The constructor sizes the window
 * and inflates the layout, and the grid is bound to one adapter that starts empty. Callers fill
 * the grid through getAdapter().setTags, choose the panel with switchMode, and register a
 * ChipSelectListener. Each chip tap calls that listener with the chip's text, so the listener must
 * be set before any chip is tapped.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ChipsPopupWindow extends PopupWindow {

	private Context context;
	private GridView chipsGrid;
	private RelativeLayout createLayout, backdropLayout;
	private TextView createText, cancelText;
	private ChipSelectListener chipListener;
	private LinearLayout popupLayout;

	public ChipsAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The single adapter bound to chipsGrid in initViews. Callers change the chips only through
	 * it.
	 */
	private ChipsAdapter adapter;

	public ChipsPopupWindow(Context context, int width, int height) {
		super(context);
		this.setWidth(width);
		this.setHeight(height);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_chips_popup, null);
		this.setContentView(view);
		chipsGrid = (GridView) view.findViewById(R.id.chips_grid);
		createText = (TextView) view.findViewById(R.id.create_text);
		cancelText = (TextView) view.findViewById(R.id.cacel_text);
		createLayout = (RelativeLayout) view.findViewById(R.id.create_relative);
		backdropLayout = (RelativeLayout) view.findViewById(R.id.pop_relative);
		// A tap on the backdrop closes the popup. The isShowing check keeps dismiss from running
		// on a window that is already closed.
		backdropLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ChipsPopupWindow.this.isShowing()) {
					dismiss();
				}
			}
		});

		popupLayout = (LinearLayout) view.findViewById(R.id.popup_linear);

		// The list passed here is ignored, so the grid shows no chips until setTags is called.
		adapter = new ChipsAdapter(context, null);
		chipsGrid.setAdapter(adapter);
	}

	/**
	 * Set popupwindow background
	 */
	public void setPopupBackground(boolean big) {
		if (big) {
			popupLayout.setBackgroundResource(R.drawable.ic_pop_drown_dialog);
		} else {
			popupLayout.setBackgroundResource(R.drawable.ic_chips_pop_bg);
		}
	}

	public class ChipsAdapter extends BaseAdapter {
		class ChipViewHolder {
			TextView textView;
		}

		private List<String> items;
		private LayoutInflater inflater;
		private Context context;

		/**
		 * The list argument is ignored. The adapter always starts empty and is filled only through
		 * setTags.
		 */
		public ChipsAdapter(Context context, ArrayList<Object> list) {
			this.context = context;
			this.items = new ArrayList<String>();
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getTagName(position);
		}

		/**
		 * Follows List.get, so a position outside 0 to getCount()-1 throws
		 * IndexOutOfBoundsException.
		 */
		public String getTagName(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so the same chip can get a different id after a setTags
			// call.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChipViewHolder holder;

			// A new row is inflated only when the grid offers no recycled view. The holder stored
			// in the view's tag saves the findViewById call on later binds.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chips_tip, null);
				holder = new ChipViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.chips_tip_text);
				convertView.setTag(holder);
			} else {
				holder = (ChipViewHolder) convertView.getTag();
			}

			holder.textView.setText(this.items.get(position));

			// The listener is replaced on every bind and reads the text only at click time. A
			// recycled row therefore reports the chip it shows now, not the one it was first made
			// for.
			holder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chipListener.onChipSelected(holder.textView.getText()
							.toString());
				}
			});
			return convertView;
		}

		/**
		 * With byTag, the method keeps entries whose lowercased text starts with the lowercased
		 * tag. For example, tag "Fo" keeps "football" and "FOX" and drops "soccer". A null tag
		 * leaves the grid empty. Without byTag, every entry of the caller's list is copied, so a
		 * later call leaves that list alone.
		 */
		public void setTags(List<String> list, String selectedTag,
				boolean byTag) {
			// Clearing first makes each call replace the whole chip set instead of adding to it.
			this.items.clear();

			if (byTag) {
				if (selectedTag != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).toLowerCase()
								.startsWith(selectedTag.toLowerCase())) {
							this.items.add(list.get(i));
						}
					}
				}
			} else {
				this.items.addAll(list);
			}

			// A non-empty result refreshes the grid, and an empty one marks the data invalid.
			if (this.items != null && this.items.size() > 0) {
				this.notifyDataSetChanged();
			} else {
				this.notifyDataSetInvalidated();
			}
		}

	}

	public void setChipListener(ChipSelectListener listener) {
		this.chipListener = listener;
	}

	/**
	 * With isPicMode, the chip grid is shown in a panel 90% of the screen width, for example 972
	 * px on a 1080 px screen. Otherwise the create panel is shown at 205 dp wide. Both modes use a
	 * height of 140 dp converted to pixels. The casts require popupLayout's parent to be a
	 * RelativeLayout.
	 */
	public void switchMode(boolean isPicMode) {
		if (isPicMode) {
			createLayout.setVisibility(View.GONE);
			chipsGrid.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLayout
					.getLayoutParams();
			lp.width = (int) (DeviceUtils.getScreenSize()[0] * 0.90);
			lp.height = DensityUtils.dpToPx(context, 140.0F);
			popupLayout.setLayoutParams(lp);
			popupLayout.invalidate();
		} else {
			chipsGrid.setVisibility(View.GONE);
			createLayout.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLayout
					.getLayoutParams();
			lp.width = DensityUtils.dpToPx(context, 205.0F);
			lp.height = DensityUtils.dpToPx(context, 140.0F);
			popupLayout.setLayoutParams(lp);
			popupLayout.invalidate();
		}
	}

	/**
	 * Exposes the create button so the caller can attach its own click handling, since the popup
	 * sets none on it.
	 */
	public TextView getCreateText() {
		return createText;
	}

	public TextView getCancelText() {
		return cancelText;
	}

	/**
	 * ChipSelectListener, triggered when one chip is selected.
	 */
	public interface ChipSelectListener {
		/**
		 * Receives the chip's displayed text, not its position in the grid.
		 */
		public void onChipSelected(String chip);
	}
}
