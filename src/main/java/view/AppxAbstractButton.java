/*
 * Implements AppxControl on an abstract Swing AbstractButton with methods that do nothing or hand
 * back fixed values, so a subclass overrides only what it needs. Both constructors ignore their
 * arguments, and the setters store nothing, so the getters never reflect earlier calls.
 */
package view;

import javax.swing.AbstractButton;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Button base whose AppxControl methods do nothing.
 */

public abstract class AppxAbstractButton extends AbstractButton implements AppxControl {
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxAbstractButton.java,v 1.1 2000/04/24 16:31:06 devuser Exp $";
	
	public AppxAbstractButton(Display parent, int x1, int y1, int x2, int y2) {}
	
	public AppxAbstractButton(Display parent) {}
	
	public void addScanButton(boolean flag) {}
	
	/**
	 * Answers true for any column and row, so a cell hit test against this base always matches.
	 */
	public boolean containsCell(int x, int y) { return true; }
	
	private void drawNumericShortcut(Graphics g) {}
	
	/**
	 * Each call returns a new zero-sized Rectangle.
	 */
	public Rectangle getCellBounds() { return new Rectangle(); }
	
	public Rectangle getOffset() { return new Rectangle(); }
	
	public boolean isTouched() { return false; }
	
	public int getWidgetType() { return 0; }
	
	public void setCellBounds(int col, int row, int width, int height) {}
	
	public void setContentAreaFilled(boolean theFilled) {}
	
	public void setOffset(int xOff, int yOff, int charWidth, int charHeight) {}
	
	public void setOffset(Rectangle newOffset) {}
	
	public void setTouched(boolean touched) {}
	
	public void setWidgetType(int widgetType) {}
	
	public void updateOptions(MenuButton newButton) {}
	
}
