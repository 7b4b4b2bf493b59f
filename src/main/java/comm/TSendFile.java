/*
 * Receives a file from the host and writes it to a local path, showing progress in the status line
 * of the shared view. start reads the total size and builds a short size label. It then reads a
 * destination name, or asks the user for one when the name is empty, and sends an acknowledgement.
 * Next it copies length-prefixed chunks until it reads a zero length, and finally sends the saved
 * name back. A Swing timer runs the inner listener every 750 ms, which reads the byte count and
 * size fields that start keeps updated.
 */
package comm;

import javax.swing.Timer;
import javax.swing.JFileChooser;

import comm.msg.MStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This transaction handles the transfer of a TCP file transfer.
 */
public class TSendFile extends Transaction
    {
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TSendFile.java,v 1.3 1999/08/24 12:50:16 pete Exp $";

	/** Transaction type. */
	public static final byte type = 'G';

	private int fileSize;
	private String dst;
	/**
	 * Running total of bytes written. start updates it on the reading thread, and the timer
	 * listener reads it on the Swing event thread.
	 */
	private int bytesRead;
	private Timer updateTimer;
	private String sizeString;
	private int pctComplete;


	/**
	 * Receive the file in chunks and write it to the destination.
	 */
	public void start() throws IOException
		{
		byte[] buf = new byte[2048];
		int recvCount;
		int readCount;

		fileSize = this.in.readInt();

		// Decimal units, truncated: 2500000 gives "2M", 45000 gives "45K", and exactly 1000 gives
		// "1000" because the tests are strict.
		if (this.fileSize > 1000000)
			{
			this.sizeString = Integer.toString(this.fileSize / 1000000) + "M";
			}
		else if (this.fileSize > 1000)
			{
			this.sizeString = Integer.toString(this.fileSize / 1000) + "K";
			}
		else
			{
			this.sizeString = Integer.toString(this.fileSize);
			}

		recvCount = this.in.readInt();
		byte[] tmpBuf = new byte[recvCount];

		this.in.readFully(tmpBuf);
		this.dst = new String(tmpBuf);

		// If the dialog is cancelled, dst keeps the empty name, the open below throws, and the
		// catch block reports failure.
		if (recvCount == 0)
			{
			JFileChooser chooser;

			// Popup a fileChooser and have the user select the destination
			// to where to save the file.
			chooser = new JFileChooser("C:\\");
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			if (chooser.showDialog(this.view, "Save" ) == JFileChooser.APPROVE_OPTION )
				{
				this.dst = chooser.getSelectedFile().toString();
				}
			}

		FileOutputStream fileOut = null;

		try
			{
			// The file is opened before the acknowledgement, so an unusable destination is
			// reported as failure before any data arrives.
			fileOut = new FileOutputStream(this.dst);

			new MStatus((byte)3, true).write(this.out);

			recvCount = this.in.readInt();

			this.view.setStatusText("recv: " + this.dst + ", 0% of " + this.sizeString + " bytes read", 0);
			this.view.repaint();
			this.updateTimer = new Timer(750, new TSendFileTimer());
			this.updateTimer.start();

			// Each chunk is preceded by its byte count, and a count of zero ends the loop. A count
			// must not exceed the 2048 bytes of buf.
			while (recvCount != 0)
				{
				readCount = recvCount;
				this.in.readFully(buf, 0, readCount);
				this.bytesRead += readCount;
				fileOut.write( buf, 0, readCount );
				recvCount = this.in.readInt();
				}

			this.updateTimer.stop();

			this.view.setStatusText("recv: " + this.dst + ", 100% of " + this.sizeString + " bytes read", 100);
			this.view.repaint();

			fileOut.close();

			// Send back the name of saved file.

			this.out.writeInt(this.dst.length());
			// writeBytes writes one low byte per char, so the length sent equals the bytes sent.
			this.out.writeBytes(this.dst);

			(new MStatus((byte)3, true)).write(this.out);
			}
		catch(Exception e)
			{
			// The timer may not exist yet if the failure came before it started. Exceptions thrown
			// before the try block are not caught here and propagate.
			if (this.updateTimer != null)
				this.updateTimer.stop();
			if (fileOut != null)
				fileOut.close();
			(new MStatus((byte)3, false)).write(this.out);
			}
		}


	class TSendFileTimer implements ActionListener 
		{
		// This method is called each time the Timer interval is reached
		public void actionPerformed(ActionEvent evt) 
			{ 
			try
				{
				// The float division keeps the fraction, so 512000 of 2048000 gives 25 rather than
				// 0.
				pctComplete = (int)(bytesRead / (float)fileSize * 100);

				view.setStatusText("recv: " + dst + ", " + pctComplete + "% of " + sizeString + " bytes read", pctComplete);
				view.repaint();
				}
			catch(Exception e)
				{
				// Ignore
				}
			}
		}
	}
