package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * The layout of a Display. Its cell-based children give their pixel position and size, relative
 * to the cell area, through getLocation and getPreferredSize; the layout adds the Display's
 * insets. Other children, such as the token list's scroll pane, keep the bounds they were given.
 */
public class ViewLayout implements LayoutManager {

  // The rule needs nothing from the view.
  public ViewLayout (CharView view) {}


  public void addLayoutComponent (String name, Component c) {}


  /**
   * Only these children are placed and measured; the rest keep their own bounds.
   */
  private static boolean isCellBased (Component c) {

    return c instanceof AppxControl || c instanceof ImgPanel || c instanceof AppxScrollbar ||
      c instanceof PrintOnScreenPanel || c instanceof AppxFocus || c instanceof Display;

  } //end isCellBased


  public void layoutContainer (Container p) {

    Insets in = p.getInsets ();
    for (int i = 0; i < p.getComponentCount (); i++) {

      Component c = p.getComponent (i);
      if (!isCellBased (c)) continue;
      // getLocation must report the cell-area position; the bounds set below include the insets on
      // top of it.
      Point l = c.getLocation ();
      Dimension d = c.getPreferredSize ();
      c.setBounds (in.left + l.x, in.top + l.y, d.width, d.height);

    } //end for

  } //end layoutContainer


  /**
   * Minimum equals preferred, so the layout never asks for less room than the cells need.
   */
  public Dimension minimumLayoutSize (Container p) { return preferredLayoutSize (p); }


  /**
   * The extent of the cell-based children plus the insets. p.getPreferredSize() is not used: a
   * container that does not override it asks its layout, which would come back here.
   */
  public Dimension preferredLayoutSize (Container p) {

    Insets in = p.getInsets ();
    // With no cell-based children, only the insets are returned.
    Dimension size = new Dimension (0, 0);
    for (int i = 0; i < p.getComponentCount (); i++) {

      Component c = p.getComponent (i);
      if (!isCellBased (c)) continue;
      Point l = c.getLocation ();
      Dimension d = c.getPreferredSize ();
      // The extent is the farthest right and bottom edge: a child at x 80 and 40 wide needs 120.
      size.width = Math.max (size.width, l.x + d.width);
      size.height = Math.max (size.height, l.y + d.height);

    } //end for

    size.width += in.left + in.right;
    size.height += in.top + in.bottom;
    return size;

  } //end preferredLayoutSize


  public void removeLayoutComponent (Component c) {}


} //end ViewLayout
