package view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Tracks one selection rectangle drawn over a character grid, plus the gesture (select, move,
 * resize) that is acting on it. Pixel coordinates are used throughout; the getters convert them to
 * rows and columns.
 */
public class JoeSelectState
{
	/* Select states */
	public static final int SS_NONE = 0;
	public static final int SS_SELECTED = 1;
	public static final int SS_MOVE_START = 2;
	public static final int SS_MOVING = 3;
	public static final int SS_RESIZE_START = 4;
	public static final int SS_RESIZING = 5;
	public static final int SS_SELECT_START = 6;
	public static final int SS_SELECTING = 7;

	/* Object/select types */
	public static final int SS_TYPE_FIELD = 1;
	public static final int SS_TYPE_TEXT = 2;
	public static final int SS_TYPE_BUTTON = 3;

	/**
	 * Reset to the press point on every press. While dragging it moves forward only by the
	 * grid-aligned amount actually applied to the rectangle.
	 */
	public Point mouseDown = new Point(-1, -1);

	public Rectangle selectRect = null;
	public Rectangle origRect = null;

	/**
	 * Handle number 1..8 chosen at press time, laid out as in drag_handle(). It is read during
	 * SS_RESIZING.
	 */
	private int drag_handle;

	private int selectState = SS_NONE;
	private int selectType = SS_NONE;

	private MenuButton activeButton = null;

	private CharView view = null;

	public JoeSelectState(CharView v)
	{
		view = v;
	}

	/**
	 * Clicks are checked in this order: inside the rectangle starts a move, on a handle starts a
	 * resize. Anywhere else drops the old box and starts a new one at that point.
	 */
	public void buttonClicked(int x, int y, CharView view)
	{
		/* check to see if user is trying to resize or move a box */
		if (selectRect != null)
		{
			if (selectRect.contains(x, y))
				selectState = SS_MOVE_START;
			else if (drag_handle(x, y) != 0)
			{
				drag_handle = drag_handle(x, y);
				selectState = SS_RESIZE_START;
			}
			else
			{
				/* if it gets here, user is clicking on a different box, throw
				 * away the old one and continue with processing
				 */
				selectRect = null;
				selectState = SS_NONE;
			}
		}
		if (selectRect == null)
		{
			selectState = SS_SELECT_START;
			/* align box with character grid */
			// Snaps the new corner down to the cell grid, e.g. charWidth 8, x 21 gives 16. The new
			// rectangle has zero size until the first drag.
			int myx = x - (x % view.charWidth);
			int myy = y - (y % view.charHeight);
			selectRect = new Rectangle(new Point(myx, myy));
		}

		mouseDown.x = x;
		mouseDown.y = y;
	}


	/**
	 * Repaints only when a rectangle was present. With nothing selected it just resets the state
	 * fields.
	 */
	public void clearState()
	{
		if (selectRect != null)
		{
			selectRect = null;
			selectState = SS_NONE;
			selectType = SS_NONE;
			view.topBoxRedraw();
		}
		else
		{
			selectState = SS_NONE;
			selectType = SS_NONE;
			selectRect = null;
		}
	}

	public boolean contains(Point p)
	{
		return selectRect.contains(p);
	}

	/**
	 * Returns the handle number under (x,y), or 0 if there is none. Requires selectRect to be
	 * non-null. Corner boxes are 5x5 and shifted one pixel up and left, side boxes are 4x4.
	 * Corners are tested first, so they win where boxes overlap.
	 */
	private int drag_handle(int x, int y)
	{
		Rectangle check = new Rectangle();
		int mid_x = selectRect.x + selectRect.width / 2 - 2;
		int mid_y = selectRect.y + selectRect.height / 2 - 2;
		int t_bot = selectRect.y - 4;
		int b_top = selectRect.y + selectRect.height;
		int l_rgt = selectRect.x - 4;
		int r_lft = selectRect.x + selectRect.width;
		t_bot--;
		l_rgt--;
		check.x = l_rgt;
		check.y = t_bot;
		check.height = 5;
		check.width = 5;

/* Drag handles are 8 little rectangles around the main selection rectangle.
 * They are numbered as follows:
 *
 *  1  2  3
 *
 *  8     4
 *
 *  7  6  5
 */

		if (check.contains(x, y))
			return 1;

		check.x = r_lft;
		if (check.contains(x, y))
			return 3;

		check.y = b_top;
		if (check.contains(x, y))
			return 5;

		check.x = l_rgt;
		if (check.contains(x, y))
			return 7;

		// Undoes the one-pixel shift so the side handles line up with the 4x4 boxes drawn by
		// paint().
		t_bot++;
		l_rgt++;

		check.height = 4;
		check.width = 4;

		check.x = mid_x;
		check.y = t_bot;
		if (check.contains(x, y))
			return 2;

		check.x = r_lft;
		check.y = mid_y;
		if (check.contains(x, y))
			return 4;

		check.x = mid_x;
		check.y = b_top;
		if (check.contains(x, y))
			return 6;

		check.x = l_rgt;
		check.y = mid_y;
		if (check.contains(x, y))
			return 8;

		return 0;
	}

