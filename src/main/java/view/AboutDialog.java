package view;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import java.awt.BorderLayout;

/**
 * This class presents an "about this app" dialog.
 */
public class AboutDialog extends JFrame
{
/**
 * Version string of this client.
 */
    public static final String clientVersion = "4.0.a (5/11/00 2:00p)";

    private String serverPid = "Unknown";
/**
 * Class constructor without title.
 */
    public AboutDialog()
    {
	this("About APPX");
    }
/**
 * Class constructor with title.
 * @param title String : string describing the window title.
 */
    public AboutDialog(String title)
    {
	super(title);
	// The frame starts hidden and only showIt() makes it visible, after its content is built.
	setVisible(false);
    }
/**
 * Set the process id of the server.
 * @param pid String : server process id.
 */
    public void setServerPid(String pid)
    {
	this.serverPid = pid;
    }
/**
 * Displays the about dialog.
 */
    public void showIt()
    {
	String data[][] = new String[2][2];
	String columns[] = new String[] {"Label", "Value"};

	data[0][0] = "Client Version";
	data[0][1] = clientVersion;
	data[1][0] = "Server Process";
	// Shows "Unknown" until setServerPid() has been called.
	data[1][1] = this.serverPid;

	JTable table = new JTable(data, columns);

	// showIt() builds a new table each time it runs, so the previous scroll pane is removed first.
	getContentPane().removeAll();
	getContentPane().setLayout(new BorderLayout());

	JScrollPane jspane = new JScrollPane(table);
	getContentPane().add("Center", jspane);

	this.setSize(250, 150);

	table.setRowSelectionAllowed(false);
	table.setColumnSelectionAllowed(false);
	table.setCellSelectionEnabled(false);
	table.clearSelection();

	this.setVisible(true);
    }
}
