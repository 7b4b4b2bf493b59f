package view;

import javax.swing.JComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * This class implements #JFLabel3D#, which gives you a Label that can
 * be bordered, or recessed (which is a good look for
 * text boxes, combo boxes, status bars and that sort of thing)
 *
 *  JFLabel3D( String label3D, Integer style, Color color ) allows
 *  the text to be color coded
 *
 *  Style values are the base #label# type (NOTBORDERED, BORDERED,
 *  etc) logical-plus-ed with the alignment type (LEFT, CENTERED,
 *  RIGHT).
 *
 *  @version $Revision: 1.10 $
 *  @see JComponent
 */

public class JFLabel3D extends JComponent
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/JFLabel3D.java,v 1.10 1999/10/05 18:58:46 devone Exp $";

    static final public int IN = 0;
    static final public int OUT = 1;
    /**
     * Paint a bordered label
     */
    static final public int BORDERED = 2;
    /**
     * Paint the label without a border
     */
    static final public int NOTBORDERED = 3;
    static final public int GRID_LABEL = 4;
    /**
     * Label Alignment: Left
     */
    static final public int LEFT = 0;
    static final public int CENTERED = 10;
    /**
     * Label Alignment: Right
     */
    static final public int RIGHT = 20;
    /**
     * Border with no indent
     */
    static final public int ZERO = 0;
    /**
     * Border with one pixel indent
     */
    static final public int ONE = 1;
    /**
     * Border with two pixel indent
     */
    static final public int TWO = 2;

    protected String sLabel3D;
    private int align;
    private int type;
    private Color topLeftColor, bottomRightColor, baseColor, textColor;
    private Color borderedColor;
    private Image image;
    private boolean paintImage;
    private FontMetrics fm;
    private int xTemp, yTemp;
    private int indent = ZERO;
    private int sliderPct;
    private int verticalAdj;

    /**
     * Construct a JFLabel3D with no text on it and style #NOTBORDERED#
     */
    public JFLabel3D() {
        this( "", NOTBORDERED, Color.black, ZERO );
    }

    /**
     * Construct a JFLabel3D with a given label and style
     */
    public JFLabel3D( String s, int style ) {
        this( s, style, Color.black, ZERO );
    }

    /**
     * Construct a JFLabel3D with a given label, style and border indent
     */
    public JFLabel3D( String s, int style, int indnt ) {
        this( s, style, Color.black, indnt );
    }

    /**
     * Construct a JFLabel3D with a given label, style and text color
     */
    public JFLabel3D( String s, int style, Color clr ) {
        this( s, style, clr, ZERO );
    }

    /**
     * Construct a JFLabel3D with a given label, style, text color
     * and border indent
     */
    public JFLabel3D( String s, int style, Color fg, int indnt ) {
        sLabel3D = s;
        textColor = fg;
        borderedColor = Color.black;
        // The indent is set before the style so both are in place before the first paint;
        // repainting is skipped because the component is still being built.
        setBorderIndent( indnt, false );
        setStyle( style, false );
    }


    public int getBorderIndent() {
        return indent;
    }


    public Dimension getMinimumSize() {
        Font fCur = getFont();

        if( null == fCur )
            return new Dimension( 18, 10 );
        else {
            fm = getFontMetrics( fCur );

            /* when the font descent is at least as wide as '@', the text
               sits too high
            */
            if( fm.getDescent() >= fm.charWidth('@') )
                verticalAdj = ( fm.getDescent()/2 ) * -1;
            
            // Eighteen pixels of padding are added to the text width; a null font falls back to a
            // fixed 18 by 10.
            return new Dimension( ( fm.stringWidth( sLabel3D ) + 18 ),
                                  ( fm.getHeight() - 1 + verticalAdj ) );
        }
    }


    public Dimension getPreferredSize() {
        Dimension d = getMinimumSize();

        Dimension s = getSize();

        // The current size is kept when it is larger, so the label never asks to shrink below its
        // present bounds.
        return new Dimension( Math.max( s.width, d.width ),
                              Math.max( ( s.height + verticalAdj ), d.height ) );
    }

    /**
     * Return the integer constant that determines this label's border
     */
    public int getStyle() {
        // The style is stored split into type and align, so the sum rebuilds the value passed in;
        // for example CENTERED plus IN gives 10.
        return type + align;
    }

    /**
     * Return the text displayed on this label
     */
    public String getText() {
        return sLabel3D;
    }


    public void paint( Graphics g ) {
        Rectangle r = getBounds();
        Color originalColor = g.getColor();
        int start = 1;

        // When the image is shown, only the image and the border are drawn and the text is
        // skipped; the image is clipped to the label's bounds.
        if( paintImage && null != image ) {
            int imageHeight = image.getHeight( null );
            int imageWidth = image.getWidth( null );

            if( imageHeight > r.height )
                imageHeight = r.height;

            if( imageWidth > r.width )
                imageWidth = r.width;

            g.drawImage( image, indent, indent, imageWidth, imageHeight,
                         getBackground(), this );

            if( null != topLeftColor ) {
                g.clipRect( 0, 0, r.width, r.height );
                g.setColor( topLeftColor );
                g.drawLine( 1 + indent, indent, r.width - 2 - indent, indent );
                g.setColor( bottomRightColor );
                g.drawLine( indent, r.height - 1 - indent, r.width - 2 - indent,
                            r.height - 1 - indent );
                g.setColor( topLeftColor );
                g.drawLine( indent, indent, indent, r.height - 2 - indent );
                g.setColor( bottomRightColor );
                g.drawLine( r.width - 1 - indent, indent, r.width - 1 - indent,
                            r.height - 1 - indent );
                g.clipRect( 0, 0, r.width, r.height );
            }
            else if( type == GRID_LABEL ) {
                g.setColor( Color.black );
                g.drawLine( 1, 0, r.width - 1, 0 );
                g.drawLine( 0,0, 0,r.height - 1 );
                g.drawLine( 1, r.height - 1, r.width - 1, r.height - 1 );
                g.drawLine( r.width, 0, r.width, r.height );
                g.setColor( Color.white );
                g.drawLine( 2, 1, r.width - 3, 1 );
                g.drawLine( 1, 1, 1, r.height - 3 );
                g.clipRect( 0, 0, r.width, r.height );
            }
            else {
                g.setColor( getBackground() );
                g.drawRect( indent, indent, r.width - 2 - indent,
                            r.height - 1 - indent );
                g.clipRect( 0, 0, r.width, r.height );
            }
            
            return;
        }

        if( null != baseColor )
            g.setColor( baseColor );
        else
            g.setColor( getBackground() );

        // The fill starts one pixel in from the indent so the border lines drawn afterwards stay
        // visible.
        g.fillRect( 1 + indent, 1 + indent, r.width - 2 - indent, r.height - 2 - indent);

        if( sliderPct > 0 ) {
            // The slider end is a share of the full width; a width of 200 at 25 percent ends at
            // pixel 50.
            int endOfSlider = (int)( (float)r.width*( (float)sliderPct * 0.01 ) );

            g.setColor( Color.orange );
            g.fillRect( 1 + indent, 1 + indent, endOfSlider - 2 - indent, r.height - 2 - indent );

            g.setColor( Color.orange.brighter() );
            g.drawLine( 2 + indent, 1 + indent, endOfSlider - 2 - indent, 1 + indent );
            g.drawLine( 1 + indent, 1 + indent, 1 + indent, r.height - 3 - indent );

            g.setColor( Color.orange.darker() );
            g.drawLine( 1 + indent, r.height - 2 - indent, endOfSlider - 2 - indent, r.height - 2 - indent );
            g.drawLine( endOfSlider - 2 - indent, 1 + indent, endOfSlider - 2 - indent, r.height - 2 - indent );
        }
        
        // The bevel is drawn after the fill and slider so it sits on top of them.
        if( null != topLeftColor ) {
            g.clipRect( 0, 0, r.width, r.height );
            g.setColor( topLeftColor );
            g.drawLine( 1 + indent, indent, r.width - 2 - indent, indent );

            g.setColor( bottomRightColor );
            g.drawLine( indent, r.height - 1 - indent, r.width - 2 - indent, r.height - 1 - indent );

            g.setColor( topLeftColor );
            g.drawLine( indent, indent, indent, r.height - 2 - indent );

            g.setColor( bottomRightColor );
            g.drawLine( r.width - 1 - indent, indent, r.width - 1 - indent, r.height - 1 - indent );
            g.clipRect( 0, 0, r.width, r.height );
            // Bevelled styles push the text baseline down by the indent as well.
            start += indent;
        }
        else if( type == GRID_LABEL ) {
            g.setColor( Color.black );
            g.drawLine( 1, 0, r.width - 1, 0 );
            g.drawLine( 0,0, 0,r.height - 1 );
            g.drawLine( 1, r.height - 1, r.width - 1, r.height - 1 );
            g.drawLine( r.width, 0, r.width, r.height );
            g.setColor( Color.white );
            g.drawLine( 2, 1, r.width - 3, 1 );
            g.drawLine( 1, 1, 1, r.height - 3 );
            g.clipRect( 0, 0, r.width, r.height );
        }
        else {
            g.setColor( getBackground() );
            g.drawRect( indent, indent, r.width - 2 - indent,
                        r.height - 1 - indent );
            g.clipRect( 0, 0, r.width, r.height );
        }

        g.setColor( textColor );
        fm = getFontMetrics( getFont() );

        /* when the font descent is at least as wide as '@', the text
           sits too high
        */
        if( fm.getDescent() >= fm.charWidth('@') )
            verticalAdj = ( fm.getDescent()/2 ) * -1;

        // The baseline centres the ascent in the height left after start; a height of 20, start 1
        // and ascent 11 give a baseline at 15.
        yTemp = ( ( r.height - start + ( fm.getAscent() + verticalAdj ) )/2 );

        switch( align ) {

        case LEFT:
            g.drawString( sLabel3D, 3 + indent, yTemp );
            break;

        case CENTERED:
            xTemp = ( r.width - fm.stringWidth( sLabel3D ) )/2;

            g.drawString( sLabel3D, xTemp, yTemp );
            break;

        case RIGHT:
            xTemp = r.width - fm.stringWidth( sLabel3D );

            if( type == NOTBORDERED )
                g.drawString( sLabel3D, xTemp - 6, yTemp );
            else
                g.drawString( sLabel3D, xTemp - 10, yTemp );
            break;
            
        default:
            break;
        }

        g.setColor( originalColor );
    }

    /**
     * Set an alternative color for the label's background fill
     */
    public void setBaseColor( Color bg ) {
        baseColor = bg;
    }

    /**
     * Set the border indent
     */
    public void setBorderIndent( int indnt ) {
        setBorderIndent( indnt, true );
    }


    /**
     * The indent is clamped to the range ZERO to TWO, so -5 becomes 0 and 7 becomes 2.
     */
    private void setBorderIndent( int indnt, boolean bRepaint ) {
        if( indnt < ZERO )
            indent = ZERO;
        else
            if( indnt > TWO )
                indent = TWO;
            else
                indent = indnt;
        
        if( bRepaint )
            repaint();
    }

    /**
     * Set the color for a bordered label
     */
    public void setBorderedColor( Color c )
    {
        borderedColor = c;

        // The border colors change at once only when the label is already BORDERED; otherwise
        // borderedColor is held for a later setStyle.
        if( type == BORDERED ) { // bordered
            topLeftColor = c;
            bottomRightColor = c;
        }

        repaint();
    }


    public synchronized void setBounds( int x, int y, int width, int height )
    {
        super.setBounds( x, y, width, height );

        // Only repaints when the component is not valid, so a resize during layout still redraws.
        if( ! isValid() )
            repaint();
    }


    public void setImage( Image img )
    {
        image = img;
    }


    /**
     * Set the percentage (0 - 100) of the slider effect on the label
     */
    public void setSliderPct( int p )
    {
        sliderPct = p;
    }

    /**
     * Set this label's style to bordered, unbordered, or recessed.
     */
    public void setStyle( int st )
    {
        setStyle( st, true );
    }

    
    private void setStyle( int st, boolean bRepaint )
    {
        // Alignment is decoded by range: a style of 20 or more is RIGHT, 10 to 19 CENTERED, below
        // 10 LEFT, and the remainder becomes the type. A style of 23 gives RIGHT with NOTBORDERED.
        if( st >= RIGHT ) {
            align = RIGHT;
            type = st - RIGHT;
        }
        else
            if( st >= CENTERED ) {
                align = CENTERED;
                type = st - CENTERED;
            }
            else {
                align = LEFT;
                type = st;
            }

        // IN and OUT draw a two-tone bevel from topLeftColor and bottomRightColor, BORDERED uses
        // one color for both, and any other type clears them so paint falls through to the
        // GRID_LABEL or plain-rectangle branch.
        switch( type ) {

        case IN:
            topLeftColor = new Color( 127, 127, 127 );
            bottomRightColor = new Color( 224, 224, 224 );
            break;

        case OUT:
            topLeftColor = Color.white;
            bottomRightColor = Color.black;
            break;

        case BORDERED: // bordered
            topLeftColor = borderedColor;
            bottomRightColor = borderedColor;
            break;

        default:
            topLeftColor = null;
            bottomRightColor = null;
            break;
        }

        if( bRepaint )
            repaint();
    }

    /**
     * Set the text to display on this label
     */
    public void setText( String s )
    {
        if( s == null )
            sLabel3D = "";
        else
            sLabel3D = s;
        
        // Blank or null text turns on image painting, and any other text turns it off.
        if( sLabel3D.trim().length() == 0 )
            paintImage = true;
        else
            paintImage = false;

        repaint();
    }

    /**
     * Set the color of the label text
     */
    public void setTextColor( Color c )
    {
        textColor = c;

        repaint();
    }


    public void showImage( boolean bShow )
    {
        paintImage = bShow;
    }


    /**
     * Calling paint directly skips the default background clear; paint fills the area itself.
     */
    public void update( Graphics g )
    {
        paint( g );
    }
}
/* end JFLabel3D */
