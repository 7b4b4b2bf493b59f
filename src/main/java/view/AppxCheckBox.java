/*
 * Keeps a three-valued appxState (null, true or false) behind a Swing check box. A custom toggle
 * model reports selected only for STATE_TRUE, and each item event from the model moves the state
 * on a step, skipping null when nullOk is false. Typed yes and no characters set the state
 * directly and move focus on, while space goes through doClick. Key events are first handed to
 * AppxControlUtils and action events are queued on the view. paintComponent draws the
 * look-and-feel check icon plus a null marker and focus or scroller frames.
 */
package view;

import javax.swing.ButtonModel;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Tri-state check box: null, true or false.
 */
public class AppxCheckBox extends JCheckBox implements AppxControl, ActionListener, KeyListener, ItemListener, FocusListener
{
    /**
     * Character-cell rectangle (column, row, columns, rows); null until setCellBounds runs, yet
     * containsCell, focusGained, getLocation and paintComponent all dereference it.
     */
    Rectangle bounds;
    private boolean touched = false;
    Display parent;

    /**
     * Starts at 0, which is STATE_NULL.
     */
    protected int appxState;
    private boolean focus = false;
    private boolean nullOk = true;

    public static final int STATE_NULL = 0;
    public static final int STATE_TRUE = 1;
    public static final int STATE_FALSE = 2;

    public AppxCheckBox(Display parent, int col1, int row1, int cols, int rows, boolean dummy)
    {
        // cols goes in as the count argument, which the other constructor never reads.
        this(parent, cols, dummy);
        setCellBounds(col1, row1, cols, rows);
    }

    public AppxCheckBox(Display parent, int count, boolean dummy)
    {
        /* selection follows appxState instead of the toggle state */
        ButtonModel bModel = new JToggleButton.ToggleButtonModel() {
                public boolean isSelected()
                {
                    if (appxState == STATE_TRUE)
                    {
                        return true;
                    }
                    return false;
                }
            };
        
        // Item events from this model drive itemStateChanged, which advances appxState.
        bModel.addItemListener(this);
        setModel(bModel);
        
        this.parent = parent;
        this.addKeyListener(this);
        this.addFocusListener(this);
	if (this.parent.getView().isWebLook()) {
	    setBackground(Color.white);
	}
    }

    public void actionPerformed(ActionEvent ae)
    {
        parent.getView().bufferAppxEvent(ae);
    }

    public void addScanButton(boolean flag)
    {
    }
    public boolean containsCell(int col, int row)
    {
        // Column and row are tested in cell units, so a box at column 5 with one column matches
        // only column 5.
        if (bounds.contains(new Point(col, row)))
        {
            return true;
        }
        return false;
    }

    //draw the marker for the null state
    protected void drawNull(Graphics g, int x, int y, int width)
    {
        int x0;
        int y0;

        // Centres the 7-pixel marker in a width-sized square; with width 13 the offset is 3, so
        // the marker spans pixels 3 to 9.
        x0 = x + (width - 7)/2;
        y0 = y + (width - 7)/2;
        
        g.drawLine(x0 + 2, y0, x0 + 4, y0);
        g.drawLine(x0 + 1, y0 + 1, x0 + 1, y0 + 1);
        g.drawLine(x0 + 5, y0 + 1, x0 + 5, y0 + 2);
        g.drawLine(x0 + 3, y0 + 4, x0 + 5, y0 + 2);
        g.drawLine(x0 + 3, y0 + 6, x0 + 3, y0 + 6);
    }
    public void focusGained(FocusEvent e)
    {
        focus = true;
        // Moves the view's cursor to the box's top-left cell.
        parent.getView().putCursor(bounds.x, bounds.y);
    }
    public void focusLost(FocusEvent e)
    {
        focus = false;
    }
    public int getAppxState()
    {
        return this.appxState;
    }
    public Rectangle getCellBounds()
    {
        return this.bounds;
    }
    public Point getLocation()
    {
        // Example: cell (10,2), 8x16 cells, descent 4 gives pixel (78,39).
        return (new Point(bounds.x * parent.charWidth()-2,
                          bounds.y * parent.charHeight() + 3 + parent.getView().charDescent));
    }
    public Dimension getPreferredSize()
    {
        return super.getPreferredSize();
    }
    boolean isFocus()
    {
        return focus;
    }
    public boolean isManagingFocus()
    {
        return false;
    }
    public boolean isNullOk()
    {
        return this.nullOk;
    }
    public boolean isTouched()
    {
        return this.touched;
    }
    
