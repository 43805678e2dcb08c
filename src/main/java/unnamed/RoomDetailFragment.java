/*
 * setRoomIndex must run before the fragment is shown, because onCreateView reads the index back
 * from the arguments. Arguments survive the fragment being recreated, so the index is kept across
 * a rotation.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ralmetix.control.R;
import com.ralmetix.control.RoomManagerActivity;

/**
 * One page of the room manager's pager: the details of the room at its index. The page is tagged
 * with the index so that the room manager can find it and fill it again.
 */
public class RoomDetailFragment extends Fragment {

    public static String ROOM_INDEX = "room_index";

    public void setRoomIndex(int index) {
        Bundle arguments = new Bundle();
        arguments.putInt(ROOM_INDEX, index);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without setRoomIndex the arguments are null and this throws NullPointerException. The
        // host must be a RoomManagerActivity, or the cast below throws ClassCastException.
        int index = getArguments().getInt(ROOM_INDEX);
        LinearLayout page = (LinearLayout) inflater.inflate(R.layout.room_detail, container, false);
        page.setTag(Integer.valueOf(index));
        ((RoomManagerActivity) getActivity()).fillRoomDetails(index, page);
        return page;
    }
}
