/*
 * Presents the stored rooms as a list beside a pager of room detail pages and keeps the two in
 * step. Both read the room collection in ControlApplication.settings. selectedIndex, written
 * together with the persisted AppSettings selection through setSelectedIndex, is the shared
 * selection: list taps, page swipes, deletions and undos all update it before calling showRoom.
 * The mode field switches the list between single selection, where taps select, long presses drag
 * and horizontal swipes delete, and multiple selection, where taps check rooms for bulk removal or
 * editing. Removed rooms and their former indexes are kept in two parallel lists so an undo
 * snackbar can reinsert them, while adding and editing go through another activity started for a
 * result.
 */
package com.ralmetix.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EdgeEffect;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralmetix.control.util.App;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AddressValidator;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.CardItem;
import unnamed.ControlApplication;
import unnamed.CustomAlertDialog;
import unnamed.ExternalStorageHelper;
import unnamed.Flags;
import unnamed.HostSettings;
import unnamed.NavigationBarUtils;
import unnamed.NavigationUtils;
import unnamed.ProfileKeys;
import unnamed.Project;
import unnamed.RoomCollection;
import unnamed.RoomDetailFragment;
import unnamed.RoomListAdapter;
import unnamed.ScreenUtils;
import unnamed.Strings;

/**
 * setupLayout rebuilds the activity's views and assigns new objects to roomList, pager,
 * pagerAdapter, toolbar and fab each time. Code that holds one of those references across a
 * rebuild has to read it again from the fields.
 */
public class RoomManagerActivity extends BaseActivity
{
    /**
     * Kept as a field so the anonymous dialog and observer classes below can pass the activity
     * where their own this would name the listener.
     */
    public final Context context = this;
    
    //----------------------------------------------------------------------------------------------
    // Member Classes
    //----------------------------------------------------------------------------------------------
    public class RoomPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Position most recently handed to getItem. The pager also builds neighbouring pages ahead
         * of time, so this is the last page created, which need not be the page on screen.
         */
        public int position;
        
        public RoomPagerAdapter( FragmentManager fm )
        {
            super( fm );
        }
        
        @Override
        public int getCount()
        {
            // Reads the global list on every call. After any add, insert or removal,
            // notifyDataSetChanged must run before the pager is moved, or the pager sees a count
            // that disagrees with the pages it holds. An empty list gives a pager with no pages.
            return ControlApplication.settings.getRooms ().getList ().size ();
        }
        
        /**
         * -2 is PagerAdapter.POSITION_NONE. setRoomIndex fixes each fragment's room index when it
         * is created, so after a deletion or insertion a kept fragment would show the room that
         * used to sit at that index. Discarding every page makes the pager call getItem again with
         * fresh indexes.
         */
        @Override
        public int getItemPosition( Object object )
        {
            // Always recreate the pages when the data set changes
            return -2;
        }
        
