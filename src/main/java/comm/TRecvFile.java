/*
 * Uploads a local file to the server. start reads a name length: 0 asks the user through a file
 * chooser, and any other value means the name bytes follow. It then writes a success status, the
 * file size, the contents in length-prefixed chunks ended by a 0 length, the name and a second
 * success status; any exception writes a failure status instead. While chunks are written, a Swing
 * timer refreshes the status bar from bytesRead and fileSize.
 */
package comm;

import javax.swing.Timer;
import javax.swing.JFileChooser;

import comm.msg.MStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *  This transaction sends a local file to the server
 */
public class TRecvFile extends Transaction {

    public static final String what_str = 
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TRecvFile.java,v 1.3 1999/08/24 12:50:15 pete Exp $";
     
    public static final byte type = 73;
     
    private int fileSize;
    private String src;
    private int bytesRead;
    private Timer updateTimer;
    private String sizeString;
    private int pctComplete;

    public TRecvFile() {
    }
	
    public void start() throws IOException {
	int len, len2;
	byte buf[] = new byte[2048];

	len2 = in.readInt();
	if (len2 == 0) { // gui request
	    JFileChooser jfc = new JFileChooser("C:\\");
	    jfc.setDialogType(JFileChooser.OPEN_DIALOG);
	    len = jfc.showDialog(view, "Open");
	    
	    // If the dialog is cancelled, src stays null, so the File constructor throws and the catch
	    // branch reports failure.
	    if (len == JFileChooser.APPROVE_OPTION) {
		src = jfc.getSelectedFile().toString();
	    }
	} else {
	    byte nameBuf[] = new byte[len2];
	    in.readFully(nameBuf);
	    src = new String(nameBuf);
	}
	FileInputStream fin = null;
	try {
	    File srcFile = new File(src);
	    fileSize = (int) srcFile.length();
	    // Sizes are shown in truncated decimal units: 2,500,000 bytes show as 2M, 1,500 as 1K and
	    // 1,000 as 1000.
	    if (fileSize > 1000000)	{
		sizeString = Integer.toString(fileSize / 1000000)+"M";
	    } else if (fileSize > 1000)	{
		sizeString = Integer.toString(fileSize / 1000)+"K";
	    } else 		sizeString = Integer.toString(fileSize);
	    fin = new FileInputStream(src);
	    MStatus status = new MStatus((byte) 3, true);	    
	    status.write(out);
	    out.writeInt(fileSize);
	    view.setStatusText("send: "+src+", 0% of "+sizeString+" bytes sent", 0);
	    view.repaint();
	    len = fin.read(buf);
	    // set up the timer for updating the status bar display
	    updateTimer = new Timer(750, new TRecvFileTimer());
	    // Fires every 750 ms on the Swing event thread until it is stopped after the last chunk or
	    // in the catch branch.
	    updateTimer.start();
	    // Each chunk of up to 2048 bytes goes out as its length followed by its bytes; an empty
	    // file sends only the 0 terminator.
	    while (len > 0) {
		out.writeInt(len);
		out.write(buf, 0, len);
		bytesRead += len;
		len = fin.read(buf); 
	    }
	    out.writeInt(0);
	    updateTimer.stop();
	    view.setStatusText("send: "+src+", 100% of "+sizeString+" bytes sent", 100);
	    view.repaint();
	    fin.close();
	    out.writeInt(src.length());
	    out.writeBytes(src);
	    status = new MStatus((byte) 3, true);	    
	    status.write(out);
	} catch(Exception e) {
	    if (updateTimer != null) updateTimer.stop();
	    if (fin != null) fin.close();
	    MStatus status = new MStatus((byte) 3, false);	    
	    status.write(out);
	}
    }
    
    class TRecvFileTimer implements ActionListener	{
	public void actionPerformed(ActionEvent e)	{
	    try	{
		// For example, 1024 of 4096 bytes gives 25; the empty catch ignores any failure while the
		// view is updated.
		pctComplete = (int)(((float)bytesRead / fileSize) * 100.0f);
		view.setStatusText("send: "+src+", "+
		    pctComplete+"% of "+sizeString+" bytes sent", pctComplete);
		view.repaint();	
	    } catch(Exception ex) {
	    }
	}
    }
}
