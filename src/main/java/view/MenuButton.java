/*
 * Places a Swing button on a character grid: cell bounds are turned into pixel location and
 * preferred size through the parent display's character width and height, plus a pixel offset.
 * Most setters pass a value to Swing only when it differs from the current one. Mouse events drive
 * a small tracker that can fire doClick on a click. updateOptions copies one button's settings
 * onto another through these guarded setters.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class MenuButton extends JButton implements AppxControl
{
	public final static String	what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/MenuButton.java,v 1.18 2000/05/03 21:44:40 devuser Exp $";
	public static final int WIDGET_TYPE_BUTTON = 1;
	public static final int WIDGET_TYPE_LABEL = 2;
	public static final int WIDGET_TYPE_PICTURE = 3;
	
	private Display		parent;
	private Rectangle	bounds;
	/**
	 * Pixel adjustment added on top of the grid-derived position and size; its four fields are
	 * edited in place by setOffset.
	 */
	private Rectangle	offset;
    boolean             contentAreaFilled = true;
	int					widgetType = WIDGET_TYPE_BUTTON;
	/**
	 * 0 after press, release, exit or any click; 1 after the pointer enters; 2 only for the moment
	 * after doClick within the click branch.
	 */
	int					mouseTracker;

	public MenuButton(Display p)
	{
		this(p, 0, 0, 0, 0);
	}


	public MenuButton(Display p, int x, int y, int width, int height)
	{
		parent = p;

		setDoubleBuffered(true);
		setOpaque(true);
		
		bounds = new Rectangle(x, y, width, height);
		offset = new Rectangle(0, 0, 0, 0);

		if (parent.getView().isWebLook()){
			setBorder(BorderFactory.createEmptyBorder());
			setBackground(parent.getView().buttonBgColor);
			setForeground(parent.getView().buttonFgColor);
		}
	}


	public void addScanButton(boolean flag)
	{
	}


	/**
	 * The point is built as (col, row), so the test is in cell units; Rectangle.contains leaves
	 * out the right and bottom edges.
	 */
	public boolean containsCell(int col, int row)
	{
		if (bounds.contains(new Point(col, row)))
			return true;

		return false;
	}


	private void drawNumericShortcut(Graphics g)
	{
	    Font	font = parent.getView().footnoteFont;
		FontMetrics metrics = getFontMetrics(font);
		g.setFont(font);
		g.setColor(java.awt.Color.black);
		// The action command is drawn right-aligned, 3 pixels in from the right edge of the
		// preferred size and near its bottom.
		g.drawString(getActionCommand(), getPreferredSize().width - metrics.stringWidth(getActionCommand()) - 3, getPreferredSize().height - metrics.getAscent() + 5);
	}


	public Rectangle getCellBounds()
	{
		return bounds;
	}


	public Point getLocation()
	{
		// With bounds.x 2, charWidth 8 and offset.x 1, x is 17; y gets a further fixed 4 pixels
		// below its row.
		return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + 4 + offset.y);
	}


	public Rectangle getOffset()
	{
		return offset;
	}


	public Dimension getPreferredSize()
	{
		// A 1x1 cell button keeps Swing's own size; otherwise a 10-cell width at charWidth 8 with
		// offset.width 0 gives 80, or 79 in the web look.
		if (bounds.width == 1 && bounds.height == 1){
			return super.getPreferredSize();
		} else if (parent.getView().isWebLook()){
			return new Dimension(bounds.width * parent.charWidth() + offset.width - 1, bounds.height * parent.charHeight() + offset.height - 1);
		} else {
			return new Dimension(bounds.width * parent.charWidth() + offset.width, bounds.height * parent.charHeight() + offset.height);
		}
	}


	public int getWidgetType()
	{
		return widgetType;
	}


	public boolean isFocusTransversable()
	{
		return true;
	}


	public boolean isManagingFocus()
	{
		return false;
	}


	public boolean isTouched()
	{
		return false;
	}


    public void paintComponent(Graphics g)
    {
		super.paintComponent(g);

		if (parent.getView().optNumEnabled)
			drawNumericShortcut(g);
	}


    public void processMouseEvent(MouseEvent e)
    {

		switch(e.getID()) {
			case MouseEvent.MOUSE_CLICKED:
				JMenuBar menuBar = parent.getView().getJMenuBar();
				// With a menu open, the click is consumed and handed to the menu bar, and the
				// method returns before the button sees it.
				if (menuBar != null && menuBar.isSelected()){
					e.consume();
					menuBar.setSelected(parent.getView());
					return;
				}
				// doClick runs only when the click arrives while the tracker still holds the value
				// set by MOUSE_ENTERED.
				if (mouseTracker == 1)
				{
					doClick();
					mouseTracker = 2;
				}

				mouseTracker = 0;
				break;

			case MouseEvent.MOUSE_PRESSED:
				mouseTracker = 0;
				break;

			case MouseEvent.MOUSE_RELEASED:
				mouseTracker = 0;
				break;

			case MouseEvent.MOUSE_ENTERED:
				mouseTracker = 1;
				break;

			case MouseEvent.MOUSE_EXITED:
				mouseTracker = 0;
				break;
		}

		if (mouseTracker != 2)
			super.processMouseEvent(e);
		else
			mouseTracker = 0;
    }


    public void setActionCommand(String str)
    {
		// Guarded setters like this one skip the Swing call when nothing changes, so an unchanged
		// value fires no property change.
		if (getActionCommand() == null || !getActionCommand().equals(str))
			super.setActionCommand(str);
    }


	public void setBorderPainted(boolean b)
	{
		if (isBorderPainted() != b)
			super.setBorderPainted(b);
	}


	public void setCellBounds(int x, int y, int width, int height)
	{
		// A new rectangle replaces the old one, so a reference obtained earlier from getCellBounds
		// keeps the old cells.
		bounds = new Rectangle(x, y, width, height);
	}
	
	/**
	 * Content filling is mapped onto opacity, matching updateOptions, which passes the source's
	 * isOpaque.
	 */
	public void setContentAreaFilled(boolean b){
		if (isOpaque() != b)
			super.setOpaque(b);
	}


	public void setEnabled(boolean b)
	{
		if (isEnabled() != b)
			super.setEnabled(b);
	}


	public void setFocusPainted(boolean b)
	{
		if (isFocusPainted() != b)
			super.setFocusPainted(b);
	}


    public void setIcon(ImageIcon i)
    {
		ImageIcon	current = (ImageIcon)getIcon();

		// Icons are compared by description: the new one is set when either icon or the current
		// description is null, or the descriptions differ.
		if (current == null || i == null || current.getDescription() == null ||
			!current.getDescription().equals(i.getDescription()))
			super.setIcon(i);
	}


    public void setMargin(Insets m)
    {
		// The margin is set when none exists yet or when it differs from the current one.
		if (getMargin() != null && !getMargin().equals(m))
			super.setMargin(m);
		else if (getMargin() == null)
			super.setMargin(m);
	}


	public void setOffset(int x, int y, int width, int height)
	{
		offset.x = x;
		offset.y = y;
		offset.width = width;
		offset.height = height;
	}


	public void setOffset(Rectangle r)
	{
		// Fields are copied, so this button never holds the caller's rectangle.
		setOffset(r.x, r.y, r.width, r.height);
	}


	public void setTouched(boolean b)
	{
	}


	public void setWidgetType(int i)
	{
		widgetType = i;
	}


	public void updateOptions(MenuButton mb)
	{
		// Cell bounds and widget type are not copied, so the button keeps its own place on the
		// grid.
		setActionCommand(mb.getActionCommand());
		setToolTipText(mb.getToolTipText());
		setBackground(mb.getBackground());
		setForeground(mb.getForeground());
		setFont(mb.getFont());
		setRolloverEnabled(mb.isRolloverEnabled());
		setRolloverIcon(mb.getRolloverIcon());
		setDisabledIcon(mb.getDisabledIcon());
		setRolloverSelectedIcon(mb.getRolloverSelectedIcon());
		setPressedIcon(mb.getPressedIcon());
		setSelectedIcon(mb.getSelectedIcon());
		setIcon(mb.getIcon());
		setText(mb.getText());
		setSelected(mb.isSelected());
		setBorder(mb.getBorder());
		setBorderPainted(mb.isBorderPainted());
		setFocusPainted(mb.isFocusPainted());
		setEnabled(mb.isEnabled());
		setContentAreaFilled(mb.isOpaque());
		setHorizontalAlignment(mb.getHorizontalAlignment());
		setVerticalAlignment(mb.getVerticalAlignment());
		setHorizontalTextPosition(mb.getHorizontalTextPosition());
		setVerticalTextPosition(mb.getVerticalTextPosition());
		setMnemonic(mb.getMnemonic());
		setMargin(mb.getMargin());
		setOffset(mb.getOffset());
	}
}
