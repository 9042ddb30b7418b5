package cn.ralnodor.footballD.ui.page.listener;

import cn.common.event.EventData;

/**
 * Reports a selection, passing the chosen entry as an EventData object.
 */
public interface ItemSelectListener {
    void onItemSelected(EventData item);
}