	private Point getMouseDown()
	{
		return mouseDown;
	}

	public int getOriginalCol()
	{
		// Example: insets.left 2, charWidth 8, x 21. roll_off is 19 % 8 = 3, so col is (19 + 3) /
		// 8 = 2.
		int roll_off = (origRect.x - view.boxInsets.left) % view.charWidth;
		return (origRect.x - view.boxInsets.left + roll_off) / view.charWidth;
	}

	public int getOriginalRow()
	{
		// Example: insets.top 4, charHeight 16, y 52 gives row (48) / 16 = 3.
		return (origRect.y - view.boxInsets.top) / view.charHeight;
	}

	public int getSelectCol()
	{
		int roll_off = (selectRect.x - view.boxInsets.left) % view.charWidth;
		return (selectRect.x - view.boxInsets.left + roll_off) / view.charWidth;
	}

	public int getSelectHeight()
	{
		return (selectRect.height / view.charHeight);
	}

	public int getSelectRow()
	{
		return (selectRect.y - view.boxInsets.top) / view.charHeight;
	}

	public int getSelectWidth()
	{
		return (selectRect.width / view.charWidth);
	}

	public int getState()
	{
		return selectState;
	}

	public int getType()
	{
		return selectType;
	}

	/**
	 * Same hit-testing order as buttonClicked(): move first, then resize, otherwise start a new
	 * selection.
	 */
	public void mouseDown(int x, int y, CharView view)
	{
		/* check to see if user is trying to resize or move a box */
		if (selectRect != null)
		{
			if (selectRect.contains(x, y))
				selectState = SS_MOVE_START;
			else if (drag_handle(x, y) != 0)
			{
				drag_handle = drag_handle(x, y);
				selectState = SS_RESIZE_START;
			}
			else
			{
				/* if it gets here, user is clicking on a different box, throw
				 * away the old one and continue with processing
				 */
				selectRect = null;
				selectState = SS_NONE;
			}
		}
		if (selectRect == null)
		{
			selectState = SS_SELECT_START;
			/* align box with character grid */
			int myx = x - (x % view.charWidth);
			int myy = y - (y % view.charHeight);
			selectRect = new Rectangle(new Point(myx, myy));
		}

		mouseDown.x = x;
		mouseDown.y = y;
	}

