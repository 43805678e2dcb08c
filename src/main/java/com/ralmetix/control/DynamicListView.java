/*
 * Lets the user reorder a ListView's rows by dragging. beginDrag, whose arguments match a
 * long-click callback's, records the row's adapter item id and dims the row. From then on
 * onTouchEvent moves that item inside an ArrayAdapter each time the finger crosses a different
 * row, and the drag ends when the finger lifts or the gesture is cancelled. The item is looked up
 * by id on every move because its position changes as it moves.
 */
package com.ralmetix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place after a long press. The dragged row's item
 * moves in the adapter's list as the finger passes over other rows; the drag ends on release.
 */
public class DynamicListView extends ListView
{
    /**
     * INVALID_ROW_ID, inherited from AdapterView, means no drag is in progress, and onTouchEvent
     * checks it before anything else.
     */
    public long draggedId = INVALID_ROW_ID;
    public View draggedView;

    public DynamicListView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public void beginDrag( AdapterView<?> parent, View row, int position, long id )
    {
        draggedId = id;
        draggedView = row;
        row.setAlpha( 0.5F );
    }

    /**
     * @return the position of the item with this id, or -1
     */
    public int getPositionForId( long id )
    {
        ListAdapter adapter = getAdapter();
        for ( int i = 0; adapter != null && i < adapter.getCount(); ++i )
        {
            if ( adapter.getItemId( i ) == id )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the row showing the item with this id, or null when it is off screen
     */
    public View getViewForId( long id )
    {
        int position = getPositionForId( id );
        // An adapter position becomes a child index by subtracting the first visible position:
        // position 12 with row 9 at the top is child 3.
        int child = position - getFirstVisiblePosition();
        if ( position < 0 || child < 0 || child >= getChildCount() )
        {
            return null;
        }
        return getChildAt( child );
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public boolean onTouchEvent( MotionEvent event )
    {
        if ( draggedId == INVALID_ROW_ID )
        {
            return super.onTouchEvent( event );
        }
        switch ( event.getActionMasked() )
        {
            case MotionEvent.ACTION_MOVE:
            {
                int from = getPositionForId( draggedId );
                int to = pointToPosition( (int) event.getX(), (int) event.getY() );
                if ( from != -1 && to != INVALID_POSITION && to != from )
                {
                    ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
                    Object item = adapter.getItem( from );
                    // Notification is held off so that the removal and the insertion redraw the
                    // list once, through the single notifyDataSetChanged below.
                    adapter.setNotifyOnChange( false );
                    // Removing the item shifts the later items up, so inserting at to lands it
                    // exactly on the hovered row: dragging from 2 over row 5 leaves it at 5.
                    adapter.remove( item );
                    adapter.insert( item, to );
                    adapter.notifyDataSetChanged();
                }
                // The move is consumed without calling super, which keeps the list from scrolling
                // under the finger while a row is dragged.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if ( draggedView != null )
                {
                    draggedView.setAlpha( 1.0F );
                }
                draggedId = INVALID_ROW_ID;
                draggedView = null;
                break;
            }
        }
        return super.onTouchEvent( event );
    }
}
