/*
 * Gives each RecyclerView child a gap after it, below for VERTICAL or to the right for HORIZONTAL,
 * sized by the theme's listDivider drawable, and paints that drawable into the gap. The
 * constructor loads the drawable once and checks the orientation; getItemOffsets reserves the
 * space and onDraw hands off to drawVertical or drawHorizontal, all reading the same orientation
 * field.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	/**
	 * A one-attribute array, so the drawable sits at index 0 of the styled attributes.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

	private Drawable divider;
	private int orientation;

	public DividerItemDecoration(Context context, int orientation) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		// The TypedArray is recycled only after the drawable has been taken out of it.
		a.recycle();
		setOrientation(orientation);
	}

	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
	                           RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (orientation == VERTICAL) {
			// Only the bottom edge is inset, by the drawable's intrinsic height, which needs
			// divider to be non-null, so the theme must define listDivider.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}

	public void drawVertical(Canvas c, RecyclerView parent) {
		// The divider spans the parent's width minus its horizontal padding, whatever the child's
		// own width.
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts just past the child's bottom margin and follows its translation,
			// so it moves with an animating item; for example bottom 200, margin 8 and
			// translationY 3.4 give top 211, and a 2px divider gives bottom 213.
			final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// This is the horizontal mirror of the vertical case: the divider starts past the
			// right margin and follows translationX.
			final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
