package comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import view.CharView;

/**
 * The base class for all Appx transactions. All transactions have to extend
 * this class. This class contains the services which are common to all
 * transactions.
 */

public abstract class Transaction
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.6 1999/08/24 12:08:18 pete Exp $";

	/**
	 * Input stream as a <code>DataInputStream</code>.
	 */
	protected DataInputStream in;

	/**
	 * Output stream as a <code>DataOutputStream</code>.
	 */
	protected DataOutputStream out;


	/**
	 * The GUI interface.
	 */
	protected static CharView view = null;


	/**
	 * Prepare the transaction for use by setting it's streams.
	 *
	 * @param iStream input stream.
	 * @param oStream output stream.
	 */
	protected void setStreams(InputStream iStream, OutputStream oStream)
		{
		// Subclasses read and write big-endian ints, shorts and fixed byte arrays through these
		// wrappers.
		this.in  = new DataInputStream(iStream);
		this.out = new DataOutputStream(oStream);
		}


	/**
	 * Set the view shared by all transactions.
	 */
	protected static void setView(CharView v)
		{
		// The view is static, so one call here serves every transaction instance.
		view = v;
		}


	/**
	 * Show a message in the status line of the view, if any.
	 */
	protected void showMessage(String msg)
		{
		// When no view has been set, the message is silently dropped.
		if (view != null)
			{
			view.setStatusText(msg);
			view.repaint();
			}
		}


	/**
	 * Perform the transaction steps.
	 */
	public abstract void start() throws IOException;
	}
