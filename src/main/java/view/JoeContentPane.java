/*
 * Panel that logs each paint pass's clip rectangle to standard error before normal Swing painting,
 * and keeps a view set through setView.
 */
package view;

import javax.swing.JPanel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class JoeContentPane extends JPanel
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/JoeContentPane.java,v 1.7 2000/03/29 18:55:17 devtwo Exp $";

    Image save;
    CharView view;
    Rectangle last;
    int count;


    public Graphics getSaveGraphics(){

        return( save.getGraphics() );
    }


    /**
     * Swing's paint calls paintComponent, so one repaint logs two lines.
     */
    public void paint( Graphics g ){

        Rectangle r = g.getClipBounds();

        System.err.println( "paint clip=" + r );

        super.paint( g );
    }


    public void paintComponent( Graphics g ){

        Rectangle r = g.getClipBounds();

        System.err.println( "paintComponent clip=" + r );

        super.paintComponent( g );
    }


    public void setView( CharView v ){

        view = v;
    }
}
/* end JoeContentPane */