	/**
	 * Java % truncates toward zero, so only whole cells of movement are applied. With charWidth 8,
	 * a 13-pixel drag applies 8. The leftover 5 stays pending because mouseDown advances by 8
	 * only.
	 */
	public void mouseDragged(Point p, Graphics g, CharView view)
	{
		// presume we'll just be using the relative difference between p and mouseDown
		Point md = mouseDown;
		int xDiff = p.x - md.x;
		int yDiff = p.y - md.y;
		
		/* align box with character grid */
		xDiff = xDiff - (xDiff % view.charWidth);
		yDiff = yDiff - (yDiff % view.charHeight);

		if (selectState == SS_SELECT_START || selectState == SS_SELECTING) {
			// The box is drawn in XOR mode, so this first paint erases the old outline and the
			// second paint draws the new one. Changing the rectangle between them keeps the screen
			// in step.
			this.paint(g);
			selectRect.height += yDiff;
			selectRect.width += xDiff;
			// resize to one cell if needed
			if (selectRect.height == 0) selectRect.height = view.charHeight;
			if (selectRect.width == 0)  selectRect.width  = view.charWidth ;
			this.paint(g);

			md.x += xDiff;
			md.y += yDiff;
		} else if (selectState == SS_MOVE_START || selectState == SS_MOVING) {
			// if we have a selection rectangle...
			if (selectRect != null) {
				this.paint(g);
				selectState = SS_MOVING;
				selectRect.x += xDiff;
				selectRect.y += yDiff;
				this.paint(g);

				md.x += xDiff;
				md.y += yDiff;
			}
		} else if (selectState == SS_RESIZE_START || selectState == SS_RESIZING) {
			this.paint(g);
			selectState = SS_RESIZING;
			switch (drag_handle)
			{
				case 2:			/* top drag handle */
					selectRect.y += yDiff;
					selectRect.height -= yDiff;
					break;

				case 3:				/* top-right drag handle */
					selectRect.width += xDiff;
					selectRect.y += yDiff;
					selectRect.height -= yDiff;
					break;

				case 4:				/* right drag handle */
					selectRect.width += xDiff;
					break;

				case 5:				/* bottom-right drag handle */
					selectRect.width += xDiff;
					selectRect.height += yDiff;
					break;

				case 6:				/* bottom drag handle */
					selectRect.height += yDiff;
					break;

				case 7:				/* bottom-left drag handle */
					selectRect.x += xDiff;
					selectRect.width -= xDiff;
					selectRect.height += yDiff;
					break;

				case 8:				/* left drag handle */
					selectRect.x += xDiff;
					selectRect.width -= xDiff;
					break;

				case 1:				/* top-left drag handle */
					selectRect.y += yDiff;
					selectRect.height -= yDiff;
					selectRect.x += xDiff;
					selectRect.width -= xDiff;
					break;
			}
			this.paint(g);

			md.x += xDiff;
			md.y += yDiff;
		}

		view.setStatusText(new StringBuffer("Row=").append(getSelectRow()).append(", Column=")
			.append(getSelectCol()).append(", Height=").append(getSelectHeight())
			.append(", Width=").append(getSelectWidth()).toString());

	}

	/**
	 * Sets the cursor to match what a press here would do: a resize arrow on a handle, move inside
	 * the box, default elsewhere.
	 */
	public void mouseMoved(Point p, Display display){
		if (selectState == SS_NONE) return;
		
		int drag_handle = drag_handle(p.x, p.y);
		
        Cursor cur = display.getCursor();

        int type = Cursor.DEFAULT_CURSOR;
        if (drag_handle != 0) {
				switch (drag_handle) {
					case 2:				/* top drag handle */
						type = Cursor.N_RESIZE_CURSOR;
						break;
					case 3:				/* top-right drag handle */
						type = Cursor.NE_RESIZE_CURSOR;
						break;
					case 4:				/* right drag handle */
						type = Cursor.E_RESIZE_CURSOR;
						break;
					case 5:				/* bottom-right drag handle */
						type = Cursor.SE_RESIZE_CURSOR;
						break;
					case 6:				/* bottom drag handle */
						type = Cursor.S_RESIZE_CURSOR;
						break;
					case 7:				/* bottom-left drag handle */
						type = Cursor.SW_RESIZE_CURSOR;
						break;
					case 8:				/* left drag handle */
						type = Cursor.W_RESIZE_CURSOR;
						break;
					case 1:				/* top-left drag handle */
						type = Cursor.NW_RESIZE_CURSOR;
						break;
				}
		} else if (contains(p)) {
			type = Cursor.MOVE_CURSOR;
		} else {
			type = Cursor.DEFAULT_CURSOR;
		}
		// Sets the cursor only when the type changes, which avoids creating a new Cursor on every
		// motion event.
		if (cur != null && cur.getType() != type)
            display.setCursor(new Cursor(type));
	}

	/**
	 * Returns the state before release so the caller can tell which gesture ended. A new selection
	 * keeps its select state; a move or resize falls back to SS_SELECTED.
	 */
	public int mouseUp(int x, int y)
	{
		int oldState = selectState;

		if (selectState == SS_NONE)
			return SS_NONE;

		switch (selectState)
		{
			case SS_SELECTING:			/* if just making new box, leave it */
			case SS_SELECT_START:
				break;

			case SS_MOVE_START:			/* if moving/resizing, adjust box */
			case SS_MOVING:
			case SS_RESIZE_START:
			case SS_RESIZING:
				selectState = SS_SELECTED;
				break;
		}
		return oldState;
	}

