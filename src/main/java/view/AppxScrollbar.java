/*
 * A vertical scrollbar placed by character cells, not pixels. It turns its cell rectangle into a
 * pixel location and size using the parent Display's character width and height. The parent must
 * be a Display, so getLocation, getPreferredSize and setCellBounds only work once the scrollbar
 * has been added to one.
 */
package view;

import javax.swing.JScrollBar;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/*
The widget drawn as a scrollbar.
*/
public class AppxScrollbar extends JScrollBar {

	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxScrollbar.java,v 1.13 2000/01/26 19:54:16 devuser Exp $";

	private Rectangle bounds;
	private boolean active;
	private boolean spaceSaverMode;

	public AppxScrollbar() {
		this(0,0,0,0);
	}

	public AppxScrollbar(int x, int y, int sw, int sl) {
		super(JScrollBar.VERTICAL);
		// Starts with value 3, extent 4, minimum 0 and maximum 10 until the caller changes them.
		setValues(3,4,0,10);
		bounds = new Rectangle(x, y, sw, sl);
		active = false;
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

    public Point getLocation(){
		Display parent = (Display) getParent();
		// Right-aligns the bar in its cells. For example, x=10, width=2, charWidth=8 and a bar 16
		// pixels wide give 80 + (16 - 16) + 3 = 83.
		return new Point((bounds.x*parent.charWidth() + (bounds.width*parent.charWidth() -
			 super.getPreferredSize().width)) + 3,
			bounds.y*parent.charHeight() + 2);
	}

    public Dimension getPreferredSize() {
		Display parent = (Display) getParent();
		return new Dimension(super.getPreferredSize().width,
			bounds.height*parent.charHeight());
	}

	public boolean isActive() {
	    return(active);
	}

	public boolean isManagingFocus(){
		return true;
	}

	public boolean isSpaceSaverMode() {
	    return(this.spaceSaverMode);
	}


	public void setActive(boolean active) {
	    this.active=active;
	}

	public void setCellBounds(int x, int y, int sw, int sl){
		Display parent = (Display) getParent();
		bounds = new Rectangle(x,y,sw,sl);
		// The parent's insets are added so the pixel bounds clear the parent's border.
		setBounds(getLocation().x + parent.getInsets().left, getLocation().y + parent.getInsets().top, getPreferredSize().width, getPreferredSize().height);
	}

	public void setSpaceSaverMode(boolean mode) {
		this.spaceSaverMode = mode;
	}


}
