/*
 * Builds on ArrayAdapter, which writes each room's toString into the text view. This class adds
 * only the id mapping and the selection-aware colours.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralmetix.control.R;

import java.util.List;

/**
 * The room list's rows: each shows a room's name, and keeps the room's id as its item id so that
 * positions can be found again after the list changes.
 */
public class RoomListAdapter extends ArrayAdapter<HostSettings> {

    public int textViewId;

    public RoomListAdapter(Context context, int layout, int textViewId, List<HostSettings> rooms) {
        super(context, layout, textViewId, rooms);
        this.textViewId = textViewId;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Set on every call because rows are recycled through convertView. textViewId must exist
        // in the row layout, or findViewById below returns null and the call throws
        // NullPointerException.
        row.setBackgroundResource(R.drawable.list_item_background_multi_selector);
        ((TextView) row.findViewById(textViewId)).setTextColor(getContext().getResources().getColorStateList(R.color.list_item_text_multi_selector));
        return row;
    }
}