    public void itemStateChanged(ItemEvent ie)
    {
        // Trace: NULL(0) becomes TRUE(1), then FALSE(2), then 3 wraps back to NULL; with nullOk
        // false that NULL turns into TRUE, so the cycle is just TRUE and FALSE.
        touched = true;
        appxState++;

        if (appxState > STATE_FALSE)
        {
            appxState = STATE_NULL;
        }
        if (appxState == STATE_NULL &&
            !nullOk)
        {
            appxState = STATE_TRUE;
        }
    }

    public void keyPressed(KeyEvent e)
    {
        AppxControlUtils.keyPressed(e, parent);
    }
    public void keyReleased(KeyEvent e)
    {
        AppxControlUtils.keyReleased(e, parent);
    }
    public void keyTyped(KeyEvent e)
    {
        // Acts only when AppxControlUtils.keyTyped returns true, and then consumes the event
        // whichever key it was.
        if (AppxControlUtils.keyTyped(e, parent))
        {
            if (parent.getView().isLogYes(e.getKeyChar()))
            {
                // Setting the state directly skips itemStateChanged, so touched is set here and
                // fireStateChanged tells change listeners.
                setAppxState(STATE_TRUE);
                touched = true;
                fireStateChanged();
                FocusManager.getCurrentManager().focusNextComponent(this);
            }
            else if (parent.getView().isLogNo(e.getKeyChar()))
            {
                setAppxState(STATE_FALSE);
                touched = true;
                fireStateChanged();
                FocusManager.getCurrentManager().focusNextComponent(this);
            }
            //space is checkbox selector ALSO!
            else if (e.getKeyChar() == ' ')
            {
                // Space clicks instead of setting a state, so it follows the same cycle as a mouse
                // click.
                doClick();
            }
            //eat the keyEvent whether it was one of our printables
            //or not.
            e.consume();
        }
    }
    protected void paintComponent(Graphics g)
    {
        Icon checkIcon = UIManager.getIcon("CheckBox.icon");
        checkIcon.paintIcon(this, g, 0, 0);
        if (appxState == STATE_NULL)
        {
            // The null marker uses a 13-pixel square at the origin, the same corner the icon is
            // painted from.
            drawNull(g, 0, 0, 13);
        }
        // The XOR focus frame is drawn only outside the scroller area; inside it the frames below
        // are used instead.
        if (hasFocus() && !parent.scrollerContains(bounds.x, bounds.y))
        {
            g.setXORMode(Color.white);        
            g.setColor(new Color(0, 0, 128));
            g.drawRect(2, 2, 
                       checkIcon.getIconWidth() - 5,
                       checkIcon.getIconHeight() - 5);
            g.setPaintMode();
        }
        if (parent.scrollerContains(bounds.x, bounds.y))
        {
            g.setColor(Color.white);
            g.drawRect(0, 
                       0, 
                       checkIcon.getIconWidth() - 1,
                       checkIcon.getIconHeight() - 1);
            // Inner frame is light grey when enabled, but focus or a disabled box makes it dark
            // grey, since that colour is set last.
            if (isEnabled())
            {
                g.setColor(Color.lightGray);
            }                                   
            if (hasFocus() || !isEnabled())
            {
                g.setColor(Color.darkGray);
            }
            g.drawRect(1, 1, checkIcon.getIconWidth() - 3,
                       checkIcon.getIconHeight() - 3);
        }
    }
    /**
     * Only stores the value: no touched flag, event or repaint, which is why keyTyped does those
     * itself.
     */
    public void setAppxState(int state)
    {
        appxState = state;
    }
    public void setCellBounds(int col1, int row1, int cols, int rows)
    {
        bounds = new Rectangle(col1, row1, cols, rows);
    }
    void setFocus(boolean focus)
    {
        this.focus = focus;
    }
    /**
     * nullOk is read only by itemStateChanged, so setAppxState can still store STATE_NULL when it
     * is false.
     */
    public void setNullOk(boolean nullOk)
    {
        this.nullOk = nullOk;
    }
    public void setTouched(boolean touched)
    {
        this.touched = touched;
    }    
}

/* End of AppxCheckBox.java */