	public void paint(Graphics g)
	{
		// only paint if the rectangle exists
		if (selectRect != null) this.paint(g, selectRect);
	}

	public void paint(Graphics g, Rectangle rect)
	{
		if (rect != null)
		{
			final int draw_size = 4;		/* box draw size */
			int mid_x, mid_y;				/* mid-points */
			int t_bot, b_top, l_rgt, r_lft;	/* positions */

			// XOR drawing is its own inverse. Every paint must be matched by a second paint of the
			// same rectangle in the same state, or leftovers stay on screen.
			g.setXORMode(Color.lightGray);
			if (selectState == SS_SELECT_START || selectState == SS_SELECTING)
				g.setColor(Color.magenta);
			else
				g.setColor(Color.red);

			g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 2);

			// Handles are shown only when the box can be resized, not while it is being drawn or
			// moved.
			if (selectState == SS_SELECTED
					|| selectState == SS_RESIZE_START
					|| selectState == SS_RESIZING)
			{
				mid_x = rect.x + (rect.width / 2) - (draw_size / 2);
				mid_y = rect.y + (rect.height / 2) - (draw_size / 2);
				t_bot = rect.y - draw_size;
				b_top = rect.y + rect.height - 1;
				l_rgt = rect.x - draw_size;
				r_lft = rect.x + rect.width;

				g.fillRect(mid_x, t_bot, draw_size, draw_size);
				g.fillRect(mid_x, b_top, draw_size, draw_size);
				g.fillRect(l_rgt, mid_y, draw_size, draw_size);
				g.fillRect(r_lft, mid_y, draw_size, draw_size);
				t_bot--;
				l_rgt--;
				g.fillRect(l_rgt, t_bot, draw_size + 1, draw_size + 1);
				g.fillRect(l_rgt, b_top, draw_size + 1, draw_size + 1);
				g.fillRect(r_lft, t_bot, draw_size + 1, draw_size + 1);
				g.fillRect(r_lft, b_top, draw_size + 1, draw_size + 1);
			}
			g.setPaintMode();
		}
	}

	/**
	 * The view hears the button's presses and drags once, however often the button is selected.
	 */
	public void setActiveButton(MenuButton mb)
	{
		activeButton = mb;
		activeButton.removeMouseListener(view);
		activeButton.removeMouseMotionListener(view);
		activeButton.addMouseListener(view);
		activeButton.addMouseMotionListener(view);
	}

	public void setSelectRect(Point startCell, Point endCell, Display display, int type)
	{
		// xlate_rc takes row then column, hence y before x. The end point is translated with true,
		// so it can map to a different edge of its cell than the start point.
		Point topLeft = display.xlate_rc(startCell.y, startCell.x, false);
		Point bottomRight = display.xlate_rc(endCell.y, endCell.x, true);

      	selectRect = new Rectangle(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
		// A separate instance from selectRect, so moving the selection leaves the original
		// position intact until updateOrigin().
		origRect   = new Rectangle(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);

		selectState = SS_SELECTED;
		selectType = type;
	}

	public void setSelectRectExact(Point topLeft, Point bottomRight, Display display, int type)
	{
		// uses the given pixel points directly, padding the rectangle around them
		
      	// Pads 2 pixels on each side. Example: (10,10) to (30,20) gives x 8, y 8, width 24, height
      	// 15.
      	selectRect = new Rectangle(topLeft.x-2, topLeft.y-2, bottomRight.x - topLeft.x + 4, bottomRight.y - topLeft.y + 5);
		origRect   = new Rectangle(topLeft.x-2, topLeft.y-2, bottomRight.x - topLeft.x + 4, bottomRight.y - topLeft.y + 5);

		selectState = SS_SELECTED;
		selectType = type;
	}

	/**
	 * Copies the values into the existing origRect, which must already exist from one of the
	 * setSelectRect calls.
	 */
	public void updateOrigin()
	{
		origRect.x = selectRect.x;
		origRect.y = selectRect.y;
		origRect.height = selectRect.height;
		origRect.width = selectRect.width;
	}
}
