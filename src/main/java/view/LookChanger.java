/*
 * Carries a look-and-feel class name to UserDialog.newLook; setLook invokes run directly, so no
 * separate thread starts.
 */
package view;

final class LookChanger extends Thread {
	private final UserDialog dialog;
	private final String lookName;
		
		LookChanger(String look, UserDialog dialog) {
			this.lookName = look;
			this.dialog = dialog;
		}
		
		/**
		 * Applies the look on whichever thread calls this.
		 */
		public void run() {
			dialog.newLook(lookName);
		}
}