        @Override
        public Fragment getItem( int position )
        {
            // The fragment receives only the index, not the HostSettings object, so it resolves
            // its room against whatever the collection holds at that index.
            RoomDetailFragment fragment = new RoomDetailFragment ();
            fragment.setRoomIndex ( position );
            this.position = position;
            return fragment;
        }
    }
    
    //----------------------------------------------------------------------------------------------
    // Member Variables
    //----------------------------------------------------------------------------------------------
    public int  listWidth;
    /**
     * Sizes computed by setupLayout and reapplied by fixLayout and fillRoomDetails. A value of -1
     * equals ViewGroup.LayoutParams.MATCH_PARENT. In portrait listWidth and pagerWidth are -1 and
     * the heights are pixel counts; in landscape the widths are pixels and the heights -1. A
     * listHeight above zero therefore means portrait.
     */
    public int  listHeight;
    public int  pagerWidth;
    public int  pagerHeight;
    
    /**
     * Credentials from the last add or edit result; they are copied into the HostSettings built in
     * onActivityResult.
     */
    public String userName;
    public String password;

    /**
     * Non-null while a confirmation dialog is up. Each confirm method builds a dialog only when
     * this is null, and each dialog click listener nulls it after dismissing, so a second request
     * while one is open does not stack a second dialog.
     */
    public CustomAlertDialog dialog           = null;
    public Menu              optionsMenu;
    public Toolbar           toolbar          = null;
    public ActionBar         actionBar        = null;
    public LinearLayout      listContainer;
    public RoomPagerAdapter  pagerAdapter;
    public ViewPager         pager;
    
    public BaseActivity   hostActivity       = this;
    
    /**
     * Reassigned by each confirm method just before its dialog is built, so the dialog's buttons
     * run the action of the most recent request.
     */
    public View.OnClickListener dialogClickListener;
    public RoomListAdapter roomAdapter = null;
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * itemClickListener serves single-selection mode and selectionClickListener serves
     * multiple-selection mode. Both are created in onCreate and swapped onto the list by
     * applyMode.
     */
    public AdapterView.OnItemClickListener selectionClickListener;
    /**
     * Looked up again by setupLayout from each newly inflated layout. Stable adapter ids and
     * positions are converted through its getPositionForId and getViewForId.
     */
    public DynamicListView       roomList;
    
    // 1 - normal (single selection) mode; 0 - multiple selection mode
    public int mode = 1;
    
    /**
     * -1 means no room is selected, and onPrepareOptionsMenu uses that for the home indicator.
     * Write it through setSelectedIndex so the persisted selection follows.
     */
    public int          selectedIndex    = -1;
    /**
     * Parallel lists: entry i of removedIndexes is the position that entry i of removedRooms held
     * before it was removed. removeCheckedRooms fills them highest position first,
     * deleteSwipedRoom leaves a single entry, and the two undo listeners read them back.
     */
    public List        <HostSettings> removedRooms = AppSettings.createRoomList ();
    public List        <Integer>      removedIndexes = AppSettings.createIndexList ();
    
    /**
     * Holds ScreenUtils.isFullScreen as it was when the settings screen was launched. On return
     * with request 4, a different value means the layout must be rebuilt.
     */
    public        boolean          settingsChanged   = false;
    public        CoordinatorLayout coordinatorLayout;
    public        FloatingActionButton fab;
    /**
     * Non-null while the matching undo snackbar is meant to be visible. onConfigurationChanged
     * reads them to show the snackbar again after the rebuild. The snackbars' detach listeners
     * treat a non-null value as an undo window that ended without code clearing it.
     */
    public        String           undoDeleteMessage  = null;
    public        String           undoRoomListMessage = null;
    public        Snackbar         restoreSnackbar = null;
    public        Snackbar         deleteSnackbar = null;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    public        ContentObserver  settingsObserver;
    /**
     * One drawable, reused for the list selector and for rows given the multiple-selection look.
     */
    public        Drawable         selectorDrawable;
    /**
     * Position to reselect after an undo. The long-press handler writes it from the first checked
     * row, and deleteSwipedRoom writes it from the checked position before a removal.
     */
    public        int              lastSelectedIndex = 0;
    /**
     * Resource id of the platform's action bar title view, resolved by name at run time.
     * setupLayout attaches the back listener to that view when one is found.
     */
    public        int              actionBarTitleId;
    public        CharSequence     titleText;
    /**
     * Both hold SystemClock.uptimeMillis values. A lastSnackbarTime of zero means no undo window
     * is running. lastBackTime is the time of the previous back press that could not open a room.
     */
    public        long             lastSnackbarTime = 0L, lastBackTime = 0L;
    /**
     * Built once in onCreate and shown again on each back press that cannot launch a room; onStop
     * cancels it.
     */
    public        Toast            toast = null;
    public        EdgeEffect       startEdgeEffect;
    public        EdgeEffect       endEdgeEffect;
    
    
    /**
     * When the system bars come back (the fullscreen flag is cleared in the new visibility) while
     * the user's setting wants the status bar hidden, hides them again.
     */
    public View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener()
    {
        @Override
        public void onSystemUiVisibilityChange(int visibility)
        {
            if( (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && ! AppSettings.isStatusBarVisible () )
            {
                ScreenUtils.hideSystemBars( hostActivity );
            }
        }
    };
    
    /**
     * Snapshot of checked positions. saveCheckedPositions takes it before a layout rebuild in
     * multiple-selection mode and restoreCheckedPositions consumes it; null when there is nothing
     * to restore.
     */
    public SparseBooleanArray savedCheckedPositions = null;
    
    /**
     * React to "page swipes" by updating the selection in the list.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(  int position, float positionOffset, int positionOffsetPixels )
        {
        }

        @Override
        public void onPageScrollStateChanged( int state )
        {
        }

        // Runs when a swipe or setCurrentItem settles on a new page, and the list follows. The
        // selection is stored, the row is jumped to, nudged into view, checked, and then smooth
        // scrolled so it is fully shown.
        @Override
        public void onPageSelected( int position )
        {
            if( pagerAdapter.position >=  position )
            {
                int lastPosition = pagerAdapter.position;
            }
            
            // Guards against a page change arriving while there is no list to update.
            if ( roomList != null )
            {
                setSelectedIndex ( position );
                roomList.setSelection ( position );
                scrollIntoView( roomList, position );
                roomList.setItemChecked ( position, true );
                smoothScrollToRoom ( position );
            }
        }
    };
    
    /**
     * Attached to the action bar title view in setupLayout, so tapping the title behaves like the
     * back key.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            handleBack ();
        }
    };
  
    //----------------------------------------------------------------------------------------------
    // Member Methods - Browsing (Panning)
    //----------------------------------------------------------------------------------------------
    
    public View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        // Installed on the list in multiple-selection mode. It returns false on every path, so it
        // never consumes an event and the list's own multiple-choice handling of taps and
        // scrolling runs as if it were absent.
        @Override
        public boolean onTouch( View view, MotionEvent event )
        {
            int action = event.getAction();
            
            // Find the view under the touch point
            View parent = findLeafViewAt( view.getRootView(), (int) event.getRawX(), (int) event.getRawY() );
            
            // Raw coordinates are screen coordinates, which matches findLeafViewAt's use of global
            // visible rectangles. When no leaf lies under the finger, the event is passed on
            // untouched.
            if ( parent == null )
            {
                return false;
            }
            
            switch ( action )
            {
                case MotionEvent.ACTION_DOWN:
                {
                    int x = (int) event.getX ();
                    int y = (int) event.getY ();
                    float rawX = event.getRawX ();
                    float rawY = event.getRawY ();
                       
                    // Find the item containing the pressed view
                    int index = findChildIndexAt ( (ListView) view, x, y );
                    
                    parent.getId ();
                    View container = (View) parent.getParent ();
                    return false;
                }
                
                case MotionEvent.ACTION_UP:
                {
                    int checkedCount = roomList.getCheckedItemCount ();
                    return false;
                }
            }
            return false;
        }
    };
    
    /**
     * Scrolls the list so that the given position is visible
     */
    public static void scrollIntoView( ListView lv, int p )
    {
        // Does nothing for a null list, or for a position outside 0 to count minus one.
        if( lv == null )
        {
            return;
        }
        
        if( p < 0 || p >= lv.getCount() )
        {
            return;
        }
        int       firstPos = lv.getFirstVisiblePosition();
        int       lastPos  = lv.getLastVisiblePosition();
        
        // getLastVisiblePosition is negative when the list has no laid-out children yet. In that
        // case, as when the target is above the visible window, it jumps so the target becomes the
        // top row.
        if ( ( p < firstPos ) || ( lastPos < 0 ) )
        {
            lv.setSelection ( p );
        }
        else if ( p >= lastPos )
        {
            // For a target at or below the last visible row, it picks a top row that puts the
            // target near the bottom of a window of the same size. With rows 3 to 7 visible and p
            // = 9, the new top is 10 - 4 = 6, so rows 6 to 10 show. A target strictly between the
            // first and last visible rows is left alone.
            lv.setSelection ( ( (p+1) - (lastPos-firstPos) ) );
        } 
    }

    /**
     * swipeTouchListener sets this once a horizontal swipe passes its slop; the next release or
     * resetSwipe clears it. While it is true, long presses are ignored, and the release decides
     * between deleting the row and letting it bounce back.
     */
    public boolean dragging = false;
    
    //----------------------------------------------------------------------------------------------
    // Member Methods - Dragging (drag to change location in list)
    //----------------------------------------------------------------------------------------------    
    public boolean touchDown = false;
    /**
     * Handles a long press in single-selection mode. It ends any half-finished swipe, moves the
     * check mark to the pressed row, records which room was pressed and where, hands the row to
     * the list's drag handling and shows the pressed room. swipeTouchListener's ACTION_UP then
     * finishes the gesture: a drop on the same position enters multiple selection, and a drop
     * elsewhere keeps the room selected at its new place.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id)
        {
            // A swipe or an earlier long press still in progress wins, so only one gesture is
            // handled at a time.
            if ( dragging || longPressed )
            {
                return false;
            }
            // Long presses are handled only in single-selection mode; in multiple-selection mode
            // the list carries emptyLongClickListener instead.
            if ( mode != 1 )
            {
                return false;
            }
            resetSwipe();
            
            // Get all selected items 
            SparseBooleanArray checkedItems   = roomList.getCheckedItemPositions ();
            // size counts the entries in the sparse array, and those can include positions whose
            // value is false. The loop below therefore looks for the first entry that is actually
            // true.
            int                checkedCount   = checkedItems.size ();
            
            if ( checkedCount > 0 )
            {
                int selectedId;
                int index = 0;
                // Walks the entries in key order until one is true, decrementing the count so it
                // stops after size entries. With entries {0: false, 2: true}, index 0 is rejected,
                // the count drops to 1, and index 1 yields key 2, which becomes selectedId and
                // lastSelectedIndex. With no true entry, selectedId ends at -1.
                while ( true )
                {
                    if ( checkedCount <= 0 )
                    {
                        selectedId = -1;
                        break;
                    }
                    selectedId = checkedItems.keyAt ( index );
                    if ( checkedItems.get ( selectedId ) )
                    {
                        lastSelectedIndex = selectedId;
                        break;
                    }
                    --checkedCount;
                    ++index;
                }
                
                // Drops every check, through clearChoices and then row by row, before deciding
                // which row should carry the mark.
                roomList.clearChoices ();
                for( int i = 0; i < roomList.getCount (); ++i )
                {
                    roomList.setItemChecked ( i, false );
                }
                
                // When another row was checked, the pressed row is checked instead. Its visible
                // view gets the activated multiple-selection look straight away instead of waiting
                // for the adapter to rebind it.
                if ( selectedId != -1 && selectedId != position )
                {
                    int pressedIndex = roomList.getPositionForId ( id );
                    roomList.getFirstVisiblePosition ();
                    roomList.setItemChecked ( pressedIndex, true );
                    View v = roomList.getViewForId( id );
                    if( v != null )
                    {
                        v.setBackgroundDrawable ( selectorDrawable );
                        v.setActivated ( true );
                        TextView t = (TextView) v.findViewById ( R.id.list_content ); 
                        t.setTextColor ( getResources().getColorStateList( R.color.list_item_text_multi_selector ) );
                        t.setActivated ( true );
                    }
                    
                    ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                }
            }
            // State read by swipeTouchListener on release. pressedPosition is recorded before the
            // drag starts, so the release can tell whether the item moved.
            longPressed = true;
            pressedId = id;
            pressedPosition = roomList.getPositionForId( id );
            // beginDrag receives the same arguments the list delivered to this callback.
            roomList.beginDrag ( arg0, view, position, id );
            int index = roomList.getPositionForId( id );
            roomList.setItemChecked ( index, false );
            ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
            roomList.getFirstVisiblePosition ();

            // Posted, so it runs after the adapter refresh above has been processed and clears the
            // check at the pressed position a second time.
            roomList.post ( new Runnable()
            {
                @Override
                public void run()
                {
                    roomList.setItemChecked ( (int)pressedPosition, false );
                    ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                }
            } );
            // The pager and the stored selection follow the pressed room; index is that room's
            // position, looked up from its stable id.
            showRoom ( index );
            // The long click is reported to the list as not handled.
            return false;
        }
    };
    
    /**
     * Used in multiple-selection mode, so long presses have no effect there.
     */
    public AdapterView.OnItemLongClickListener emptyLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            return false;
        }
    }; 
    
    /**
     * longPressed is true from a long press until the following ACTION_UP in swipeTouchListener.
     * pressedId is the pressed row's stable adapter id and pressedPosition is its position when
     * pressed; both are -1 until first set.
     */
    public boolean longPressed = false;
    public long pressedId = -1L;
    public long pressedPosition = -1L;
    
    /**
     * Installed on the list in single-selection mode. A horizontal move beyond the slop becomes a
     * swipe that slides and fades the row. Releasing beyond a quarter of the list width deletes
     * the room; otherwise the row springs back. The same listener finishes long-press gestures on
     * release. Every path returns false, so the list still receives the events for taps, long
     * presses and vertical scrolling.
     */
    public View.OnTouchListener swipeTouchListener = new View.OnTouchListener()
    {
        private float downX;
        private float downY;
        // -1 until the first event, then twice the platform touch slop, so a swipe needs a more
        // deliberate sideways movement than an ordinary scroll.
        int     touchSlop = -1;
        // Index among the list's current child views, not an adapter position, and recomputed on
        // every event. On release it is the child under the finger, and it is passed to
        // deleteSwipedRoom.
        int     touchedIndex = -1;
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            if( touchSlop < 0 )
            {
                touchSlop = ViewConfiguration.get( RoomManagerActivity.this ).getScaledTouchSlop() * 2;
            }
            // Coordinates are relative to the list, the view this listener is attached to. That
            // matches the hit rectangles used by findChildViewAt and findChildIndexAt.
            int x = (int) event.getX();
            int y = (int) event.getY();
            event.getRawX();
            event.getRawY();
            
            ListView listView = (ListView) view;
            touchedIndex = findChildIndexAt ( listView, x, y );
            
            int action = event.getAction();
            
            switch( action )
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // A second down event during an active touch or long press does not restart
                    // the swipe bookkeeping.
                    if ( touchDown || longPressed )
                    {
                        break;
                    }
                    touchDown = true;
                    downX = event.getX();
                    downY = event.getY();
                    event.getRawX ();
                    event.getRawY ();
                    event.getAction();
                    
                    // Find list view child item we are swiping
                    swipingView = findChildViewAt ( listView, (int) downX, (int) downY );
                    // No row under the finger, such as the empty space below the last item, means
                    // there is nothing to swipe.
                    if ( swipingView == null )
                    {
                        return false;
                    }
                    swipingView.getId ();
                    break;
                }
                
                case MotionEvent.ACTION_UP:            
                {
                    // Only a long press or a swipe needs work on release. A plain tap falls
                    // through to the reset below and to the list's own click handling.
                    if ( longPressed || dragging )
                    {
                        if ( longPressed )
                        {
                            longPressed = false;
                            // Compares the pressed room's current position with where it was
                            // pressed. Pressed at 2 and dragged to 4, the id now maps to 4, so the
                            // drop counts as a move. Released at 2, the values match and the press
                            // counts as a request for multiple selection.
                            boolean longPressedTouchUpDifferentView = roomList.getPositionForId( pressedId ) != pressedPosition;
                            
                            // The selector and all checks are reset first, whichever branch
                            // follows.
                            roomList.setSelector( selectorDrawable );
                            roomList.clearChoices ();
                            for( int j = 0; j < roomList.getCount(); ++j )
                            {
                                roomList.setItemChecked ( j, false );
                            }      
                            // Dropped on the same place: switch to multiple selection
                            if ( ! longPressedTouchUpDifferentView )
                            {
                                ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                                roomList.invalidate ();
                                
                                // Check this view 
                                roomList.post ( new Runnable()
                                {
                                    // Runs after the list has redrawn without checks. It checks
                                    // only the pressed row, shows the stored room and enters mode
                                    // 0, where applyMode hides the pager.
                                    @Override
                                    public void run()
                                    {
                                        roomList.getFirstVisiblePosition ();
                                        roomList.getLastVisiblePosition ();
                                        
                                        // Recomputed inside the runnable because the refresh may
                                        // have rebound rows since the release.
                                        pressedPosition = roomList.getPositionForId( pressedId );
                                        roomList.setItemChecked ( (int) pressedPosition, true );
                                        ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                                        roomList.invalidate ();
                                        
                                        showRoom ( selectedIndex );
                                        mode = 0;
                                        applyMode();
                                        ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                                        pagerAdapter.notifyDataSetChanged();
                                        pager.invalidate ();
                                    }
                                } );
                            }
                            else
                            {
                                // Dropped elsewhere, so the old selection is unchecked and the
                                // moved room becomes the selection at its new position. The pager
                                // adapter is refreshed before setCurrentItem because every page's
                                // index may have shifted. The list stays in single-selection mode.
                                roomList.setItemChecked ( selectedIndex, false );
                                int pressedIndex = roomList.getPositionForId( pressedId );
                                
                                setSelectedIndex ( pressedIndex );
                                pagerAdapter.notifyDataSetChanged();
                                pager.setCurrentItem ( pressedIndex );
                                mode = 1;
                                applyMode();
                                showRoom ( selectedIndex );
                                roomList.setItemChecked ( selectedIndex, true );
                                       
                                // Check this view 
                                roomList.post ( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Posted so the check is applied again after the list's
                                        // next pass over the refreshed rows.
                                        roomList.setItemChecked ( selectedIndex, true );
                                        roomList.setSelector( selectorDrawable );
                                    }
                                } );
                            }
                        }
                        else if ( dragging )
                        {
                            // goal is a quarter of the list width, in integer pixels. With an 800
                            // px wide list the goal is 200, so a release 250 px to either side of
                            // the press deletes the room and one 150 px away bounces back.
                            float deltaX = event.getX() - downX;
                            float deltaXAbs = Math.abs( deltaX );
                            float goal = view.getWidth() / 4;
                            view.getWidth();
                            
                            // Swiped far enough: remove the room
                            if ( deltaXAbs > goal )
                            {
                                int direction = deltaX < 0.0F ? -1 : (deltaX == 0.0F ? 0 : 1);
                                view.getWidth();
                                if ( swipingView != null )
                                {
                                    // deleteSwipedRoom finds the room from the text in swipingView
                                    // and gets the child index under the release point.
                                    deleteSwipedRoom ( swipingView, touchedIndex );
                                }
                            }
                            else
                            {
                                // Bounce back to starting position
                                if( swipingView != null )
                                {
                                   // The row jumps back to its resting place without animation.
                                   swipingView.setTranslationX( 0.0F );
                                }
                            }
                        }
                    }
                    // Cleared after every release so the next ACTION_DOWN starts a fresh gesture.
                    touchDown = false;
                    dragging = false;
                    break;
                }
                
                case MotionEvent.ACTION_MOVE:
                {
                    // While a long press is active, the list's drag handling owns the movement, so
                    // rows are not slid.
                    if ( swipingView == null || longPressed )
                    {
                        break;
                    }
                    float posX = event.getX();
                    float deltaXAbs = Math.abs( posX - downX );
                    float deltaYAbs = Math.abs( event.getY() - downY );
                    if ( ! dragging )
                    {  
                        // The move becomes a swipe only when it is mostly sideways. With a system
                        // slop of 16 px the threshold is 32, so a move of 40 px across and 10 px
                        // down starts a swipe, while 40 px down stays a scroll. Once set, the
                        // swipe stays on for the rest of the gesture.
                        if ( deltaXAbs > touchSlop && deltaYAbs < touchSlop )
                        {
                            dragging = true;
                            
                            // Keep the list from intercepting the swipe
                            roomList.requestDisallowInterceptTouchEvent( true );
                        }
                    }
                    
                    if ( dragging )
                    {
                        // The row follows the finger and fades in proportion to the distance, so
                        // halfway across the list's width it is at half opacity.
                        swipingView.setTranslationX( posX - downX );
                        swipingView.setAlpha( 1.0F - deltaXAbs / view.getWidth() );
                    }
                    
                    break;
                }
                
                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancelled gesture puts the row back at rest and at full opacity.
                    if ( swipingView != null )
                    {
                        swipingView.setAlpha( 1.0F );
                        swipingView.setTranslationX( 0.0F );
                        touchDown = false;
                    }
                    break;
                }
            }
            
            return false;
        }
    };
    
    /**
     * Row view under the last ACTION_DOWN. It stays set after the gesture, and resetSwipe uses it
     * to put the row back.
     */
    public View swipingView; //Save the item while swiping
    
    /**
     * Called when a long press starts, so a swipe that had begun does not leave its row offset or
     * faded while the drag runs.
     */
    public final void resetSwipe()
    {
        if ( swipingView != null )
        {
            swipingView.setAlpha( 1.0F );
            swipingView.setTranslationX ( 0.0F );
        }
        touchDown = false;
        dragging = false;
    }
    
    /**
     * Find the list item (a view group) the specified coordinate is contained within
     */
    public final View findChildViewAt ( ListView  listView, int x, int y )
    {
        // Hit rectangles are in the list's coordinates, the same frame as the event's getX and
        // getY. Only children that are ViewGroups count as list items, so a row whose root is a
        // single plain view yields null.
        Rect    hitRect = new Rect();
        int     count   = listView.getChildCount();
        int[]   loc     = new int[2];
        
        // Upper-left corner of reference view
        listView.getLocationOnScreen( loc );
        
        for ( int i = 0; i < count; i++ )
        {
            View v = listView.getChildAt( i );
            v.getHitRect( hitRect );
            
            if( hitRect.contains( x, y ) && v instanceof ViewGroup )
            {
                return v;
            }
        }
        
        return null;
    }
    
    /**
     * Find the index of the child the specified coordinate is contained within
     */
    public final int findChildIndexAt ( ListView  listView, int x, int y )
    {
        // Returns the index among visible children, where 0 is the first visible row, or -1
        // (AdapterView.INVALID_POSITION) when no child contains the point. Add
        // getFirstVisiblePosition to turn the result into an adapter position.
        Rect    hitRect = new Rect();
        int     count   = listView.getChildCount();
        int[]   loc     = new int[2];
        
        // Upper-left corner of reference view
        listView.getLocationOnScreen( loc );
        
        for ( int i = 0; i < count; i++ )
        {
            listView.getChildAt( i ).getHitRect( hitRect );
            
            if( hitRect.contains( x, y ) )
            {
                return i;
            }
        }
        
        return AdapterView.INVALID_POSITION;
    }
    
    /**
     * The action bar's height is zero until it has been laid out. In that case the theme's
     * actionBarSize is resolved instead, and 0 is returned if the theme does not define it.
     */
    public final int getActionBarHeight()
    {
        int height = getSupportActionBar ().getHeight ();
        if ( height != 0 )
        {
            return height;
        }
        TypedValue tv = new TypedValue();
        if( getTheme().resolveAttribute( android.R.attr.actionBarSize, tv, true ) )
        {
            height = TypedValue.complexToDimensionPixelSize ( tv.data, getResources ().getDisplayMetrics () );
        }
        return height;
    }
    
    /**
     * Find the leaf view whose visible area contains the specified screen coordinate
     */
    public final View findLeafViewAt ( View parent, int x, int y )
    {
        // Depth-first search that returns the first leaf, in child order, whose visible part on
        // screen contains the point. Groups are only searched through and never returned, so a
        // group with no children contributes nothing. Coordinates are screen coordinates because
        // getGlobalVisibleRect is used.
        if ( parent instanceof ViewGroup )
        {
            ViewGroup parentVg = (ViewGroup) parent;
            
            for ( int i = 0; i < parentVg.getChildCount(); ++i )
            {
                View hit = findLeafViewAt( parentVg.getChildAt( i ), x, y );
                if( hit != null )
                {
                    return hit;
                }
            }
            return null;
        }
        
        Rect hitRect = new Rect();
        // Parts of a leaf that are clipped or scrolled off do not count as hits.
        parent.getGlobalVisibleRect( hitRect );
        if ( hitRect.contains( x, y ) )
        {
            return parent;
        }
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // Member Methods - Android Activity Life-cycle
    //----------------------------------------------------------------------------------------------     
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate( Bundle savedInstanceState )
    {
        getWindow();
        // The decor view is fetched before super.onCreate; it receives the system UI listener at
        // the end of this method.
        View d = getWindow ().getDecorView ();
        super.onCreate ( savedInstanceState );

        hostActivity = this;
        
        // Registers this activity with the application object before the content is built.
        ControlApplication.setCurrentActivity ( this );
        
        setContentView ( R.layout.room_manager_main );
        
        coordinatorLayout = (CoordinatorLayout) findViewById ( R.id.coordinatorLayout );
        selectorDrawable = getResources().getDrawable ( R.drawable.list_item_background_multi_selector );
        // getIdentifier returns 0 when no such platform id exists.
        actionBarTitleId = getResources().getIdentifier ( "action_bar_title", "id", "android" );
        titleText = getTitle();
        // The duration is given in milliseconds; launchSelectedRoom sets it again before each
        // show.
        toast = Toast.makeText ( this, Strings.PRESS_BACK_TO_EXIT, 2000 );

        // Honour the user's orientation lock
        if ( AppSettings.isOrientationLocked () )
        {
            setRequestedOrientation ( getResources().getConfiguration ().orientation );
        }
        else
        {
            // Without the lock the sensor decides the orientation. settingsObserver below moves
            // between a pinned orientation and sensor rotation when the system auto-rotate setting
            // changes.
            setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
        }
        
        // Applies the auto-lock setting to the window before anything is shown.
        updateKeepScreenOn();

        startEdgeEffect = new EdgeEffect(this);
        startEdgeEffect.setColor(Color.BLUE);
        endEdgeEffect = new EdgeEffect(this);
        endEdgeEffect.setColor(Color.BLUE);

        AppSettings.setAppState ( 5 );

        // Add a room passed in by the launching intent
        Intent i = getIntent();
        // A launching intent can carry a room to add. The room is added only if the named project
        // returns a matching application; otherwise the extras are ignored.
        if ( i.hasExtra ( Strings.EXTRA_HOST ) )
        {
            String uriString = i.getStringExtra ( Strings.EXTRA_HOST );
            String projectName      = i.getStringExtra ( Strings.EXTRA_ROOM_NAME );
            String applicationName  = i.getStringExtra ( Strings.EXTRA_APPLICATION );
            String userName     = i.getStringExtra ( Strings.EXTRA_USER_NAME );
            String password     = i.getStringExtra ( Strings.EXTRA_PASSWORD );
            
            Project  project     = ControlApplication.projectRegistry.projects.get ( projectName );
            CardItem application = project.findApplication( applicationName );
            if ( application != null )
            {
                HostSettings roomSettings = new HostSettings ( uriString, userName, password, project, application );
                ControlApplication.settings.getRooms().add( roomSettings );
            }
        }
        
        // Built over the list returned by getList. The code below refreshes it with
        // notifyDataSetChanged after changing the collection, instead of building a new adapter.
        roomAdapter = new RoomListAdapter( hostActivity, R.layout.list_item_black_text, R.id.list_content, ControlApplication.settings.getRooms().getList() );

        // A tap in single-selection mode turns the stable id into a position, stores it as the
        // selection, and the pager and details follow. The list has already applied its own
        // single-choice check when this runs, and the explicit setItemChecked keeps the stored
        // index checked.
        itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int position, long id)
            {
                int index = roomList.getPositionForId ( id );
                setSelectedIndex ( index );
                AppSettings.setSelectedRoom ( selectedIndex );
                pager.setCurrentItem ( position );
                showRoom( selectedIndex );
                roomList.setItemChecked ( selectedIndex, true );
            }
        };
        
        // Called for a tap in multiple-selection mode, after the list has toggled the tapped row.
        // Unchecking the last row leaves selection mode; otherwise the title shows how many rows
        // are checked, such as "3".
        selectionClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView arg0, View view, int position, long id )
            {
                boolean checked = roomList.isItemChecked ( position );
                if ( roomList.getCheckedItemCount() == 0 )
                {
                    exitSelectionMode();
                }
                else
                {
                    titleText = Integer.toString ( roomList.getCheckedItemCount () );
                    if ( getSupportActionBar() != null )
                    {
                        setToolbarTitle ( titleText.toString () );
                    }
                }
                
            }
        };
        
        // Must come after roomAdapter exists, because setupLayout installs it on the freshly
        // inflated list.
        setupLayout();
        
        d.setOnSystemUiVisibilityChangeListener ( systemUiListener );
    
        // Follow changes of the system auto-rotate setting
        settingsObserver = new ContentObserver(new Handler())
        {
            @Override
            public void onChange(boolean selfChange)
            {
                // ACCELEROMETER_ROTATION is 1 when system auto-rotate is on. When it is off, the
                // activity pins the orientation returned by currentOrientation and records that in
                // AppSettings. When it is on, the activity goes back to following the sensor.
                int rotation = Settings.System.getInt(App.getAppContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, getResources().getConfiguration ().orientation);
                if (rotation != 1)
                {
                    AppSettings.setAutoRotateDisabled ( true );
                    setRequestedOrientation( currentOrientation() );
                }
                else
                {
                    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
                    AppSettings.setAutoRotateDisabled ( false );
                }
            }
        };
        // Registered for the auto-rotate setting's URI, including descendant URIs, and
        // unregistered in onDestroy.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingsObserver);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Kept so other code can reach the inflated menu.
        optionsMenu = menu;
        
        //  Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_room_manager, menu );
        
        // Sets the title for the current mode right after the menu is inflated.
        updateActionBar();
        
        int count = menu.size ();
        for ( int i = 0; i < count; ++i )
        {
            MenuItem mi = menu.getItem ( i );
            if ( mi != null && mi.isVisible () )
            {
                View mv = mi.getActionView ();
                if ( mv != null )
                {
                    mv.getWidth ();
                }
            }
        }
        
        return true;
    }     
    
    @Override
    public void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate ( savedInstanceState );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reapplies the user's system bar preference, which may have changed while the activity
        // was in the background, and then enters immersive mode.
        applySystemBarSettings();
        
        NavigationBarUtils.enterImmersiveMode ( hostActivity );
        
        // Restart clock controller
        startClockTimer();
        
        // Refresh screen item mode
        applyMode();
        
        // Figure out what the last index is and highlight this
        LinearLayout  container = (LinearLayout) findViewById ( R.id.listContainer );
        // Runs once, after the list container's next layout. The listener removes itself first so
        // later layouts do not repeat it, then scrolls to and checks the stored selection.
        container.getViewTreeObserver ().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                container.getViewTreeObserver ().removeOnGlobalLayoutListener ( this );
                
                int restoredIndex = AppSettings.getSelectedRoom ();
                scrollIntoView( roomList, restoredIndex );
                roomList.setItemChecked ( restoredIndex, true );
            }
        } );
        
        // Also tried immediately. When the list has no rows laid out yet, scrollIntoView jumps the
        // selection to the top.
        int restoredIndex = AppSettings.getSelectedRoom ();
        scrollIntoView( roomList, restoredIndex );
        
        final ViewPager pagerView = (ViewPager) findViewById ( R.id.pager );
        
        // The stored room is shown once the pager has laid out, so showRoom can find the page view
        // and fill its details.
        pagerView.getViewTreeObserver ().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // remove the layout listener so we don't call this multiple times
                pagerView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                
                // Load the room page
                int pagePosition = AppSettings.getSelectedRoom();
                showRoom( pagePosition );
            }
        });
    }
    
    /**
     * Started in onResume and stopped in onPause, and each start creates a new Timer thread. The
     * timer task only hops to the UI thread, where checkNavigationBarIdle runs every 100 ms.
     */
    public void startClockTimer()
    {
        clockTimer = new Timer( "HundredMillis" );
        
        Calendar c = Calendar.getInstance();
        // One immediate check, so the idle count starts without waiting for the first tick.
        checkNavigationBarIdle();
        final Runnable r1 = new Runnable()
        {
            @Override
            public void run()
            {
                checkNavigationBarIdle();
            }
        };
        
        // 999 minus the current millisecond of the second, then taken modulo 10, gives a first
        // delay of 0 to 9 ms. At millisecond 123 the delay is 876 % 10 = 6 ms, and ticks then
        // repeat every 100 ms at a fixed rate.
        int delay = 999 - c.get( Calendar.MILLISECOND );
        
        clockTimer.scheduleAtFixedRate( new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread( r1 );
            }
        },
                delay % 10,
                100L );
    }
    
    /**
     * Null whenever the timer is stopped.
     */
    public Timer       clockTimer;

    /**
     * Back follows the same rules as the home button and the title view.
     */
    @Override
    public void onBackPressed()
    {
        handleBack();
    }
    
    @Override
    public void onStop()
    {
        // Persists the room list whenever the activity leaves the screen.
        super.onStop();
        
        // Backup all items
        ControlApplication.settings.save ( this );
        
        // Cancel message
        if ( toast != null )
        {
            // The toast is cancelled 50 ms later through a handler on the current thread.
            new Handler ().postDelayed ( new Runnable()
            {
                @Override
                public void run()
                {
                    toast.cancel();
                }
            }, 50L );
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy, so no auto-rotate change reaches an activity being
        // torn down.
        getContentResolver().unregisterContentObserver( settingsObserver );
        super.onDestroy();
        // Tells Main that this screen is gone.
        Main.onRoomManagerDestroyed();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        // The visible window before the rebuild, used afterwards to keep roughly the same rows on
        // screen.
        int firstIndex = roomList.getFirstVisiblePosition();
        int lastIndex = roomList.getLastVisiblePosition();

        // Does something only in multiple-selection mode, where checked rows have to carry over to
        // the new list view.
        saveCheckedPositions();
        
        // Hold the undo messages while the layout is rebuilt so they can be shown again afterwards
        String undoMessage = undoDeleteMessage;
        // Nulling the messages before the old views are removed means the old snackbars' detach
        // listeners leave the undo lists alone.
        undoDeleteMessage = null;
        String undoRoomListMessageHold = undoRoomListMessage;
        undoRoomListMessage = null;
        
        // The pager is recreated, so drop the listener from the old one
        pager.removeOnPageChangeListener( pageChangeListener );
        
        getLayoutId();
 
        // setupLayout fails only when the content container is not found. The selection, snackbars
        // and checks are then not restored.
        if ( ! setupLayout () )
        {
            return;
        }
        
        // Restore selection
        if( selectedIndex != -1 )
        {
            roomList.setItemChecked ( selectedIndex, true );
            showRoom ( selectedIndex );
            // Runs once after the new list lays out. A selection that was visible is brought into
            // view again. One above the old window scrolls to the old first row, and one below it
            // scrolls to the old last row. With rows 5 to 9 visible before and the selection at 2,
            // the list scrolls to 5.
            roomList.getViewTreeObserver ().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    roomList.getViewTreeObserver ().removeOnGlobalLayoutListener ( this );
                    // Keep the previously visible window on screen
                    if ( selectedIndex >= firstIndex && selectedIndex <= lastIndex )
                    {
                        scrollIntoView( roomList, selectedIndex );
                    }
                    else if ( selectedIndex < firstIndex )
                    {
                        scrollIntoView( roomList, firstIndex );
                    }
                    else
                    {
                        scrollIntoView( roomList, lastIndex );
                    }
                }
            } );
        }
        // The multiple-deletion snackbar takes priority when both messages were pending.
        if ( undoMessage != null )
        {
            showUndoDeleteSnackbar( undoMessage );
        }
        else if ( undoRoomListMessageHold != null )
        {
            showUndoRoomSnackbar( undoRoomListMessageHold );
        }
        if ( undoMessage != null || undoRoomListMessageHold != null )
        {
            // 300 ms later, a snackbar from above that is not visible is shown again.
            new Handler().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    // The undo of a multiple deletion comes first, as above.
                    if ( undoMessage == null && restoreSnackbar != null  )
                    {
                        if ( ! restoreSnackbar.isShown() )
                        {
                            showUndoRoomSnackbar( undoRoomListMessageHold );
                        }
                    }
                    else if ( deleteSnackbar != null && ! deleteSnackbar.isShown() )
                    {
                        showUndoDeleteSnackbar( undoMessage );
                    }
                }
            }, 300L );
        }

        // Let it take some time to display this
        new Handler().post( new Runnable()
        {
            @Override
            public void run()
            {
                // Posted so fixLayout's corrections run after the current message, once the
                // rebuilt views exist; the coordinator then lays everything out again.
                fixLayout ();
                coordinatorLayout.requestLayout();
            }
        } );
        
        // Set all selectable items to the state they were previously in
        restoreCheckedPositions();
    }
    
    /**
     * Takes the checked positions only in multiple-selection mode; in single-selection mode the
     * stored selectedIndex is enough.
     */
    public void saveCheckedPositions()
    {
        if( mode == 0 )
        {
             // Get all selected items 
             savedCheckedPositions = roomList.getCheckedItemPositions ();
             savedCheckedPositions.size ();
             // An empty snapshot is dropped, so restoreCheckedPositions then does nothing.
             if ( savedCheckedPositions.size () <= 0 )
             {
                 savedCheckedPositions = null;
             }
        }
    }
    
    
    public void restoreCheckedPositions()
    {
        // Gives the new list the same wiring that applyMode gives mode 0, then reapplies every
        // saved entry, true or false, by position. The snapshot is cleared at the end, so it is
        // used only once.
        if ( savedCheckedPositions != null && savedCheckedPositions.size() > 0 )
        {
            mode = 0;
            roomList.setOnItemClickListener ( selectionClickListener );
            roomList.setOnTouchListener( touchListener );
            roomList.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
            roomList.setOnItemLongClickListener( emptyLongClickListener );
            roomList.setLongClickable ( false );
            roomList.clearChoices ();
            for( int i = 0, count = savedCheckedPositions.size(); i < count; ++i )
            {
                int key = savedCheckedPositions.keyAt ( i );
                roomList.setItemChecked ( key, savedCheckedPositions.get ( key ) );
            }
            // The menu is rebuilt so the remove action appears for the restored checks.
            invalidateOptionsMenu();
            savedCheckedPositions = null;
        }
    }
    
    /**
     * Forces the portrait sizes onto the list container, the list and the pager, then reapplies
     * the layout parameters computed by setupLayout.
     */
    public void fixLayout()
    {
        LinearLayout fullScreenContent = (LinearLayout) findViewById ( R.id.fullscreen_content );
        // listHeight is positive only in portrait, so in landscape only the layout parameters
        // below are reapplied.
        if ( listHeight > 0 )
        {
            // Width and bottom of the content area. The list runs from the top down to listHeight,
            // and the pager starts one pixel below it and runs to the content's bottom. With a
            // content bottom of 1500 and a listHeight of 510, the pager spans 511 to 1500.
            int width = fullScreenContent.getRight ();
            int height = fullScreenContent.getBottom ();
            listContainer.setMinimumWidth ( width );
            listContainer.setLeft ( 0 );
            listContainer.setRight ( width );
            listContainer.setMinimumHeight ( listHeight );
            listContainer.setMinimumWidth ( width );
            listContainer.setBottom ( listHeight );
  
            roomList.setLeft ( 0 );
            roomList.setRight ( width );
            roomList.setMinimumHeight ( listHeight );
            roomList.setBottom ( listHeight );
            roomList.setMinimumWidth ( width );
            roomList.setMinimumWidth ( width );
            
            pager.setLeft ( 0 );
            pager.setRight ( width );
            pager.setTop ( listHeight + 1);
            pager.setBottom ( height );
            pager.setMinimumWidth ( width );
        }
        
        // Layout parameters are set as well, because bounds set directly last only until the next
        // layout pass.
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        listParams.width  = listWidth;
        listParams.height = listHeight;
        listContainer.setLayoutParams ( listParams );
        listContainer.requestLayout();
        
        ViewGroup.LayoutParams params=pager.getLayoutParams();
        params.width=pagerWidth;
        params.height=pagerHeight;
        pager.setLayoutParams(params);
        pager.requestLayout ();
        
        fullScreenContent.postInvalidate();

        walkViewTree (  coordinatorLayout, false );
    }
    
    public final void walkViewTree( View parent, boolean layoutFix )
    {
        if ( parent instanceof ViewGroup )
        {
            parent.getGlobalVisibleRect ( new Rect() );
            int vgId = parent.getId ();
            if ( vgId != -1 )
            {
                try
                {
                    getResources().getResourceEntryName ( vgId );
                }
                catch ( Exception e )
                {
                }
            }
            
            ViewGroup groupParent = (ViewGroup) parent;
            for ( int i = 0; i < groupParent.getChildCount(); ++i )
            {
                walkViewTree ( groupParent.getChildAt ( i ), false );
            }
        }
    }

    /** Hides the navigation bar after it has been visible for three seconds. */
    public void checkNavigationBarIdle()
    {
        // Called every 100 ms by the clock timer. The first tick that sees the bar visible starts
        // timing, and a visible period longer than 3000 ms ends with the bar hidden and timing
        // reset. A bar that goes away by itself stops the timing, so each appearance gets the full
        // period. Seen at 10000 and still visible at 13100, it is hidden then.
        boolean visible = NavigationBarUtils.isNavigationBarVisible ( this );
        
        long  now = SystemClock.uptimeMillis();
        
        if ( visible )
        {
            if ( ! idleTimerRunning )
            {
                lastResumeTime = now; // reset the comparison time
                idleTimerRunning = true;
            }
            if ( ( now - lastResumeTime ) > 3000L )
            {
                hideNavigationBar();
                lastResumeTime = now; // reset the comparison time
                idleTimerRunning = false;

                // The system bars are hidden as well when the user's setting wants the status bar
                // hidden.
                if ( ! AppSettings.isStatusBarVisible () )
                {
                    ScreenUtils.hideSystemBars( this );
                }
            }
        }
        else
        {
            idleTimerRunning = false;
        }
    }
    
    /**
     * lastResumeTime is the uptime at which the current visible period began; idleTimerRunning
     * says whether a period is being timed.
     */
    public long lastResumeTime = 0L;
    public boolean idleTimerRunning = false;
    
    public void hideNavigationBar()
    {
        // While the options menu is open the bar stays visible; onMenuOpened and onPanelClosed
        // maintain menuOpen.
        if ( ! menuOpen )
        {
            NavigationBarUtils.enterImmersiveMode ( this );
        }
    }
    
    /**
     * Each message is nulled before its snackbar is dismissed. The detach listeners trim the undo
     * lists only while the message is still set, so a dismissal from here leaves removedRooms and
     * removedIndexes untouched.
     */
    public void dismissSnackbars()
    {
        if ( deleteSnackbar != null && deleteSnackbar.isShown() )
        {
            undoDeleteMessage = null;
            deleteSnackbar.dismiss();
        }
        
        if ( restoreSnackbar != null && restoreSnackbar.isShown() )
        {
            undoRoomListMessage = null;
            restoreSnackbar.dismiss();
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, final Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch( requestCode )
        {
            // Return from the edit room (2) or add room (12) activity
            case 2:
            case 12:
            {
                // The add and edit launchers disabled the button, and it is enabled again whatever
                // the result.
                setFabEnabled( true );
                // Only result code 7 carries a room; any other result leaves the list as it was.
                if ( resultCode == 7 )
                {
                    CardItem  application;
                    Project project;
                    
                    // Retrieve the arguments for the room
                    String roomName = data.getStringExtra ( Strings.EXTRA_ROOM_NAME );
                    String uriString = data.getStringExtra ( ProfileKeys.HOST );
                    String appLabel = data.getStringExtra ( Strings.EXTRA_PANEL_NAME );
                    int    appId    = data.getIntExtra( Strings.EXTRA_PANEL_INDEX, 0 );
                    
                    userName = data.getStringExtra( Strings.EXTRA_USER_NAME );
                    password = data.getStringExtra( Strings.EXTRA_PASSWORD );
                    String ip = data.getStringExtra ( ProfileKeys.HOST );
                    String hostname = data.getStringExtra ( ProfileKeys.SECURITY_HOST );
                    String DHCPIPConfig = data.getStringExtra ( ProfileKeys.SECURITY_USER );
                    boolean wiredIPEnabled = data.getBooleanExtra ( ProfileKeys.SECURITY_HOST_ENABLED, false );
                    boolean wirelessIPEnabled = data.getBooleanExtra ( ProfileKeys.SECURITY_USER_ENABLED, false );
                    String wirelessHostname = data.getStringExtra ( ProfileKeys.PRODUCT_ID );
                    
                    // Find the project, falling back to the host name
                    project = ControlApplication.projectRegistry.projects.get ( roomName );
                    // The project is looked up by the returned room name and, if that finds
                    // nothing, by the host string.
                    if ( project == null )
                    {
                        project = ControlApplication.projectRegistry.projects.get ( uriString );
                    }
                    // Without a matching application, no room is created or changed.
                    application = project.findApplication ( appLabel );
                    if ( application != null )
                    {
                        HostSettings roomSettings = new HostSettings( uriString, userName, password, project, application );
                        roomSettings.hostAddress = ip;
                        roomSettings.ipAddress = ip;
                        roomSettings.hostName = hostname;
                        roomSettings.avLanAddress = DHCPIPConfig;
                        roomSettings.wiredEnabled = wiredIPEnabled;
                        roomSettings.wirelessEnabled = wirelessIPEnabled;
                        roomSettings.lanHostName = wirelessHostname;
                        // Request 2 is an edit and replaces the room at the stored selection.
                        // Request 12 is an add: it appends the room and selects it by looking up
                        // its id.
                        if ( requestCode == 2 )
                        {
                            int modified = AppSettings.getSelectedRoom ();
                            ControlApplication.settings.getRooms().set ( roomSettings, modified );
                        }
                        else
                        {
                            ControlApplication.settings.getRooms().add( roomSettings );
                            setSelectedIndex ( AppSettings.indexOfRoom( roomSettings.id ) );
                            AppSettings.setSelectedRoom( selectedIndex );
                        }
                        
                        ((ArrayAdapter)roomList.getAdapter ()).notifyDataSetChanged ();
                        
                        // Make sure the appropriate edit items are shown.
                        applyMode();
                        invalidateOptionsMenu();
                        
                        // The room's position is looked up again by id, so the pager and the list
                        // move to wherever the collection placed it.
                        int settingsPosition = AppSettings.indexOfRoom( roomSettings.id );
                        
                        // Go to this page
                        AppSettings.setSelectedRoom( settingsPosition );
                        pagerAdapter.notifyDataSetChanged();
                        pager.setCurrentItem( settingsPosition );
                        roomList.setItemChecked( settingsPosition, true );
                        smoothScrollToRoom ( settingsPosition );
                        // In multiple-selection mode the details are not refreshed.
                        if ( mode == 1 )
                        {
                            showRoom( selectedIndex );
                        }
                    }
                }
                break;
            }
            
            // Return from the settings activity
            case 4:
            {
                // Back from settings, so the screen-on and system bar options are reapplied. The
                // whole layout is rebuilt only if the fullscreen state differs from the one
                // recorded when the settings screen was launched.
                updateKeepScreenOn();
                applySystemBarSettings(); 
                
                // Rebuild the layout if the full screen setting changed
                if ( settingsChanged != ScreenUtils.isFullScreen( this ) )
                {
                    setupLayout();
                }
                break;
            }
        }
    }
    
    /**
     * Brings a row into view with a short animation. Above the window, it estimates the distance
     * from the row height plus divider and the first row's offset. At the first visible position,
     * it aligns a row whose top is cut off. Inside the window it does nothing. Otherwise, or when
     * the row view it needs is not available, it falls back to smoothScrollToPosition.
     */
    public void smoothScrollToRoom ( int index )
    {
        int first = roomList.getFirstVisiblePosition ();
        int firstY = roomList.getTop ();
        if ( first > index )
        {
            long id = roomList.getAdapter ().getItemId ( first );
            View v = roomList.getViewForId ( id );
            if ( v != null )
            {
                // With the first visible row at 5, a target of 2, rows of 100 px, a 2 px divider
                // and the first row's top at -30, the list scrolls by -(3 × 102 + 30) = -336 px
                // over 200 ms.
                roomList.smoothScrollBy( -( ( first - index ) * ( v.getMeasuredHeight () + roomList.getDividerHeight () ) - v.getTop () ), 200 );
                return;
            }
        }
        else if( first == index )
        {
            long id = roomList.getAdapter ().getItemId ( index );
            View v = roomList.getViewForId ( id );
            if ( v != null )
            {
                // The row's top is compared with the list's own top in its parent; when it is
                // higher, the row is aligned to the top of the list.
                if ( v.getTop () < firstY )
                {
                    roomList.smoothScrollToPositionFromTop( index, 0, 200 );
                }
                return;
            }
        }
        else if( roomList.getLastVisiblePosition () > index )
        {
            return;
        }
        // Reached when the target is at or past the last visible row, or when no view was found in
        // the two cases above.
        roomList.smoothScrollToPosition( index );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        
        // The toolbar's up arrow uses the same back logic as the back key.
        if ( id == android.R.id.home )
        {
            handleBack();
            return true;
        }
        else if ( id == R.id.action_settings )
        {
            getApplicationContext().getResources();
            
            Intent i = new Intent();
            
            i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            i.putExtra ( Strings.EXTRA_LAUNCH_MODE, Strings.LAUNCH_MODE_SETTINGS );
            String intentHandlerClass = Strings.PACKAGE_NAME + "." + Strings.SETTINGS_ACTIVITY;
            i.setClassName( Strings.PACKAGE_NAME, intentHandlerClass );
            // The fullscreen state is recorded before launching settings, so onActivityResult can
            // tell whether it changed.
            settingsChanged = ScreenUtils.isFullScreen( this );
            startActivityForResult( i, 4 );
            return true;
        }
        else if ( id == R.id.action_edit_room )
        {
            launchEditRoom ();
            return true;
        }
        else if ( id == R.id.action_backup_preferences )
        {
            // Saves the current rooms first, so the backup includes any unsaved change.
            ControlApplication.settings.save ( this );
            requestBackup();
            return true;
        }
        else if ( id == R.id.action_restore_preferences )
        {
            confirmRestoreSettings ();
            return true;
        }
        else if ( id == R.id.action_import_roomlist )
        {
            confirmImportRoomList ();
            return true;
        }
        else if ( id == R.id.action_export_roomlist )
        {
            requestExport ();
            return true;
        }
        else if ( id == R.id.action_clear_roomlist )
        {
            confirmClearRoomList ();
            return true;
        }
        else if ( id == R.id.action_dump_roomlist )
        {
            dumpRoomList ();
            return true;
        }
        else if ( id == R.id.action_remove )
        {
            removeCheckedRooms();
            return true;
        }
        else if ( id == R.id.action_demo )
        {
            Toast.makeText( this, getString( R.string.room_manager_enter_demo_mode ), Toast.LENGTH_SHORT ).show();
            
            // Launch demo mode
            AppSettings.setAppState( 2 );
            AppSettings.setStartupState( 5 );
            
            // Clear all existing UI state
            if ( pager != null )
            {
                // The pager and the coordinator are emptied before the main activity is started
                // and this one finishes.
                pager.clearOnPageChangeListeners();
                pager.removeAllViews();
            }
            
            coordinatorLayout.removeAllViews();

            Intent i = new Intent();
            
            i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            i.putExtra( Strings.EXTRA_APP_STATE, 2 );
            i.putExtra( Strings.EXTRA_DEMO_MODE, 1 );
            String intentHandlerClass = Strings.PACKAGE_NAME + "." + Strings.MAIN_ACTIVITY;
            i.setClassName( Strings.PACKAGE_NAME, intentHandlerClass );
            startActivity( i );
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }
    
    public boolean menuOpen = false;
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // While the options menu is shown, the navigation bar leaves immersive mode when auto-hide
        // is on, and hideNavigationBar leaves it alone.
        menuOpen = true;
        if ( NavigationBarUtils.isAutoHideEnabled( hostActivity ) )
        {
            NavigationBarUtils.exitImmersiveMode( hostActivity );
        }
        return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public void onPanelClosed(int featureId, Menu menu)
    {
        // Immersive mode is restored when the menu closes, again only when auto-hide is on.
        menuOpen = false;
        if( NavigationBarUtils.isAutoHideEnabled( hostActivity ))
        {
            NavigationBarUtils.enterImmersiveMode( hostActivity );
        }
    }
    
    /**
     * Keeps the field and the persisted selection equal; code elsewhere that assigns selectedIndex
     * directly also calls this.
     */
    public void setSelectedIndex( int releasedIndex )
    {
        selectedIndex = releasedIndex;
        AppSettings.setSelectedRoom ( releasedIndex );
    }
    
    /** Alert to delete all rooms */
    public void confirmClearRoomList()
    {
        // The top button confirms and deletes every room; any other button only closes the dialog.
        dialogClickListener = new View.OnClickListener()
        {
            /** Used to get which bottom button was clicked. */
            @Override
            public void onClick(View v)
            {
                // Get rid of the dialog
                dialog.dismiss();
                dialog = null;
                
                // If the top button "delete" was clicked, delete all rooms.
                if ( v.getId () == R.id.generic_message_top_button )
                {
                    ControlApplication.settings.clearRooms();
                    ((ArrayAdapter)roomList.getAdapter ()).notifyDataSetChanged ();
                    // The selection is set to -1 and then read back, so selectedIndex receives
                    // whatever AppSettings holds after that. showRoom returns at once for a
                    // negative index.
                    AppSettings.setSelectedRoom( -1 );
                    int index = AppSettings.getSelectedRoom();
                    setSelectedIndex ( index );
                    pagerAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                    applyMode();
                    showRoom( index );
                }
            }
        };
        
        /*Create and show the alert dialog*/
        if ( dialog == null )
        {
            Resources res = getResources ();
            
            String title = res.getString( R.string.config_roomlist_delete_title );
            String message = res.getString( R.string.config_roomlist_delete_message );
            String cancelString = res.getString( R.string.generic_cancel );
            String okString = res.getString( R.string.generic_confirm );
            dialog = new CustomAlertDialog( hostActivity, title, message, okString, null, cancelString, dialogClickListener );
        }
    }
    
    @Override
    public void onPause()
    {
        // Settings are saved before super.onPause, and the timer is stopped so no navigation bar
        // checks run in the background.
        ControlApplication.settings.save( this );
        super.onPause();
        
        // Stop the clock controller
        stopClockTimer();
    }
    
    /**
     * @return the layout resource: list on the left in landscape, list on the top in portrait
     */
    public final int getLayoutId()
    {
        // A square screen counts as portrait.
        return NavigationUtils.getScreenWidth( hostActivity ) > NavigationUtils.getScreenHeight( hostActivity )
                ? R.layout.room_manager_land : R.layout.room_manager_portrait;
    }

    /**
     * Rebuilds everything inside the content container. It inflates the orientation's layout,
     * installs the toolbar and measures the space the list and the pager get. It then creates
     * fresh bindings for the list and the pager. It returns false and leaves the views alone when
     * the container is not found.
     */
    public boolean setupLayout ()
    {
        getResources ().getDimension ( R.dimen.navigation_drawer_width );
        applySystemBarSettings();
        NavigationUtils.updateScreenSize ( context );
        
        // In portrait, statusHeight, the action bar height and the visible navigation bar height
        // are subtracted from the screen height.
        int statusHeight = ScreenUtils.getStatusBarHeight( this );
        int layout = getLayoutId();

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout fullscreenContent = (LinearLayout) findViewById ( R.id.fullscreen_content );
        if( fullscreenContent != null )
        {
            // The old views are thrown away, so every view field below is looked up again from the
            // new layout.
            fullscreenContent.removeAllViews();
            inflater.inflate(layout, fullscreenContent, true );
            
            // reference the Actionbar
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The new layout's toolbar becomes the support action bar. The built-in title is
            // turned off, and setToolbarTitle writes to a text view inside the toolbar.
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            int actionBarHeight;
            if( actionBar != null )
            {
                actionBar.setDisplayHomeAsUpEnabled( true );
                actionBar.setHomeButtonEnabled( true );
                actionBar.setDisplayShowHomeEnabled( true );
                actionBar.setDisplayUseLogoEnabled( false );
                actionBar.setDisplayHomeAsUpEnabled( true );
                actionBar.setDisplayShowTitleEnabled( false );
                actionBar.setDisplayShowCustomEnabled( true );
                
                // Change to X icon instead of back arrow
                actionBar.setHomeAsUpIndicator( R.drawable.ic_arrow_back_white );
                actionBarHeight = getActionBarHeight();
            }
            else
            {
                actionBarHeight = 0;
            }
            
            int navHeight;
            // The navigation bar takes space only when the device has one, auto-hide is off and
            // the bar is currently visible; otherwise navHeight is 0.
            if ( NavigationBarUtils.hasNavigationBar( this ) && !NavigationBarUtils.isAutoHideEnabled( this ) )
            {
                boolean navbarSoftKeys = NavigationBarUtils.isAutoHideEnabled( this );
                boolean tapNav = NavigationBarUtils.isNavigationBarVisible( this );
                navHeight = NavigationBarUtils.getNavigationBarHeight( this );
                NavigationBarUtils.updateNavigationBarState( this );
                if( ! tapNav || navbarSoftKeys )
                {
                    navHeight = 0;
                }
            }
            else
            {
                navHeight = 0;
            }

            roomList = (DynamicListView) findViewById ( R.id.list_of_rooms );
            // roomAdapter, created in onCreate, is attached to each new list view.
            roomList.setAdapter ( roomAdapter );
            roomList.setItemsCanFocus ( false );
            roomList.setClickable ( true );
            roomList.setOnItemLongClickListener( itemLongClickListener );
            
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics ( metrics );
            int width = NavigationUtils.getScreenWidth ( hostActivity );
            int height = NavigationUtils.getScreenHeight ( hostActivity );

            if ( width < height )
            {
                // Portrait: list on top taking about two fifths of the free height, in whole items
                int availableHeight = height - (actionBarHeight + statusHeight + navHeight );
                listWidth = -1;
                
                // One row's height is measured from a real row built for the first room when there
                // is one, and otherwise from an empty row of the same layout. An unspecified
                // measure spec gives its natural height, and the divider is added.
                View listItem = inflater.inflate( R.layout.list_item_black_text, roomList, false );
                listItem.getMeasuredHeight ();
                roomList.getDividerHeight ();
                if ( !roomAdapter.isEmpty() )
                {
                    listItem = roomAdapter.getView(0, listItem, roomList);
                }
                listItem.measure ( View.MeasureSpec.makeMeasureSpec ( 0, View.MeasureSpec.UNSPECIFIED ), View.MeasureSpec.makeMeasureSpec ( 0, View.MeasureSpec.UNSPECIFIED ) );
                int hr = listItem.getMeasuredHeight() + roomList.getDividerHeight();
                
                // Integer arithmetic rounds the list down to whole rows. With 1500 px available
                // and rows of 102 px including the divider, 1500 × 2 / 5 = 600, 600 / 102 = 5 and
                // 5 × 102 = 510. The list is then 510 px and shows five rows, and the pager gets
                // the other 990 px.
                int itemHeight = availableHeight * 2 / 5 / hr * hr;
                
                listHeight = itemHeight;
                pagerWidth = -1;
                pagerHeight = availableHeight - itemHeight;
            }
            else
            {
                // Landscape: list on the left taking a third of the width
                int itemWidth = width / 3;
                // In landscape the list gets a third of the width and the pager the rest, both at
                // full height; a 1920 px wide screen gives 640 and 1280.
                listWidth  = itemWidth;
                listHeight = -1;
                pagerWidth  = width - itemWidth;
                pagerHeight = -1;
            }
            
            listContainer = (LinearLayout) findViewById ( R.id.listContainer );
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
            listParams.width  = listWidth;
            listParams.height = listHeight;
            listContainer.setLayoutParams( listParams );
            listContainer.invalidate();

            ((BaseAdapter)roomList.getAdapter ()).notifyDataSetChanged ();
            roomList.requestLayout ();

            // A new adapter is bound to the fragment manager on every rebuild.
            pagerAdapter = new RoomPagerAdapter ( getSupportFragmentManager() );
                
            if ( pager != null )
            {
                pager.clearOnPageChangeListeners();
                pager.removeAllViews();
            }
            // Create a pager to display room/touchpanel details
            pager = (ViewPager) findViewById ( R.id.pager );
            // Keeps three pages alive on each side, which is why pagerAdapter.position can run
            // ahead of the page on screen.
            pager.setOffscreenPageLimit ( 3 );
            pager.setAdapter ( pagerAdapter );
            int savedIndex = AppSettings.getSelectedRoom();
            // The listener is attached before setCurrentItem. Moving to a saved index other than
            // the pager's first page therefore fires onPageSelected and brings the list along.
            pager.addOnPageChangeListener( pageChangeListener );
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem ( savedIndex );
            pager.invalidate();
            
            ViewGroup.LayoutParams paramsS=pager.getLayoutParams();
            paramsS.width=pagerWidth;
            paramsS.height=pagerHeight;
            pager.setLayoutParams(paramsS);
            
            coordinatorLayout = (CoordinatorLayout) findViewById ( R.id.coordinatorLayout );
            coordinatorLayout.invalidate();

            // The platform title view, when present, also acts as a back button.
            View v = findViewById( actionBarTitleId );
            if ( v != null )
            {
                v.setOnClickListener( backClickListener );
            }
            
            fab = (FloatingActionButton) findViewById ( R.id.room_manager_fab );
            fab.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // Pending undo snackbars are dismissed before leaving for the add screen,
                    // which leaves the undo lists as they are.
                    dismissSnackbars();
                    launchAddRoom();
                }
            } );
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * INVISIBLE hides the button but keeps its space in the layout, and the disabled state stops
     * it from taking taps.
     */
    public final void setFabEnabled( boolean enabled )
    {
        int visibity;
        if ( enabled )
        {
            fab.setEnabled( true );
            visibity = View.VISIBLE;
        }
        else
        {
            fab.setEnabled( false );
            visibity = View.INVISIBLE;
        }
        fab.setVisibility( visibity );
    }

    /** Animates the swiped list item away and removes its room, offering an undo. */
    public void deleteSwipedRoom( View swipedView, int childIndex )
    {
        // The room is identified by the name shown in the row, not by its position. The slide-out
        // direction follows the sign of the row's translation: right for a row pushed right, left
        // otherwise.
        String roomName = ((TextView) swipedView.findViewById( R.id.list_content )).getText().toString();
        Animation animation = AnimationUtils.loadAnimation( this,
                swipedView.getTranslationX() > 0.0F ? R.anim.slide_out_right : R.anim.slide_out_left );
        swipedView.startAnimation( animation );
        // The data change waits 200 ms so the slide-out animation can play on the row first.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                HostSettings settings = ControlApplication.settings.getRooms().findByName( roomName );
                // If no room with that name is found, nothing is removed and no snackbar appears.
                if ( settings == null )
                {
                    ControlApplication.settings.getRooms().findByName( roomName );
                    return;
                }
                int roomId = settings.id;
                int roomIndex = AppSettings.indexOfRoom( roomId );
                long itemId = roomId;
                // The room id serves as the stable adapter id here, so the list maps it straight
                // to a position.
                int position = roomList.getPositionForId( itemId );
                if ( position == -1 )
                {
                    position = roomList.getPositionForId( itemId );
                }
                // The checked position before removal; undo reselects it, and the new selection
                // below is derived from it.
                lastSelectedIndex = roomList.getCheckedItemPosition();
                // Only this room is kept for undo, and any earlier undo entries are discarded.
                removedRooms.clear();
                removedIndexes.clear();
                removedRooms.add( settings );
                removedIndexes.add( roomIndex );
                // The row view is reset because the list reuses row views, and a view left shifted
                // and faded would reappear that way for another room.
                if ( roomList.getChildCount() > childIndex )
                {
                    swipedView.setTranslationX( 0.0F );
                    swipedView.setAlpha( 1.0F );
                }
                animation.cancel();
                deleteRoom( position );
                ControlApplication.settings.getRooms().getList().size();
                roomList.invalidate();
                ((BaseAdapter) roomList.getAdapter()).notifyDataSetChanged();
                
                // Keep the selection on the same room where possible
                int newIndex = lastSelectedIndex;
                // Keeps the selection on the same room: with 4 selected, removing 2 gives 3.
                // Removing the selected row itself moves the selection one up (4 becomes 3), and
                // removing a later row leaves it at 4. Removing row 0 while 0 is selected gives
                // -1, raised to 0 if rooms remain.
                if ( position <= newIndex )
                {
                    newIndex--;
                }
                if ( newIndex < 0 && roomList.getAdapter().getCount() > 0 )
                {
                    newIndex = 0;
                }
                AppSettings.setSelectedRoom( newIndex );
                setSelectedIndex( newIndex );
                // With no rooms left the index stays negative and nothing is checked, so showRoom
                // returns at once.
                if ( newIndex >= 0 )
                {
                    roomList.setItemChecked( newIndex, true );
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem( newIndex );
                }
                showRoom( newIndex );
                invalidateOptionsMenu();
                listContainer.invalidate();
                String message = String.format( getString( R.string.room_manager_room_deleted ), roomName );
                // This snackbar's undo button runs undoRoomClickListener, which puts the single
                // room back.
                showUndoRoomSnackbar( message );
            }
        }, 200L );
    }

    public void deleteRoom( int position )
    {
        // Removes by position from the collection, then refreshes the list and the pager. Every
        // page is rebuilt because getItemPosition reports each one as gone.
        ControlApplication.settings.getRooms().removeAt( position );
        roomList.invalidate();
        ((BaseAdapter) roomList.getAdapter()).notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        pager.invalidate();
    }

    /**
     * Stores a selection and rebuilds the pager's pages without moving the pager or touching the
     * list's checks.
     */
    public void selectRoom( int index )
    {
        AppSettings.setSelectedRoom( index );
        setSelectedIndex( index );
        pagerAdapter.notifyDataSetChanged();
        pager.invalidate();
    }

    public void updateKeepScreenOn()
    {
        // With auto-lock on, the screen may turn off as usual; with it off, the window keeps the
        // screen on.
        if ( AppSettings.isAutoLock() )
        {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }
        else
        {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }
    }

    @SuppressLint("Duration")
    public void showUndoDeleteSnackbar( String message )
    {
        // Recorded first, so a configuration change while the snackbar is up can show it again.
        undoDeleteMessage = message;
        
        if ( coordinatorLayout == null )
        {
            coordinatorLayout = (CoordinatorLayout) findViewById ( R.id.coordinatorLayout );
        }
        
        // Undo stays available for ten seconds from the first deletion, at least one second
        int duration = 10000;
        long now = SystemClock.uptimeMillis();
        // The snackbar's length in milliseconds comes from a shared undo window. While
        // lastSnackbarTime is set, the time since then is subtracted from 10000: set at 100000 and
        // shown again at 104000 gives 6000 ms. Anything below 1000 is raised to 1000.
        if ( lastSnackbarTime != 0L )
        {
            duration = 10000 - (int) ( now - lastSnackbarTime );
        }
        else
        {
            lastSnackbarTime = now;
        }

        if ( duration < 1000 )
        {
            duration = 1000;
        }
        // Material snackbars accept a positive duration as a length in milliseconds.
        deleteSnackbar = Snackbar.make( coordinatorLayout, message, duration );
        
        String textTo = getResources().getText(R.string.room_manager_undo_button_text).toString();
        
        // This snackbar's undo button runs undoRoomListClickListener, which reinserts every room
        // removed together.
        deleteSnackbar.setAction( textTo, undoRoomListClickListener ).setActionTextColor( Color.RED );
        
        View undoSnackBarView = deleteSnackbar.getView();
        
        undoSnackBarView.addOnAttachStateChangeListener(  new View.OnAttachStateChangeListener()
        {
            public boolean pendingRemoval;
            
            @Override
            public void onViewAttachedToWindow( View v )
            {
            }
            
            @Override
            public void onViewDetachedFromWindow( View v )
            {
                // Handles the snackbar view leaving the window while its message is still set,
                // that is, when no code cleared the message first as dismissSnackbars and
                // onConfigurationChanged do. The message is cleared, and one second later the
                // first entry of each undo list is dropped.
                if ( undoDeleteMessage != null )
                {
                    undoDeleteMessage = null;
                    new Handler().postDelayed( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if ( removedRooms.size() > 0 )
                            {
                                removedRooms.remove( 0 );
                            }
                            if ( removedIndexes.size() > 0 )
                            {
                                removedIndexes.remove( 0 );
                            }
                            pendingRemoval = true;
                        }
                    }, 1000L);
                }
            }
        });
        // The shared callback that ends the undo window when the snackbar goes away.
        deleteSnackbar.addCallback( snackbarCallback );
        deleteSnackbar.show();
        // The reference time restarts after every show, so the next call measures from this one.
        lastSnackbarTime = SystemClock.uptimeMillis();
    }
    
    public Snackbar.Callback snackbarCallback = new Snackbar.Callback()
    {
        @Override
        public void onDismissed(Snackbar snackbar, int event )
        {
            // A swipe, an action, a timeout or a manual dismissal ends the undo window by zeroing
            // lastSnackbarTime. A snackbar pushed out by a newer one reports
            // DISMISS_EVENT_CONSECUTIVE, which is not listed, so the window carries over to its
            // replacement.
            switch ( event )
            {
                case DISMISS_EVENT_SWIPE:
                case DISMISS_EVENT_ACTION:
                case DISMISS_EVENT_TIMEOUT:
                case DISMISS_EVENT_MANUAL:
                    lastSnackbarTime = 0L;
                    break;
            }
        }
        
        @Override
        public void onShown(Snackbar snackbar)
        {
        }
    };

    @SuppressLint("Duration")
    public void showUndoRoomSnackbar( String message )
    {
        // Recorded first, so a configuration change while the snackbar is up can show it again.
        undoRoomListMessage = message;
        
        if ( coordinatorLayout == null )
        {
            coordinatorLayout = (CoordinatorLayout) findViewById ( R.id.coordinatorLayout );
        }
        
        // Undo stays available for ten seconds from the first deletion, at least one second
        int duration = 10000;
        long now = SystemClock.uptimeMillis();
        if ( lastSnackbarTime != 0L )
        {
            // Uses the same shared window as showUndoDeleteSnackbar, but this method does not
            // restart lastSnackbarTime after showing, so repeated swipes are timed from the first.
            // One at 100000 gets 10000 ms, one at 107000 gets 3000, and one at 109500 gets the
            // 1000 ms minimum.
            duration = 10000 - (int) ( now - lastSnackbarTime );
        }
        else
        {
            lastSnackbarTime = now;
        }
        
        if ( duration < 1000 )
        {
            duration = 1000;
        }
        
        restoreSnackbar = Snackbar.make( coordinatorLayout, message, duration );
        
        String textTo = getResources().getText(R.string.room_manager_undo_button_text).toString();
        
        // Its undo button runs undoRoomClickListener, which restores the single swiped room.
        restoreSnackbar.setAction( textTo, undoRoomClickListener ).setActionTextColor( Color.RED );
        
        View undoSnackBarView = restoreSnackbar.getView();
        
        undoSnackBarView.addOnAttachStateChangeListener(  new View.OnAttachStateChangeListener()
        {
            public boolean pendingRemoval;
            
            @Override
            public void onViewAttachedToWindow( View v )
            {
            }
            
            @Override
            public void onViewDetachedFromWindow( View v )
            {
                // Same clean-up as the delete snackbar's listener, guarded by undoRoomListMessage
                // instead.
                if ( undoRoomListMessage != null )
                {
                    undoRoomListMessage = null;
                    new Handler().postDelayed( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if ( removedRooms.size() > 0 )
                            {
                                removedRooms.remove( 0 );
                            }
                            if ( removedIndexes.size() > 0 )
                            {
                                removedIndexes.remove( 0 );
                            }
                            pendingRemoval = true;
                        }
                    }, 1000L);
                }
            }
        });
        restoreSnackbar.addCallback( snackbarCallback );
        restoreSnackbar.show();
    }

    /**
     * Restores all rooms removed by the last multiple deletion
     */
    public View.OnClickListener undoRoomListClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Walks the undo lists from the end. removeCheckedRooms stored them highest position
            // first, so this reinserts the lowest first and each room lands at its old position.
            // Removing 1 and 3 from [A, B, C, D, E] stores D at 3 and then B at 1. Starting from
            // [A, C, E], B goes back at 1 and then D at 3, giving [A, B, C, D, E].
            int settingsCount = removedRooms.size();
            for ( int i = settingsCount - 1; i >= 0; --i )
            {
                HostSettings settings = removedRooms.get( i );
                // Put the room back at its former position
                int index = removedIndexes.get( i );
                ControlApplication.settings.getRooms().insert ( settings, index );
            }
            
            // The selection returns to lastSelectedIndex.
            AppSettings.setSelectedRoom( lastSelectedIndex );
            setSelectedIndex ( lastSelectedIndex );
            ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
            
            String restoredMessage = String.format(getString(R.string.room_manager_restored_x_rooms), settingsCount);
            
            // Posted so the check, the pager page and the scroll are applied after the list has
            // processed the inserted rows.
            roomList.post ( new Runnable()
            {
                @Override
                public void run()
                {
                    roomList.setItemChecked ( lastSelectedIndex, true );
                    ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                    
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem  ( lastSelectedIndex );
                    
                    // Update the selected index field
                    setSelectedIndex ( lastSelectedIndex );
                                        
                    // Update the room list/pager
                    showRoom( lastSelectedIndex );
                    
                    // Force a redraw of the list
                    roomList.invalidate();
                    smoothScrollToRoom( lastSelectedIndex );
                }
            } );
            ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
            
            // The pager is also refreshed at once, ahead of the posted runnable, so its page count
            // matches the longer list.
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem( lastSelectedIndex );
            
            // Show the message after modifying the list
            if ( coordinatorLayout == null )
            {
                coordinatorLayout = (CoordinatorLayout) findViewById ( R.id.coordinatorLayout );
            }
            
            // The number in the message is how many rooms were reinserted.
            Snackbar.make( coordinatorLayout, restoredMessage, Snackbar.LENGTH_SHORT ).show();
            invalidateOptionsMenu();
        }
    };
    
    /**
     * Restores the last room removed by a swipe
     */
    public View.OnClickListener undoRoomClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Takes the last entry, and after a swipe deletion the lists hold a single one.
            // Nothing happens when they are empty, for example after their entries were dropped
            // when the undo window ended.
            int last = removedIndexes.size() - 1;
            if ( last >= 0 )
            {
                final int oldIndex = removedIndexes.get( last );
                HostSettings settings = removedRooms.get( last );
                removedRooms.remove( last );
                removedIndexes.remove( last );
                // The room goes back at its old position, and the entry has already been removed
                // from both lists, so a second tap cannot insert it twice.
                ControlApplication.settings.getRooms().insert ( settings, oldIndex );
                selectRoom ( lastSelectedIndex );
                ((BaseAdapter)(roomList.getAdapter ())).notifyDataSetChanged ();
                
                String hostname = settings.roomName;
                String message = getString ( R.string.room_manager_room_restored );

                roomList.post ( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pagerAdapter.notifyDataSetChanged();
                        // When the restored room is the one that was selected, it is checked,
                        // reselected, scrolled to and shown in the pager.
                        if ( oldIndex == lastSelectedIndex )
                        {
                            roomList.setItemChecked ( lastSelectedIndex, true );
                            selectRoom ( lastSelectedIndex );
                            smoothScrollToRoom ( lastSelectedIndex );
                            pager.setCurrentItem ( lastSelectedIndex );
                        }
                        showRoom( lastSelectedIndex );
                    }
                } );
               
                // Show the message after modifying the list
                if ( coordinatorLayout == null )
                {
                    coordinatorLayout = (CoordinatorLayout) findViewById ( R.id.coordinatorLayout );
                }
                // The message is a format string filled with the room's name.
                Snackbar.make( coordinatorLayout, String.format( message, hostname ), Snackbar.LENGTH_SHORT ).show();
                
                // Make sure the appropriate edit items are shown.
                invalidateOptionsMenu();
            }
        }
    };
    
    /** Remove all checked rooms */
    public void removeCheckedRooms()
    {
        // Works from the list's checks. It removes every checked room and keeps the removed rooms
        // for undo. It then rebuilds the list, moves the selection to the same room where that
        // room survives, returns to single-selection mode and offers an undo snackbar.
        int checkedItemCount = roomList.getCheckedItemCount();
        if ( checkedItemCount > 0 )
        {
            SparseBooleanArray checked = roomList.getCheckedItemPositions();
            RoomCollection collection = ControlApplication.settings.getRooms ();
            List <HostSettings> rooms = collection.getList ();
            List <Integer> indexes = new ArrayList<>();
            
            int newIndex = selectedIndex;
            int i = 0;
            // Walks the sparse array entries in ascending key order and counts down only on true
            // entries, so it stops once every checked position has been found. Each position goes
            // to the front of indexes, which leaves them in descending order.
            while ( checkedItemCount > 0 )
            {
                int item = checked.keyAt( i );
                if ( checked.get( item ) )
                {
                    // Highest positions first so removal does not shift the others
                    indexes.add( 0, item );
                    --checkedItemCount;
                    // Each removed position at or before the selection moves it up by one. With
                    // the selection at 4 and positions 1, 4 and 6 checked, it drops twice to 2,
                    // which is where the room that sat at position 3 ends up.
                    if ( item <= selectedIndex )
                    {
                        --newIndex;
                    }
                }
                ++i;
            }
            
            removedRooms.clear();
            removedIndexes.clear();
            
            int selectedCount = indexes.size();
            // Removing the highest positions first keeps the lower positions valid while the loop
            // runs. Each room is looked up by position and then removed as an object.
            for ( int j = 0; j < selectedCount; ++j )
            {
                int item = indexes.get( j );
                HostSettings room = collection.get ( item );
                // Kept so the deletion can be undone
                removedRooms.add( room );
                removedIndexes.add( item );
                collection.remove ( room );
            }
            
            // A new adapter over the collection's list replaces the old one on the list view.
            RoomListAdapter adapter = new RoomListAdapter ( hostActivity, R.layout.list_item_black_text, R.id.list_content, ControlApplication.settings.getRooms ().getList () );
            roomList.setAdapter ( adapter );
            roomList.clearChoices ();
            
            for( int j = 0, count = roomList.getCount(); j < count; ++j )
            {
                roomList.setItemChecked ( j, false );
            }
            
            // rooms was fetched from the collection before the removals, and its size is read
            // after them. If rooms remain, a selection that fell below zero is raised to 0;
            // otherwise it becomes -1.
            if ( rooms.size() > 0 )
            {
                if( newIndex < 0 )
                {
                    newIndex = 0;
                }
                roomList.setItemChecked ( newIndex, true );
            }
            else
            {
                newIndex = -1;
            }
            setSelectedIndex( newIndex );
            AppSettings.setSelectedRoom( newIndex );
            showRoom( newIndex );

            ((BaseAdapter)roomList.getAdapter()).notifyDataSetChanged();

            // Removal ends multiple-selection mode.
            mode = 1;
            applyMode();
            
            // Show a message to the user
            showUndoDeleteSnackbar( String.format( getString( R.string.room_manager_deleted_x_rooms ), selectedCount ) );

            pagerAdapter.notifyDataSetChanged();
            pager.invalidate();
        }
    }
    
    public void requestBackup()
    {
        // Performs the backup directly.
        backupSettings();
    }
    
    /** Backup the entire set of preference data and show the result to the user. */
    public void    backupSettings()
    {
        // The toast reports the boolean returned by ExternalStorageHelper.restoreFromExternal as
        // the backup's success or failure.
        boolean backupSucceeded = ExternalStorageHelper.restoreFromExternal ( this );
        
        //Toast notifying result
        Toast.makeText( this, getString( backupSucceeded ?
                R.string.room_manager_settings_backup_success : R.string.room_manager_settings_backup_failed ), Toast.LENGTH_SHORT ).show();
    }
    
    /** Restore the preference data from the backup and show the result to the user. */
    public void    confirmRestoreSettings()
    {
        // Set the action
        dialogClickListener = new View.OnClickListener()
        {
            /** Used to get which bottom button was clicked. */
            @Override
            public void onClick(View v)
            {
                // Get rid of the dialog
                dialog.dismiss();
                dialog = null;
    
                // Only the confirm button acts; the other buttons just close the dialog.
                if ( v.getId () == R.id.generic_message_top_button )
                {
                    String defaultSettingsString;
                    
                    // The rooms are cleared and reloaded only when restoreAndVerify succeeds. On
                    // failure the current rooms stay and a failure toast is shown.
                    if( ExternalStorageHelper.restoreAndVerify( context ) )
                    {
                        ControlApplication.settings.clearRooms();
                        // The auto-rotate flag in AppSettings is set from the system setting
                        // before the settings load.
                        if ( Settings.System.getInt(App.getAppContext().getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION, getResources().getConfiguration().orientation) != 1 )
                        {
                            AppSettings.setAutoRotateDisabled (true);
                        }
                        else
                        {
                            AppSettings.setAutoRotateDisabled (false);
                        }
                        ControlApplication.settings.load( context );
                        // A new adapter is bound to the reloaded list, and the restored selection
                        // is shown.
                        RoomListAdapter adapter = new RoomListAdapter ( hostActivity, R.layout.list_item_black_text, R.id.list_content, ControlApplication.settings.getRooms ().getList () );
                        roomList.setAdapter ( adapter );
                        selectedIndex = AppSettings.getSelectedRoom();
                        setSelectedIndex ( selectedIndex );
                        pagerAdapter.notifyDataSetChanged();
                        showRoom( selectedIndex );
                        defaultSettingsString = getString( R.string.room_manager_settings_restored );
                    }
                    else
                    {
                        defaultSettingsString = getString( R.string.room_manager_settings_restore_failed );
                    }
                    
                    // Provide feedback to the user.
                    Toast.makeText( context, defaultSettingsString, Toast.LENGTH_SHORT ).show();
                }
            }
        };
        
        /*Create and show the alert dialog*/
        if ( dialog == null )
        {
            Resources   res     = getResources ();
            
            String title = res.getString( R.string.config_roomlist_restore_settings_title );
            String message = res.getString( R.string.config_roomlist_restore_settings_message );
            String cancelString = res.getString( R.string.generic_cancel );
            String okString = res.getString( R.string.generic_confirm );
            dialog = new CustomAlertDialog( hostActivity, title, message, okString, null, cancelString, dialogClickListener );
        }
    }
    
    //----------------------------------------------------------------------------------------------
    // Room Manager Activity - Import
    //----------------------------------------------------------------------------------------------    
    
    /** Import rooms from the default file location and update the screen. */
    public void    confirmImportRoomList ()
    {
        // Set the action
        dialogClickListener    = new View.OnClickListener()
        {
            /** Used to get which bottom button was clicked. */
            @Override
            public void onClick(View v)
            {
                // Get rid of the dialog
                dialog.dismiss();
                dialog = null;
                
                if ( v.getId () == R.id.generic_message_top_button )
                {
                    // Read the room list from external storage
                    String importResult = ExternalStorageHelper.readExternalText ( context );
                    String importString;
                    // An empty read is reported as an empty room list, and nothing is imported.
                    if ( !importResult.isEmpty() )
                    {
                        RoomCollection roomCollection = ControlApplication.settings.getRooms ();
                        
                        // Get the old count so we can calculate how many rooms were added
                        int      oldCount = roomCollection.getList ().size();
                        
                        // importJson adds to the existing rooms. When the list was empty before,
                        // the first imported room is selected and shown.
                        if ( roomCollection.importJson ( importResult ) )
                        {
                            if ( oldCount == 0 )
                            {
                                setSelectedIndex( 0 );
                                AppSettings.setSelectedRoom ( 0 );
                                selectedIndex = 0;
                                showRoom( 0 );
                            }
                            ((ArrayAdapter)roomList.getAdapter ()).notifyDataSetChanged ();
                            pagerAdapter.notifyDataSetChanged();
                            applyMode();
                            
                            int currentCount = roomCollection.getList ().size();
                            
                            // The toast reports how many rooms the import added: 3 before and 5
                            // after shows 2.
                            importString   = String.format( getString( R.string.room_manager_imported_x_rooms ), currentCount - oldCount );
                        }
                        else
                        {
                            importString = getString( R.string.room_manager_imported_failed );
                        }
                    }
                    else
                    {
                        importString = getString( R.string.room_manager_roomlist_empty );
                    }
                    
                    // Provide feedback to the user.
                    Toast.makeText( context, importString, Toast.LENGTH_SHORT ).show();
                }
            }
        };
        
        /*Create and show the alert dialog*/
        if ( dialog == null )
        {
            Resources   res     = getResources ();
            
            String title        = res.getString( R.string.config_roomlist_import_title );
            String message      = res.getString( R.string.config_roomlist_import_message );
            String cancel       = res.getString( R.string.generic_cancel );
            String ok           = res.getString( R.string.generic_confirm );
            
            dialog = new CustomAlertDialog( hostActivity, title, message, ok, null, cancel, dialogClickListener );
        }
    }

    //----------------------------------------------------------------------------------------------
    // Room Manager Activity - Export
    //----------------------------------------------------------------------------------------------
    public void     requestExport()
    {
        // Performs the export directly.
        exportRoomList();
    }

    public void     exportRoomList()
    {
        RoomCollection roomCollection = ControlApplication.settings.getRooms ();

        // With no rooms, nothing is written and no toast appears.
        if ( roomCollection.getList ().size() > 0 )
        {
            String jsonArray =  roomCollection.toExportJson ();
            boolean successful = false;
            String export;
            // An empty JSON string counts as a failed export.
            if ( !jsonArray.isEmpty() )
            {
                successful = ExternalStorageHelper.writeExternalText ( context, jsonArray );
            }
            export   = getString( successful ? R.string.room_manager_roomlist_export_success : R.string.room_manager_roomlist_export_failed );
            Toast.makeText( this, export, Toast.LENGTH_SHORT ).show();
        }
    }

    public void     dumpRoomList()
    {
        RoomCollection roomCollection = ControlApplication.settings.getRooms ();

        if ( roomCollection.getList ().size() > 0 )
        {
            // Like exportRoomList, but it writes toDumpJson to a file with a fixed name.
            String jsonArray =  roomCollection.toDumpJson ();
            boolean successful = false;
            String export;
            if ( !jsonArray.isEmpty() )
            {
                String fileName = "rooms.json";
                successful = ExternalStorageHelper.writeExternalFile ( context, fileName, jsonArray );
            }
            export   = getString( successful ? R.string.room_manager_roomlist_export_success : R.string.room_manager_roomlist_export_failed );
            Toast.makeText( this, export, Toast.LENGTH_SHORT ).show();
        }
    }
    
    //--------------------------
    
    public void updateActionBar()
    {
        // Mode 0 shows the number of checked rooms as the title, such as "2"; mode 1 shows the
        // screen's title string.
        ActionBar bar = getSupportActionBar ();
        if ( bar != null )
        {
            bar.setNavigationMode( 0 );
            bar.setDisplayShowHomeEnabled( true );
            bar.setDisplayHomeAsUpEnabled( true );
            
            // In multiple selection mode the title shows the number of checked rooms
            int checkedItemCount = roomList.getCheckedItemCount ();
            if ( mode == 0 )
            {
                titleText = Integer.toString ( checkedItemCount );
            }
            else
            {
                titleText = getString( R.string.room_manager_title );
            }
            setToolbarTitle ( titleText.toString() );
        }
    }
    
    public void setToolbarTitle( String textToDisplay )
    {
        // Looked up in the current toolbar each time, since setupLayout replaces the toolbar on
        // every rebuild.
        TextView tv = (TextView) toolbar.findViewById( R.id.textView_addroom );
        if( tv != null )
        {
            tv.setText( textToDisplay );
        }
    }

    public void applySystemBarSettings()
    {
        // The user's status bar setting decides whether the system bars are shown or hidden.
        boolean showBars = AppSettings.isStatusBarVisible ();
        ScreenUtils.isFullScreen ( this );
        if ( showBars )
        {
            ScreenUtils.showSystemBars( this );
        }
        else if ( ! showBars )
        {
            ScreenUtils.hideSystemBars( this );
        }
    }
    
    public void stopClockTimer()
    {
        // After cancel and purge the field is nulled; startClockTimer builds a new Timer each time
        // it runs.
        if ( clockTimer != null )
        {
            clockTimer.cancel();
            clockTimer.purge();
            clockTimer = null;
        }
    }

    /**
     * Wires the list for the current mode. Mode 0 hides the pager and gives the list multiple
     * choice, the counting click listener, the pass-through touch listener and no long press. Mode
     * 1 shows the pager and restores single choice, the selecting click listener, the swipe
     * listener and long-press dragging. Any other value changes nothing.
     */
    public void applyMode()
    {
        if ( mode == 0 )
        {
            pager.setVisibility( View.INVISIBLE );
            
            roomList.setOnItemClickListener ( selectionClickListener );
            roomList.setOnTouchListener( touchListener );
            roomList.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
            roomList.setOnItemLongClickListener( emptyLongClickListener );
            roomList.setLongClickable ( false );
        }
        else if ( mode == 1 )
        {
            pager.setVisibility( View.VISIBLE );
            roomList.setLongClickable( true );
            
            roomList.setOnItemClickListener ( itemClickListener );
            roomList.setOnTouchListener( swipeTouchListener );
            roomList.setChoiceMode ( ListView.CHOICE_MODE_SINGLE );
            roomList.setOnItemLongClickListener( itemLongClickListener );
        }
        else
        {
            return;
        }
        
        // The menu is rebuilt so its actions match the mode.
        invalidateOptionsMenu();
    }
    
    /**
     * Unchecks every row, returns to single-selection mode and re-checks the stored selection,
     * which multiple selection did not change.
     */
    public void exitSelectionMode()
    {
        SparseBooleanArray checked = roomList.getCheckedItemPositions();
        checked.size();
        
        if ( checked.size() > 0 )
        {
            roomList.clearChoices ();
            for( int i = 0, len = roomList.getCount(); i < len; ++i )
            {
                roomList.setItemChecked ( i, false );
            }
            ( (BaseAdapter)(roomList.getAdapter ()) ).notifyDataSetChanged ();
        }
        
        mode = 1;
        applyMode();
        
        invalidateOptionsMenu();
        
        // Reflect that change
        showRoom( selectedIndex );
        roomList.setItemChecked ( selectedIndex, true );
    }

    /**
     * Opens the selected room, or asks for a second back press before leaving
     */
    @SuppressLint("WrongConstant")
    public void launchSelectedRoom()
    {
        // The stored selection must index an existing room; otherwise back does nothing here.
        int count = ControlApplication.settings.getRooms().getList().size ();
        int index = AppSettings.getSelectedRoom(); 
        
        // Make sure the selectedIndex is valid
        if ( index < 0 || index >= count )
        {
            return;
        }

        HostSettings settings = ControlApplication.settings.getRooms().getList().get( index );
        
        if ( settings == null )
        {
            return;
        }
        
        // A room can be opened when already connected, when launchDirect is set, or when a
        // connection is in progress and launchOnConnect is set. Otherwise back acts as
        // press-twice-to-exit: presses at 5000 and 6500 ms are 1500 ms apart, under 2000, so the
        // second finishes the activity and the first only shows the toast.
        if ( ! ControlApplication.connected && ! Flags.launchDirect
                && ( ! ControlApplication.connecting || ! Flags.launchOnConnect ) )
        {
            long now = SystemClock.uptimeMillis();
            if ( (  now - lastBackTime ) < 2000L )
            {
                finish();
            }
            // finish() does not stop this method, so the time is stored and the toast shown even
            // on the press that finishes.
            lastBackTime = now;
            toast.setDuration ( 2000 );
            toast.show();
            return;
        }

        // Otherwise the main activity is started with app state 2 and this screen closes.
        AppSettings.setAppState ( 2 );
        
        Intent i = new Intent();
        i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        i.putExtra( Strings.EXTRA_APP_STATE, 2 );
        
        String intentHandlerClass = Strings.PACKAGE_NAME + "." + Strings.MAIN_ACTIVITY;
        i.setClassName( Strings.PACKAGE_NAME, intentHandlerClass );
        startActivity( i );
        finish();
    }
    
    /**
     * finish() does not return early, so with no rooms the mode branch below still runs. In mode
     * 1, launchSelectedRoom then stops at its range check because the list is empty.
     */
    public void handleBack()
    {
        // Without rooms the back action leaves the activity
        if ( ControlApplication.settings.getRooms().getList().size() == 0)
        {
            finish();
        }
        
        // In single-selection mode back opens the selected room; in multiple-selection mode it
        // only leaves selection mode.
        if( mode == 1 )
        {
            launchSelectedRoom(); 
        }
        else if ( mode == 0 )
        {
            exitSelectionMode();
        }
    }

    public final void launchAddRoom()
    {
        // The button stays disabled until onActivityResult handles request 12 and enables it
        // again.
        setFabEnabled ( false );
        Intent i = new Intent();
        i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        i.putExtra ( Strings.EXTRA_LAUNCH_MODE, Strings.LAUNCH_MODE_ADD_ROOM );
        String  intentHandlerClass = Strings.PACKAGE_NAME + "." + Strings.ADD_ROOM_ACTIVITY;
        i.setClassName( Strings.PACKAGE_NAME, intentHandlerClass );
        startActivityForResult ( i, 12 );
    }
    
    public final void launchEditRoom()
    {
        // Opens the add-room screen in edit mode with the selected room's fields; the result
        // arrives as request 2, which enables the button again.
        setFabEnabled ( false );
        // Launch the activity in edit mode
        Intent i = new Intent();
        i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        i.putExtra ( Strings.EXTRA_LAUNCH_MODE, Strings.LAUNCH_MODE_EDIT_ROOM );
        // Relies on a stored selection that is a valid index into the room list. In multiple
        // selection mode the one checked room is the one edited.
        if ( roomList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE )
        {
            // In multiple-selection mode every true entry is written in ascending key order, so
            // the highest checked position becomes the stored selection. The menu offers editing
            // only when exactly one row is checked.
            SparseBooleanArray checked = roomList.getCheckedItemPositions();
            for ( int k = 0; k < checked.size(); ++k )
            {
                if ( checked.valueAt( k ) )
                {
                    AppSettings.setSelectedRoom( checked.keyAt( k ) );
                }
            }
        }
        int index = AppSettings.getSelectedRoom();
        // The stored selection must be a valid index. The room's fields are passed as extras for
        // the edit screen to fill in.
        HostSettings settings = ControlApplication.settings.getRooms().getList().get ( index );
        i.putExtra( Strings.EXTRA_HOST, settings.hostAddress );
        i.putExtra( Strings.EXTRA_USER_NAME, settings.userName );
        i.putExtra( Strings.EXTRA_PASSWORD, settings.getPassword( true ) );
        i.putExtra( Strings.EXTRA_ROOM_NAME, settings.roomName );
        i.putExtra( Strings.EXTRA_PANEL_NAME, settings.applicationName );
        
        i.putExtra( Strings.EXTRA_CONTROLLER_NAME, settings.controllerName );
        i.putExtra( Strings.EXTRA_HOST_ADDRESS, settings.hostAddress );
        i.putExtra( Strings.EXTRA_CONNECTION_TYPE, settings.connectionType );
        i.putExtra( Strings.EXTRA_CONNECTION_PORT, settings.connectionPort );
        i.putExtra( Strings.EXTRA_SECURE_CONNECTION, settings.secureConnection );
        i.putExtra( Strings.EXTRA_CONTROLLER_SERIAL, settings.controllerSerial );
        i.putExtra( Strings.EXTRA_TOUCHPANEL_SERIAL, settings.touchpanelSerial );
        i.putExtra( Strings.EXTRA_TOUCHPANEL_ADDRESS, settings.touchpanelAddress );
        i.putExtra( Strings.EXTRA_TOUCHPANEL_PORT, settings.touchpanelPort );
        
        String  intentHandlerClass = Strings.PACKAGE_NAME + "." + Strings.ADD_ROOM_ACTIVITY;
        
        i.setClassName( Strings.PACKAGE_NAME, intentHandlerClass );

        startActivityForResult ( i, 2 );  
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        if ( menu != null )
        {
            // hasSelection only decides the home indicator below: with rooms and a selection the
            // back arrow stays, otherwise the up button is hidden.
            boolean hasSelection = selectedIndex != -1;
            int size = ControlApplication.settings.getRooms().getList().size();
            menu.findItem( R.id.action_edit_room ).setVisible( hasSelection && size > 0 );
            if ( size > 0 && hasSelection )
            {
                getSupportActionBar().setHomeAsUpIndicator( R.drawable.ic_arrow_back_white );
            }
            else
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled( false );
            }
            ExternalStorageHelper.hasExternalFile( context );
            ExternalStorageHelper.isDataPresent( context );
            int checkedItemCount = roomList.getCheckedItemCount();
            int count = roomList.getCount();
            // This second visibility setting wins: edit is offered only when exactly one row is
            // checked. In single-selection mode that is the selected row.
            boolean editVisible = checkedItemCount == 1 && count > 0;
            menu.findItem( R.id.action_edit_room ).setVisible( editVisible );
            // Multiple selection with at least one check hides the a_More item, shows the remove
            // action and hides the add button.
            boolean multipleSelection = roomList.getCheckedItemCount() > 0 && roomList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
            menu.findItem( R.id.a_More ).setVisible( ! multipleSelection );
            menu.findItem( R.id.action_backup_preferences ).setVisible( false );
            menu.findItem( R.id.action_restore_preferences ).setVisible( false );
            menu.findItem( R.id.action_import_roomlist ).setVisible( false );
            menu.findItem( R.id.action_export_roomlist ).setVisible( false );
            menu.findItem( R.id.action_clear_roomlist ).setVisible( false );
            menu.findItem( R.id.action_dump_roomlist ).setVisible( false );
            menu.findItem( R.id.action_remove ).setVisible( multipleSelection );
            setFabEnabled( ! multipleSelection );
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        int messageId;
        // Request 112 is export and 113 is backup. A granted first permission runs the action, a
        // denial shows that action's failure toast, and any other code is ignored.
        if ( requestCode == 112 )
        {
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
                exportRoomList();
                return;
            }
            messageId = R.string.room_manager_roomlist_export_failed;
        }
        else if ( requestCode == 113 )
        {
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
                backupSettings();
                return;
            }
            messageId = R.string.room_manager_settings_backup_failed;
        }
        else
        {
            return;
        }
        Toast.makeText( this, getString( messageId ), Toast.LENGTH_SHORT ).show();
    }

    /**
     * Selects the room and fills its page in the pager
     */
    public void showRoom( int index )
    {
        // Nothing happens for a negative index, or before setupLayout has created the pager
        // adapter.
        if ( index < 0 )
        {
            return;
        }
        if ( pagerAdapter == null )
        {
            return;
        }
        List<HostSettings> list = ControlApplication.settings.getRooms().getList();
        int size = list.size();
        // An index past the end falls back to room 0: with three rooms, 5 becomes 0.
        if ( index >= size )
        {
            AppSettings.setSelectedRoom( 0 );
            index = 0;
        }
        // The menu is rebuilt only when the selection actually changed. The list check, the mode
        // wiring, the selector and the window flags are refreshed on every call.
        boolean changed = selectedIndex != index;
        setSelectedIndex( index );
        roomList.setItemChecked( selectedIndex, true );
        if ( changed )
        {
            invalidateOptionsMenu();
        }
        applyMode();
        // For an empty list, index 0 becomes -1 here.
        if ( index >= list.size() )
        {
            index = list.size() - 1;
        }
        // The page for this room is found by a tag equal to the boxed index. If no such page view
        // is attached yet, its details are not filled here.
        LinearLayout page = (LinearLayout) pager.findViewWithTag( index );
        if ( page != null )
        {
            fillRoomDetails( index, page );
        }
        roomList.setSelector( selectorDrawable );
        ((BaseAdapter) roomList.getAdapter()).notifyDataSetChanged();
        // Same rule as updateKeepScreenOn, reapplied on every selection.
        if ( AppSettings.isAutoLock() )
        {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }
        else
        {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }
        applySystemBarSettings();
    }

    /**
     * Copies one room's fields into the views of a detail page and decides which information
     * blocks apply. A null page is ignored, and an empty room list hides the page.
     */
    public void fillRoomDetails( int index, LinearLayout layout )
    {
        if ( layout == null )
        {
            return;
        }
        List<HostSettings> list = ControlApplication.settings.getRooms().getList();
        if ( list.size() == 0 )
        {
            layout.setVisibility( View.INVISIBLE );
            return;
        }
        // The width and height from setupLayout are written into the page's existing layout
        // parameters.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = pagerWidth;
        params.height = pagerHeight;
        LinearLayout connectionLayout = (LinearLayout) ((ScrollView) layout.findViewById( R.id.scrollViewRoomDetail ))
                .findViewById( R.id.roomManagerConnectionSettingsLayout );
        // The connection block is hidden while the fields are written and shown again at the end.
        connectionLayout.setVisibility( View.INVISIBLE );
        TextView addressView = (TextView) layout.findViewById( R.id.room_detail_ip_or_hostname );
        TextView userNameView = (TextView) layout.findViewById( R.id.room_detail_user_name );
        TextView passwordView = (TextView) layout.findViewById( R.id.room_detail_password );
        TextView roomNameView = (TextView) layout.findViewById( R.id.room_detail_room_name );
        TextView appVersionNameView = (TextView) layout.findViewById( R.id.room_detail_application_version_name_view );
        TextView projectVersionNameView = (TextView) layout.findViewById( R.id.room_detail_application_project_version_name_view );
        TextView appVersionView = (TextView) layout.findViewById( R.id.room_detail_application_version_value );
        TextView projectVersionView = (TextView) layout.findViewById( R.id.room_detail_application_project_version_value );
        TextView guiDesignerView = (TextView) layout.findViewById( R.id.room_detail_gui_designer );
        TextView guiDesignerProjectView = (TextView) layout.findViewById( R.id.room_detail_gui_designer_project );
        TextView guiDesignerProjectLabel = (TextView) layout.findViewById( R.id.room_detail_gui_designer_project_label );
        TextView controllerNameView = (TextView) layout.findViewById( R.id.room_detail_controller_name );
        TextView controllerModelView = (TextView) layout.findViewById( R.id.room_detail_controller_model );
        TextView controllerPartView = (TextView) layout.findViewById( R.id.room_detail_controller_part_number );
        TextView touchpanelNameView = (TextView) layout.findViewById( R.id.room_detail_touchpanel_name );
        TextView touchpanelModelView = (TextView) layout.findViewById( R.id.room_detail_touchpanel_model );
        TextView touchpanelPartView = (TextView) layout.findViewById( R.id.room_detail_touchpanel_part_number );
        LinearLayout projectLayout = (LinearLayout) layout.findViewById( R.id.roomManagerProjectInformationLayout );
        LinearLayout touchpanelLayout = (LinearLayout) layout.findViewById( R.id.roomManagerTouchpanelInformationLayout );
        LinearLayout projectProjectLayout = (LinearLayout) layout.findViewById( R.id.room_detail_application_project_project_layout );
        LinearLayout guiDesignerLayout = (LinearLayout) layout.findViewById( R.id.room_detail_gui_designer_layout );
        LinearLayout guiDesignerProjectLayout = (LinearLayout) layout.findViewById( R.id.room_detail_gui_designer_project_layout );
        HostSettings settings = list.get( index );
        int deviceType = settings.deviceType;
        ((LinearLayout) layout.findViewById( R.id.room_detail_ip_or_hostname_av_lan_layout_view ))
                .setVisibility( !settings.avLanAddress.isEmpty() ? View.VISIBLE : View.GONE );
        // With wired enabled, the address shown is ipAddress when AddressValidator accepts it and
        // lanHostName otherwise; without wired, it is hostAddress.
        addressView.setText( settings.wiredEnabled
                ? ( AddressValidator.isValid( settings.ipAddress ) ? settings.ipAddress : settings.lanHostName )
                : settings.hostAddress );
        // A non-empty AV-LAN address shows its row and switches the address label to the LAN
        // wording.
        if ( !settings.avLanAddress.isEmpty() )
        {
            ((TextView) layout.findViewById( R.id.room_detail_ip_or_hostname_label ))
                    .setText( R.string.add_room_ip_or_hostname_lan );
            ((TextView) layout.findViewById( R.id.room_detail_ip_or_hostname_av_lan_text_view ))
                    .setText( settings.avLanAddress );
        }
        userNameView.setText( settings.userName );
        passwordView.setText( settings.getPassword( true ) );
        roomNameView.setText( settings.roomName );
        appVersionView.setText( settings.applicationVersion );
        // globalScripter takes precedence over projectType 2 for the two version labels; other
        // rooms keep the labels from the layout.
        if ( settings.globalScripter )
        {
            appVersionNameView.setText( R.string.room_detail_global_scripter );
            projectVersionNameView.setText( R.string.room_detail_global_scripter_project );
        }
        else if ( settings.projectType == 2 )
        {
            appVersionNameView.setText( R.string.room_detail_global_configurator );
            projectVersionNameView.setText( R.string.room_detail_global_configurator_project );
        }
        projectVersionView.setText( settings.projectVersion );
        guiDesignerView.setText( settings.guiDesignerVersion );
        guiDesignerProjectView.setText( settings.guiDesignerProject );
        controllerNameView.setText( settings.controllerName );
        controllerModelView.setText( settings.controllerModel );
        controllerPartView.setText( settings.controllerPartNumber );
        touchpanelNameView.setText( settings.touchpanelName );
        touchpanelModelView.setText( settings.touchpanelModel );
        String partNumber = settings.touchpanelPartNumber;
        // An empty part number shows "N/A".
        touchpanelPartView.setText( partNumber.isEmpty() ? "N/A" : partNumber );
        
        // Which information blocks apply depends on the project and device type
        int projectType = settings.projectType;
        int guiDesignerVisibility;
        int projectVisibility;
        int touchpanelVisibility;
        // Project type 1 shows the GUI designer and touch panel blocks and hides the project
        // block. Under project type 2, device type 4 shows only the project block, 5 shows project
        // and touch panel, and 13 shows GUI designer and project. Any other device type under
        // project type 2, and any other project type, shows all three.
        if ( projectType == 1 )
        {
            guiDesignerVisibility = View.VISIBLE;
            projectVisibility = View.GONE;
            touchpanelVisibility = View.VISIBLE;
        }
        else if ( projectType == 2 )
        {
            if ( deviceType == 4 )
            {
                guiDesignerVisibility = View.GONE;
                projectVisibility = View.VISIBLE;
                touchpanelVisibility = View.GONE;
            }
            else if ( deviceType == 5 )
            {
                guiDesignerVisibility = View.GONE;
                projectVisibility = View.VISIBLE;
                touchpanelVisibility = View.VISIBLE;
            }
            else if ( deviceType == 13 )
            {
                guiDesignerVisibility = View.VISIBLE;
                projectVisibility = View.VISIBLE;
                touchpanelVisibility = View.GONE;
            }
            else
            {
                guiDesignerVisibility = View.VISIBLE;
                projectVisibility = View.VISIBLE;
                touchpanelVisibility = View.VISIBLE;
            }
        }
        else
        {
            guiDesignerVisibility = View.VISIBLE;
            projectVisibility = View.VISIBLE;
            touchpanelVisibility = View.VISIBLE;
        }
        // Each block's visibility is changed only when it differs from the target.
        if ( guiDesignerProjectLayout.getVisibility() != guiDesignerVisibility )
        {
            guiDesignerProjectLayout.setVisibility( guiDesignerVisibility );
        }
        if ( guiDesignerLayout.getVisibility() != guiDesignerVisibility )
        {
            guiDesignerLayout.setVisibility( guiDesignerVisibility );
        }
        if ( projectLayout.getVisibility() != projectVisibility )
        {
            projectLayout.setVisibility( projectVisibility );
        }
        if ( touchpanelLayout.getVisibility() != touchpanelVisibility )
        {
            touchpanelLayout.setVisibility( touchpanelVisibility );
        }
        if ( connectionLayout.getVisibility() != View.VISIBLE )
        {
            connectionLayout.setVisibility( View.VISIBLE );
        }
        // The page is made visible even if an earlier call for an empty list hid it.
        layout.setVisibility( View.VISIBLE );
        layout.invalidate();
    }
}
