/*
 * A common contract for controls laid out on a Display's character-cell grid: cell bounds and hit
 * testing in cells, pixel location and size, text access, visibility, focus, and a touched flag
 * that records user changes.
 */
package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public interface AppxControl {

    public void addScanButton(boolean flag);

    public boolean containsCell(int x, int y);

    public Rectangle getCellBounds();

    public Point getLocation();

    public Dimension getPreferredSize();

    public String getText();

    public boolean isTouched();

    public boolean isVisible();

    public void requestFocus();

    public void setCellBounds(int x, int y, int width, int height);

    public void setText(String t);

    public void setTouched(boolean t);
}
