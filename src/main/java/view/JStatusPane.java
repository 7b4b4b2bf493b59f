/*
 * Holds one status-bar pane's settings and component; a true bInternal marks a label the bar made,
 * which its text and image setters cast and update.
 */
package view;

import javax.swing.JComponent;

class JStatusPane
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusPane.java,v 1.6 1999/08/23 15:18:19 devtwo Exp $";

    /**
     * Width -1 makes layout use the component's minimum width.
     */
    int align, border, width;
    JComponent component;
    boolean bInternal;

    JStatusPane( int alignment, int border, int pwidth,
                 JComponent c, boolean internal )
    {
        this.align = alignment;
        this.border = border;
        this.width = pwidth;
        this.component = c;
        this.bInternal = internal;
    }
}
/* end JStatusPane */
