package comm;

import comm.msg.MDisplay;

import java.io.IOException;

/**
 * Transaction to handle the illustration of a screen on the host terminal
 * emulator.
 * <p><pre>
 * <b>Transactions:</b>
 * <dl>
 * <dt> Outgoing
 * <dl>
 *   <dt> Host                          Side
 *   <dt> MDisplay                      ->
 *   <dt> MStatus (byte)                <-
 * <dd>   The boolean value is the success (true) or failure of the transaction.
 *
 *   </dl>
 * <dt> Incoming
 * <dl>
 *   <dt> Host                          Side
 *   <dt> MDisplay                      <-
 *   </dl>
 * </dl>
 * </pre><p>
 */
public class TShow extends Transaction
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.6 1999/08/24 12:50:17 pete Exp $";

	/** Transaction type. */
	public static final byte type = 12;

	/** Check mode. */
	public static final byte M_CHECK = (byte)0x01;
	/** Show mode. */
	public static final byte M_SHOW = (byte)0x02;
	/** Alarm mode. */
	public static final byte M_ALARM = (byte)0x04;
	/** Wait mode. */
	public static final byte M_WAIT = (byte)0x08;
	/** Paint mode. */
	public static final byte M_PAINT = (byte)0x10;
	/** Compare mode. */
	public static final byte M_COMPARE = (byte)0x20;
	/** Save mode. */
	public static final byte M_SAVE = (byte)0x40;

	/** Message display data. */
	public MDisplay display;

	/** Success state. */
	public boolean success = true;

	/**
	 * Construct the message. Set defaults.
	 */
	public TShow()
		{
		}


	/**
	 * Construct a member and initialize it's members.
	 *
	 * @param dispMsg the display message to send.
	 * @param opSuccess the success state to send.
	 */
	public TShow(MDisplay dispMsg, boolean opSuccess)
		{
		this();
		this.display = dispMsg;
		this.success = opSuccess;
		}

	/**
	 * Read a display if none is set, otherwise write it with the success flag.
	 */
	public void start() throws IOException
		{
		// The constructor used picks the direction. The no-argument one leaves display null, so
		// this reads a screen from the host. The two-argument one sends its display followed by
		// one success byte.
		if ( this.display == null )
			{
			this.display = new MDisplay();
			this.display.read( this.in );
			}
		else
			{
			this.display.write( this.out );
			// The success flag goes out as one byte: 1 for true, 0 for false.
			this.out.writeByte(this.success ? 1 : 0);
			}
		}
	}
