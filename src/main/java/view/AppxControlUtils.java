/*
 * Static key handlers that AppxField's key listeners call before doing their own work. While the
 * view is buffering events, every event that is not an AppxKeyEvent is buffered and consumed, and
 * the method returns false so the caller stops. Otherwise selected keys are buffered for the view
 * and true is returned, even if the event was consumed.
 */
package view;

import java.awt.event.KeyEvent;

/**
 * Key handling shared by the Appx controls.
 *
 * @see     view.AppxField
 */
public abstract class AppxControlUtils {
    
    public static boolean keyPressed(KeyEvent ke, Display parent) {

        if (parent.getView().bufferEvents()
            && !(ke instanceof AppxKeyEvent)) {
            parent.getView().bufferAppxEvent(ke);
            ke.consume();
            return false;
        }

        if (parent.getView().optionSpecialKeyId > 0 && parent.getView().optionSpecialKeyId == ke.getKeyCode()) {
            parent.getView().bufferAppxEvent(ke);
            ke.consume();
        }

        // Plain Enter goes to the view; Ctrl+Enter is left to the component.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER && !ke.isControlDown()) {
            parent.getView().bufferAppxEvent(ke);
            ke.consume();
        }

        return true;
    }

    public static boolean keyReleased(KeyEvent ke, Display parent) {

        if (parent.getView().bufferEvents()
            && !(ke instanceof AppxKeyEvent)) {
            parent.getView().bufferAppxEvent(ke);
            ke.consume();
            return false;
        }
        return true;
    }

    public static boolean keyTyped(KeyEvent e, Display parent) {

        if (parent.getView().bufferEvents()
            && !(e instanceof AppxKeyEvent)) {
            parent.getView().bufferAppxEvent(e);
            e.consume();
            return false;
        }

	// The option key character is buffered only when no special key string is set. While seqIdx is
	// positive, digit characters are buffered too; VK_0 to VK_9 share their codes with the
	// characters '0' to '9', so comparing the typed character to them works.
	if (e.getKeyChar() == parent.getView().optionKey
	    && parent.getView().optionSpecialKey.length() == 0) {
	    parent.getView().bufferAppxEvent(e);
            e.consume();
        } else if (parent.getView().seqIdx > 0 &&
                   (e.getKeyChar() >= KeyEvent.VK_0 && e.getKeyChar() <= KeyEvent.VK_9 )) {
            parent.getView().bufferAppxEvent(e);
            e.consume();
        }

        return true; // handle the key.
    }

}
