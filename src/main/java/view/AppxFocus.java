/*
 * An invisible focus holder: a button with zero preferred size, reported at (-50, -50), that
 * paints nothing. Its constructor binds Insert, for the whole focused window, to the view's action
 * listener with the command Document.OPT_INSERT, so Insert reaches the view wherever focus sits in
 * that window.
 */
package view;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import doc.Document;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;

public class AppxFocus
    extends JButton {

    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/client/view/AppxFocus.java,v 1.8 2000/03/01 20:09:30 builder Exp $";

    private Display parent;
    
    AppxFocus(Display parent) {
        this.parent = parent;
        
        KeyStroke insert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        registerKeyboardAction(this.parent.getView(), 
                               Integer.toString(Document.OPT_INSERT),
                               insert,
                               WHEN_IN_FOCUSED_WINDOW);
        
    }
    
    public Point getLocation() {
  	return new Point(-50, -50);
    }

    public Dimension getPreferredSize() {
        return new Dimension(0, 0);
    }

    /**
     * Returning true sends Tab and Shift+Tab to this button instead of moving focus away from it.
     */
    public boolean isManagingFocus(){return true;} 

    private void mapKey(JComponent c, int keyCode, int modifiersEx, int funKeyId) {
        KeyStroke k = KeyStroke.getKeyStroke(keyCode, modifiersEx);
        c.registerKeyboardAction(parent.getView(), Integer.toString(funKeyId), k, WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Painting nothing keeps the button invisible even if it is given a size.
     */
    public void paint(Graphics g) {
        // No visible representation.
        return;
    }
}
