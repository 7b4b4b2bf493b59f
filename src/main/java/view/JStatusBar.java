package view;

import javax.swing.JComponent;
import javax.swing.JPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Vector;

/**
 * This class implements a Swing minimal status bar.
 *
 * <p>
 * <pre>
 * The constructor takes the height of the status bar as its argument
 * (-1 derives the height from the panes).
 *
 * Each pane in the statusbar has a border style, an alignment style
 * and a text color that it paints the text in.
 *
 * Border Styles: NORMAL and IN.  The NORMAL style uses JFLabel3D's
 * NOTBORDERED style[s].  The IN style uses JFLabel3D's IN
 * style[s].
 *
 * Alignment Styles: LEFT, CENTERED and RIGHT.
 *
 * Color: The text color.
 *
 * The add() methods only return the component; use addPane() and
 * addComponent() to put panes in the bar.
 * </pre>
 *
 * @version    $Revision: 1.9 $ $Date: 1999/10/05 18:58:47 $
 * @see JPanel
 * @see JFLabel3D
 */

public class JStatusBar extends JPanel
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.9 1999/10/05 18:58:47 devone Exp $";

    public static final int NORMAL = 0x1;
    public static final int IN = 0x2;

    public static final int LEFT = 0x4;
    public static final int CENTERED = 0x8;
    public static final int RIGHT = 0x10;

    /**
     * The low two bits hold the border style and bits 2 to 4 the alignment; the two masks do not
     * overlap.
     */
    static final int BORDER_MASK = 0x3;
    static final int ALIGN_MASK = 0x1c;

    Vector vPanes, vComponents;
    /* If stretchIdx >= 0, stretch the JStatusPane at
       vPanes.elementAt( stretchIdx )
    */
    int stretchIdx = -1;
    int barHeight = -1;
    int paneSepWidth = 2;
    int gap = 3;
    Point location;
    Dimension siz;

    /**
     * Creates a new JStatusBar object with a height derived from its panes.
     */
    public JStatusBar()
    {
        this( -1 );
    }
    
    /**
     * Creates a new JStatusBar object
     */
    public JStatusBar( int iHeight )
    {
        barHeight = iHeight;
        vPanes = new Vector();
        vComponents = new Vector();

        // Positions are set only by doLayout, so the layout is cleared here and setLayout below
        // ignores any later call.
        super.setLayout( null );

        setFont( new Font( "Helvetica", Font.PLAIN, 11 ) );
        setBackground( Color.lightGray );
    }

    /**
     * Add a Swing component to this container
     */
    public JComponent add( JComponent c )
    {
        // These add overloads return the component without adding it; panes go in only through
        // addPane and addComponent.
        return c;
    }


    public synchronized JComponent add( JComponent c, int width )
    {
        return c;
    }


    public synchronized JComponent add( String sBorderLayoutRegion, JComponent c )
    {
        return c;
    }

    public void addComponent( JComponent c )
    {
        addComponent( c, -1 );
    }


    public void addComponent( JComponent c, int width )
    {
        JStatusPane newPane = new JStatusPane( LEFT,
                                               NORMAL,
                                               width, c, false );

        // The component is added as a child and also recorded as a pane, so doLayout and
        // getMinimumSize can place it.
        super.add( c, -1 );

        vPanes.addElement( newPane );
    }


    public void addPane( String text, int style )
    {
        addPane( text, style, Color.black, -1 );
    }


    public void addPane( String text, int style, Color c )
    {
        addPane( text, style, c, -1 );
    }


    public void addPane( String text, int style, Color c, int width )
    {
        JFLabel3D l3d = null;
        JStatusPane newPane = null;
        int labelStyle;
        int align = style & ALIGN_MASK;
        int border = style & BORDER_MASK;

        // Any alignment other than RIGHT or CENTERED, and any border other than IN, falls back to
        // LEFT and NORMAL, so both combine into a valid JFLabel3D style.
        if( align == RIGHT )
            labelStyle = JFLabel3D.RIGHT;
        else
            if( align == CENTERED )
                labelStyle = JFLabel3D.CENTERED;
            else {
                labelStyle = JFLabel3D.LEFT;
                /* anything else is aligned LEFT */
                align = LEFT;
            }

        if( border == IN )
            labelStyle += JFLabel3D.IN;
        else {
            labelStyle += JFLabel3D.NOTBORDERED;
            /* Make sure the border = NORMAL */
            border = NORMAL;
        }

        l3d = new JFLabel3D( text, labelStyle, c );

        newPane = new JStatusPane( align, border, width, l3d, true );

        newPane.component.setFont( getFont() );

        super.add( l3d, -1 );

        vPanes.addElement( newPane );
    }


    public void addSeparator( int width )
    {
        addPane( "", NORMAL, Color.black, width );
    }


    /**
     * Layout contents. This method will position all
     * JStatusPane's: panes before the stretched pane from the left,
     * panes after it from the right, and the stretched pane in between.
     */
    public void doLayout()
    {
        Dimension r, pd;
        JStatusPane child = null;
        int i = 0, j, ncomponents = 0, posX = 0, stretchStart = 0,
            actualWidth, actualHeight = 0;

        r = getSize();
        ncomponents = vPanes.size();
        posX = 0;
        actualHeight = r.height;

        // Panes before the stretched index are placed from the left; the loop leaves i at
        // stretchIdx, or at the pane count when none is stretched.
        for( ; i < ncomponents; i++ ) {

            if( i == stretchIdx )
                break;

            child = (JStatusPane)vPanes.elementAt( i );

            pd = child.component.getMinimumSize();

            if( pd.height == 0 )
                pd.height = actualHeight;
            
            if( child.width == -1 )
                actualWidth = pd.width;
            else
                actualWidth = child.width;

            child.component.setBounds( posX, 2, actualWidth,
                                       actualHeight - 2 );

            posX += actualWidth + paneSepWidth;
        }

        stretchStart = posX;
        posX = r.width;

        // Panes after the stretched index are placed from the right edge inward; without a
        // stretched pane this loop places every pane a second time, right-aligned.
        for( j = ncomponents - 1; j >= 0; j-- ) {

            if( j == stretchIdx )
                break;

            child = (JStatusPane)vPanes.elementAt( j );

            pd = child.component.getMinimumSize();

            if( pd.height == 0 )
                pd.height = actualHeight;

            if( child.width == -1 )
                actualWidth = pd.width;
            else
                actualWidth = child.width;

            child.component.setBounds( posX - actualWidth,
                                       2, actualWidth,
                                       actualHeight - 2 );

            posX -= actualWidth + paneSepWidth;
        }

        if( i == stretchIdx ) {
        
            JStatusPane sp = (JStatusPane)vPanes.elementAt( i );
            
            pd = sp.component.getMinimumSize();

            if( pd.height == 0 )
                pd.height = actualHeight;

             // The stretched pane fills the space between the two runs, from the end of the left
             // run to the start of the right run.
             sp.component.setBounds( stretchStart, 2,
                                  posX - stretchStart,
                                  actualHeight - 2 );
        }
    }


    /**
     * Return the location set by setCellBounds()
     */
    public Point getLocation()
    {
        return( location );
    }


    public Dimension getMinimumSize()
    {
        JStatusPane child = null;
        int i = 0, ncomponents = 0, length = 0,
            actualWidth = 0, posX = 0, width = 0,
                     height = 0, tempht = 0;

        ncomponents = vPanes.size();

        for( ; i < ncomponents; i++ ) {

            child = (JStatusPane)vPanes.elementAt( i );
            
            Dimension pd = child.component.getMinimumSize();
            
            if( child.width == -1 )
                actualWidth = pd.width;
            else
                actualWidth = child.width;

            length = posX + actualWidth;
            tempht = pd.height;

            if( tempht > height )
                height = tempht;

            posX = length + paneSepWidth;
        }

        // The last pane has no separator after it, so one is subtracted; with no panes the width
        // is -paneSepWidth.
        width = posX - paneSepWidth;

        // A height of -1 is taken from the tallest pane plus the gap; any other value is used as
        // given, and 2 is then added in both cases.
        if( barHeight == -1 )
            height = height + gap;
        else
            height = barHeight;

        return new Dimension( width, height + 2 );
    }


    public Dimension getPreferredSize()
    {
        Dimension siz = this.siz;

        if( null == siz )
            siz = new Dimension( 0, 0 );

        Dimension d = getMinimumSize();

        return new Dimension( Math.max( siz.width, d.width ),
                              Math.max( siz.height, d.height ) );
    }


    public synchronized void removePane( int i )
    {
        if( i < 0 || i >= vPanes.size() )
            return;

        JStatusPane old = ( (JStatusPane)vPanes.elementAt( i ) );
        vPanes.removeElementAt( i );

        // Indexes after the removed pane move down by one, stretchIdx with them, before the
        // layout below reads it.
        if( stretchIdx == i )
            stretchIdx = -1;
        else if( stretchIdx > i )
            stretchIdx--;

        remove( old.component );
        invalidate();
        validate();
        repaint();
    }


    public void setCellBounds( int x, int y, int width, int height )
    {
        location = new Point( x, y );
        siz = new Dimension( width, height );
    }

    public void setDefaultSeparation( int sep )
    {
        paneSepWidth = sep;

        invalidate();
        validate();
        repaint();
    }


    public void setImage( int i, Image img )
    {
        JStatusPane sp = (JStatusPane)vPanes.elementAt( i );

        // Only panes made by addPane hold a JFLabel3D; panes from addComponent are skipped here.
        if( sp.bInternal )
            ((JFLabel3D)sp.component).setImage( img );
    }


    /* the bar lays out its panes itself; layout managers are ignored */
    public void setLayout( LayoutManager mgr )
    {
        return;
    }


    public synchronized void setPaneFont( int i, Font f )
    {
        if( i < 0 || i >= vPanes.size() )
            return;

        ( (JStatusPane)vPanes.elementAt( i ) ).component.setFont( f );

        invalidate();
        validate();
        repaint();
    }


    public synchronized void setPaneText( int i, String s )
    {
        if( i < 0 || i >= vPanes.size() )
            return;
        
        JStatusPane sp = (JStatusPane)vPanes.elementAt( i );

        if( sp.bInternal ) {
            ( (JFLabel3D)sp.component ).setText( s );

            invalidate();
            validate();
            repaint();
        }
    }


    public synchronized void setPaneText( int i, String s, Color fg, Color bg )
    {
        setPaneText( i, s, fg, bg, 0 );
    }


    public synchronized void setPaneText( int i, String s, Color fg, Color bg, int slider )
    {
        if( i < 0 || i >= vPanes.size() )
            return;
        
        JStatusPane sp = (JStatusPane)vPanes.elementAt( i );

        if( sp.bInternal ) {
            ( (JFLabel3D)sp.component ).setForeground( fg );
            ( (JFLabel3D)sp.component ).setBaseColor( bg );
            ( (JFLabel3D)sp.component ).setTextColor( fg );
            ( (JFLabel3D)sp.component ).setSliderPct( slider );
        }

        // The colors and slider set above take effect on the repaint done by setPaneText.
        setPaneText( i, s );
    }


    public void setStretchedPane( int i )
    {
        // The value -1 is accepted so that stretching can be turned off.
        if( i > -2 && i < vPanes.size() )
            stretchIdx = i;
    }


    public synchronized void setText( String s )
    {
        setPaneText( 0, s );
    }


    public void showImage( int i, boolean bShow )
    {
        JStatusPane sp = (JStatusPane)vPanes.elementAt( i );

        if( sp.bInternal )
            ( (JFLabel3D)sp.component ).showImage( bShow );
    }
}
/* end JStatusBar */
