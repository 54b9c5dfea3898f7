package com.dorvino.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose cells can be dragged to a new place. startEditMode picks up a cell (usually from a
 * long press); while in edit mode, touching any cell picks that one up. The picked-up cell follows
 * the finger as a floating copy, and whenever the finger is over another cell the item is moved to
 * that place in the adapter ({@link BaseDynamicGridAdapter#reorderItems}). Lifting the finger drops
 * it; edit mode lasts until stopEditMode.
 */
public class DynamicGridView extends GridView {

    private static final long INVALID_ID = -1;

    private boolean mEditMode = false;

    /**
     * Adapter id of the item being dragged; its own cell is hidden while the copy floats.
     */
    private long mMobileItemId = INVALID_ID;
    private BitmapDrawable mHoverCell;
    private final Rect mHoverStartBounds = new Rect();
    private final Rect mHoverBounds = new Rect();

    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private float mLastX, mLastY;
    private float mDragStartX, mDragStartY;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseDynamicGridAdapter)
            setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
    }

    /**
     * Enters edit mode and picks up the cell at position, if it is on screen.
     */
    public void startEditMode(int position) {
        mEditMode = true;
        if (position != INVALID_POSITION)
            startDragAtPosition(position);
    }

    public void stopEditMode() {
        mEditMode = false;
        endDrag();
    }

    private void startDragAtPosition(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null)
            return;
        mMobileItemId = getAdapter().getItemId(position);

        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        mHoverCell = new BitmapDrawable(getResources(), bitmap);
        mHoverStartBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        mHoverBounds.set(mHoverStartBounds);
        mHoverCell.setBounds(mHoverBounds);
        cell.setVisibility(View.INVISIBLE);

        mDragStartX = mLastX;
        mDragStartY = mLastY;
        // A scrolling parent must not take the drag away.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    private void endDrag() {
        if (mMobileItemId == INVALID_ID)
            return;
        mMobileItemId = INVALID_ID;
        mHoverCell = null;
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * In edit mode a touch on a cell belongs to the grid, even where the cell has buttons, so it is
     * taken here and handled (picked up) in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mEditMode && isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && pointToPosition((int) event.getX(), (int) event.getY()) != INVALID_POSITION)
            return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                if (mEditMode && isEnabled()) {
                    int position = pointToPosition((int) mLastX, (int) mLastY);
                    if (position != INVALID_POSITION) {
                        startDragAtPosition(position);
                        // The grid does not see this touch, so it neither clicks nor long-presses
                        // the cell while it is carried.
                        if (mMobileItemId != INVALID_ID)
                            return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0)
                    break;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                if (mMobileItemId != INVALID_ID) {
                    mHoverBounds.set(mHoverStartBounds);
                    mHoverBounds.offset((int) (mLastX - mDragStartX), (int) (mLastY - mDragStartY));
                    mHoverCell.setBounds(mHoverBounds);
                    switchCellUnderFinger();
                    scrollNearEdge();
                    invalidate();
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                if (mMobileItemId != INVALID_ID && event.getPointerId(event.getActionIndex()) == mActivePointerId) {
                    endDrag();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMobileItemId != INVALID_ID) {
                    endDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the dragged item to the cell under the finger. The hidden cell itself is not found by
     * pointToPosition, so hovering over the item's own place changes nothing.
     */
    private void switchCellUnderFinger() {
        int target = pointToPosition((int) mLastX, (int) mLastY);
        int mobilePosition = positionOfMobileItem();
        if (target == INVALID_POSITION || mobilePosition == INVALID_POSITION || target == mobilePosition)
            return;
        ((BaseDynamicGridAdapter) getAdapter()).reorderItems(mobilePosition, target);
    }

    private int positionOfMobileItem() {
        ListAdapter adapter = getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == mMobileItemId)
                return i;
        }
        return INVALID_POSITION;
    }

    /**
     * Scrolls the grid while the finger is in the top or bottom eighth of it, so cells off screen
     * can be reached.
     */
    private void scrollNearEdge() {
        int edge = getHeight() / 8;
        if (mLastY < edge)
            smoothScrollBy(-edge / 4, 0);
        else if (mLastY > getHeight() - edge)
            smoothScrollBy(edge / 4, 0);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Views are recycled and moved as items are reordered, so after every layout the cell now
        // showing the dragged item is the one hidden.
        if (getAdapter() == null)
            return;
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            boolean mobile = mMobileItemId != INVALID_ID && getAdapter().getItemId(first + i) == mMobileItemId;
            getChildAt(i).setVisibility(mobile ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null)
            mHoverCell.draw(canvas);
    }
}
