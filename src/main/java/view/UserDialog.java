package view;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * UserDialog extends a JFrame to prompt for the local engine location or the
 * remote login parameters and to select the GUI look.
 */

public class UserDialog extends JFrame implements ItemListener, ActionListener, ChangeListener
{

	/**
	 * Version-control identification string; not read anywhere in this class.
	 */
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/UserDialog.java,v 1.13 2000/04/14 21:38:37 devuser Exp $";

	protected AppxMain program;

	// login information
	protected JTextField pathname, username;
	protected JPasswordField password;
	protected JTextField remotehost, portid;
	protected JLabel msg;

	private JRadioButton javLook, webLook, winLook;
	private ButtonGroup bGroup;
	private GridBagLayout remLayout, locLayout;
	private GridBagConstraints c;
	private String lookString;

	protected UserDialog ud;

	protected JTabbedPane tPane;

	private JPanel bPanel;
	private JPanel remPanel, locPanel, cPanel;

	private String connType;

	private JButton lConn, rConn;

	protected Properties props;
	protected String propsFile = "login.ini";

	/**
	 * UserDialog constructor
	 * 
	 * @param program
	 * @param look
	 *            selected look & feel: java, web, or windows
	 * @param ctype
	 *            connection type (local, remote or both)
	 */
	public UserDialog(AppxMain program, String look, String ctype)
	{
		super("APPX Client Login");
		this.program = program;
		// Kept so the inner listener classes can refer to the dialog without qualifying "this".
		this.ud = this;

		//
		// if running under applet override connection type to remote
		//
		if (AppxMain.applet != null)
			ctype = "remote";

		// Stored after the applet override, so under an applet it is always "remote".
		connType = ctype;

		props = new Properties();

		//
		// Load login info if it exists and we're in app mode
		//

		if (AppxMain.applet == null)
		{
			// A missing or unreadable cache file is ignored; props stays empty and each field
			// falls back to its default below.
			try
			{
				FileInputStream in = new FileInputStream(propsFile);
				props.load(in);
				in.close();
			} catch (Exception e)
			{
			}
		}

		// Applies the look before the components below are built, so they are made in it.
		setLook(look);

		//
		// Set text fields with user default data then most recently stored data
		//
		pathname = new JTextField(AppxMain.path != null ? AppxMain.path : props.getProperty("login.local.localEngine", ""), 20);
		username = new JTextField(AppxMain.user != null ? AppxMain.user : props.getProperty("login.remote.login", ""), 20);
		password = new JPasswordField(AppxMain.pass != null ? AppxMain.pass : props.getProperty("login.remote.password", ""), 20);
		remotehost = new JTextField(AppxMain.host != null ? AppxMain.host : props.getProperty("login.remote.server", ""), 20);
		portid = new JTextField(AppxMain.port != 0 ? Integer.toString(AppxMain.port) : props.getProperty("login.remote.serverPort", "8060"), 20);

		javLook = new JRadioButton("Java");
		javLook.setMnemonic('J');
		webLook = new JRadioButton("Web");
		webLook.setMnemonic('e');
		winLook = new JRadioButton("Windows");
		winLook.setMnemonic('W');

		bGroup = new ButtonGroup();

		bGroup.add(javLook);
		bGroup.add(webLook);
		bGroup.add(winLook);

		LoginActionListener lal = new LoginActionListener();

		// If AppxMain.look matches none of the three names, no radio button starts selected.
		if (AppxMain.look.equalsIgnoreCase("java"))
			javLook.setSelected(true);
		else if (AppxMain.look.equalsIgnoreCase("web"))
			webLook.setSelected(true);
		else if (AppxMain.look.equalsIgnoreCase("windows"))
			winLook.setSelected(true);

		msg = new JLabel(" ");
		msg.setForeground(Color.blue);

		// Build GUI

		JPanel cp = (JPanel) getContentPane();
		cp.setLayout(new BorderLayout());
		cp.setBorder(new EmptyBorder(5, 5, 5, 5));

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		bPanel = new JPanel();
		bPanel.setLayout(new BorderLayout());
		bPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		bPanel.add("East", cancel);
		bPanel.add("Center", msg);

		cp.add("South", bPanel);

		tPane = new JTabbedPane();
		tPane.addChangeListener(this);

		remPanel = new JPanel();
		locPanel = new JPanel();

		JPanel oPanel = new JPanel();
		oPanel.setLayout(new BorderLayout());

		c = new GridBagConstraints();

		locLayout = new GridBagLayout();
		remLayout = new GridBagLayout();

		remPanel.setLayout(remLayout);
		locPanel.setLayout(locLayout);

		remPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		locPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		oPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		//
		// Add Connect button for local tab
		//
		JPanel lBut = new JPanel();
		lBut.setLayout(new FlowLayout(FlowLayout.RIGHT));
		lConn = new JButton("Connect");
		lConn.setMnemonic('o');
		lConn.addActionListener(lal);
		lBut.add(lConn);
		JPanel localTab = new JPanel();
		localTab.setLayout(new BorderLayout());
		localTab.add("North", locPanel);
		localTab.add("South", lBut);

		//
		// Add Connect button for remote tab
		//
		JPanel rBut = new JPanel();
		rBut.setLayout(new FlowLayout(FlowLayout.RIGHT));
		rConn = new JButton("Connect");
		rConn.setMnemonic('o');
		rConn.addActionListener(lal);
		rBut.add(rConn);
		JPanel remoteTab = new JPanel();
		remoteTab.setLayout(new BorderLayout());
		remoteTab.add("North", remPanel);
		remoteTab.add("South", rBut);

		//
		// Add proper tabs
		//
		if (ctype.equalsIgnoreCase("local") || ctype.equalsIgnoreCase("both"))
			tPane.addTab("Local", localTab);
		if (ctype.equalsIgnoreCase("remote") || ctype.equalsIgnoreCase("both"))
			tPane.addTab("Remote", remoteTab);

		tPane.addTab("Options", oPanel);

		//
		// Select last used tab
		//
		if (tPane.getTabCount() == 3 && props.getProperty("login.tab", "").equalsIgnoreCase("remote"))
		{
			// Index 1 is the Remote tab only when Local, Remote and Options are all present. With
			// two tabs the first one is used.
			tPane.setSelectedIndex(1);
		} else
		{
			tPane.setSelectedIndex(0);
		}

		int l_row = 0;
		int r_row = 0;

		JButton browse = new JButton("Browse");
		browse.setMnemonic('b');
		browse.addActionListener(new BrowseActionListener());

		Box bp = new Box(BoxLayout.X_AXIS);
		bp.add(Box.createHorizontalGlue());
		bp.add(browse);

		// add all of the text fields and labels to the corresponding panels

		addComponent(locPanel, "Local Engine", 0, l_row);
		// Label and field share a row; the post-increment moves the next pair down one row.
		addComponent(locPanel, pathname, 1, l_row++);
		addComponent(locPanel, bp, 1, l_row++);

		addComponent(remPanel, "Login", 0, r_row);
		addComponent(remPanel, username, 1, r_row++);
		addComponent(remPanel, "Password", 0, r_row);
		addComponent(remPanel, password, 1, r_row++);

		// The Server row is shown only when no host was given. The field still exists and is still
		// checked on Remote connect.
		if (AppxMain.host == null)
		{
			addComponent(remPanel, "Server", 0, r_row);
			addComponent(remPanel, remotehost, 1, r_row++);
		}

		// Set the portid field based on the setting of AppxMain.port

		if (AppxMain.port == 0)
		{

			// Only reached when AppxMain.port is 0, so this gives the same text the constructor
			// already put in portid.
			String portstr = props.getProperty("login.remote.serverPort", "8060");

			portid.setText(portstr);

			addComponent(remPanel, "Server Port", 0, r_row);
			addComponent(remPanel, portid, 1, r_row++);
		}

		cPanel = new JPanel();
		cPanel.setLayout(new BoxLayout(cPanel, BoxLayout.Y_AXIS));
		cPanel.setBorder(new TitledBorder("GUI Look"));
		cPanel.add(javLook);
		cPanel.add(webLook);
		cPanel.add(winLook);
		cPanel.add(Box.createVerticalGlue());

		JPanel lPanel = new JPanel();
		lPanel.setLayout(new BorderLayout());
		lPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		lPanel.add("Center", cPanel);

		oPanel.add("West", lPanel);

		cp.add("Center", tPane);

		setLocation(300, 300);
		// Sizes the frame to the tab contents before it is shown.
		pack();

		// Make the text fields respond to Enter

		pathname.addActionListener(lal);
		username.addActionListener(lal);
		password.addActionListener(lal);
		remotehost.addActionListener(lal);
		portid.addActionListener(lal);
		// Item listeners are added after the initial setSelected, so building the dialog does not
		// trigger a second look change.
		javLook.addItemListener(this);
		webLook.addItemListener(this);
		winLook.addItemListener(this);

		// Shown before focus is requested, since focus requests take effect only on a displayed
		// component.
		setVisible(true);

		//
		// Determine proper button to focus on
		//
		String tab = tPane.getTitleAt(tPane.getSelectedIndex());

		if (tab.equalsIgnoreCase("local"))
		{
			// Focus ends on pathname; the Connect button is asked first.
			lConn.requestFocus();
			pathname.requestFocus();
		} else if (tab.equalsIgnoreCase("remote"))
		{
			rConn.requestFocus();
			if (username.getText().length() == 0)
				username.requestFocus();
			else
				password.requestFocus();
		}
	}

	/**
	 * LoginActionListener is called whenever the Enter key is pressed from a
	 * text field or a Connect button is pressed.
	 */

	class LoginActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			// Stays 0 on the Local tab; there the port is set to a fixed value below.
			int portno = 0;
			String tab = tPane.getTitleAt(tPane.getSelectedIndex());

			//
			// Ignore Enter if Options tab has focus
			//
			if (tab.equalsIgnoreCase("Options"))
				return;

			//
			// Local tab fields
			//
			if (pathname.getText().length() == 0 && tab.equalsIgnoreCase("Local"))
			{
				msg.setText("APPX Engine Location required");
				msg.setForeground(Color.red);
				pathname.requestFocus();
				ud.repaint();
				return;
			}

			//
			// Remote tab fields
			//
			if (username.getText().length() == 0 && tab.equalsIgnoreCase("Remote"))
			{
				msg.setText("Login value is required");
				msg.setForeground(Color.red);
				username.requestFocus();
				ud.repaint();
				return;
			}

			if (password.getText().length() == 0 && tab.equalsIgnoreCase("Remote"))
			{
				msg.setText("Password value is required");
				msg.setForeground(Color.red);
				password.requestFocus();
				ud.repaint();
				return;
			}

			if (remotehost.getText().length() == 0 && tab.equalsIgnoreCase("Remote"))
			{
				msg.setText("Server value is required");
				msg.setForeground(Color.red);
				remotehost.requestFocus();
				ud.repaint();
				return;
			}

			if (tab.equalsIgnoreCase("Remote"))
			{
				try
				{
					// Any integer is accepted here, including 0 or negative values.
					portno = Integer.parseInt(portid.getText());
				} catch (NumberFormatException e)
				{
					msg.setText("Invalid Server Port value");
					msg.setForeground(Color.red);
					portid.requestFocus();
					ud.repaint();
					return;
				}
			}

			if (tab.equalsIgnoreCase("Local"))
			{
				// The Local tab reuses the same AppxMain fields as Remote. The engine path goes
				// into user, and host and port get fixed values.
				AppxMain.user = pathname.getText();
				AppxMain.pass = "none";
				AppxMain.host = "invoke";
				AppxMain.port = 8060;
			} else
			{
				AppxMain.user = username.getText();
				AppxMain.pass = new String(password.getText());
				AppxMain.host = remotehost.getText();
				AppxMain.port = portno;
			}

			//
			// Store login parameters for future connections
			//
			props.put("login.local.localEngine", pathname.getText());
			props.put("login.remote.login", username.getText());
			// The password is always cached as empty, so the file never holds it. A later load
			// fills the field with "".
			props.put("login.remote.password", "");
			props.put("login.remote.server", remotehost.getText());
			props.put("login.remote.serverPort", portid.getText());
			// Read back by the constructor to reselect the Remote tab next time.
			props.put("login.tab", tab);

			//
			// Write out login information
			//
			if (AppxMain.applet == null)
			{
				try
				{
					FileOutputStream out = new FileOutputStream(propsFile);
					// Write errors are ignored; the connection attempt goes ahead without the
					// cache.
					props.save(out, "APPX Java Client Login Parameter Cache");
					out.close();
				} catch (Exception e)
				{
				}
			}

			msg.setText("Attempting Connection...");
			msg.setForeground(Color.blue);
			// Painted directly so the message appears before connect blocks this event thread.
			paint(getGraphics());

			// On success the dialog is hidden and disposed. On failure it stays open, showing the
			// program's status text in red.
			if (program.connect(ud))
			{
				ud.setVisible(false);
				ud.remove(password);
				ud.dispose();
			} else
			{
				msg.setText(program.getStatusText());
				msg.setForeground(Color.red);
				ud.repaint();
			}

			return;
		}
	}

	/**
	 * Called from the Cancel button
	 * 
	 * @param ev
	 *            ActionEvent pressed
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// Cancel ends the whole process, not just the dialog.
		System.exit(0);
	}

	/**
	 * Method which adds a component and corresponding constraints to the
	 * desired panel.
	 * 
	 * @param p
	 * @param comp
	 * @param x
	 * @param y
	 */
	void addComponent(JPanel p, Component comp, int x, int y)
	{
		// One shared GridBagConstraints is reused. Every field that is set here is set again on
		// each call, so values never carry over from a previous component.
		// GridBagLayout.setConstraints stores a copy.
		p.add(comp);
		c.gridx = x;
		c.gridy = y;
		c.ipadx = 6;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		((GridBagLayout) p.getLayout()).setConstraints(comp, c);
	}

	/**
	 * Creates a new JLabel for the text and passes it on to the other
	 * addComponent method.
	 * 
	 * @param p
	 * @param text
	 * @param x
	 * @param y
	 */
	void addComponent(JPanel p, String text, int x, int y)
	{
		addComponent(p, new JLabel(text), x, y);
	}

	public void itemStateChanged(ItemEvent ev)
	{
		String grString;

		// Selecting one button in the group also fires DESELECTED for the other; only SELECTED
		// events act.
		if (ev.getStateChange() == ItemEvent.SELECTED)
		{
			// The button labels "Java", "Web" and "Windows" match the names setLook accepts,
			// ignoring case.
			grString = ((JRadioButton) ev.getSource()).getText();
			program.setLook(grString);
			setLook(grString);
		}

	}

	/**
	 * newLook loads the specified Look and Feel
	 * 
	 * @param l
	 */
	void newLook(String l)
	{
		try
		{
			// Runs on the caller's thread. Errors are only printed, and the current look stays
			// in place.
			UIManager.setLookAndFeel(l);

			// Every existing component must be told of the new look, and pack recomputes sizes
			// that depend on it.
			SwingUtilities.updateComponentTreeUI(this);
			pack();
			repaint();
			requestFocus();
		} catch (Exception e)
		{
			System.err.println("LookAndFeel load error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * setLook applies the users chosen look before it returns
	 * 
	 * @param l
	 */
	public void setLook(String l)
	{
		String lookAndFeelClass = null;

		// Null and unknown names fall back to Metal and report "java" to the program. "web" also
		// uses Metal but reports "web".
		if (l == null)
		{
			lookAndFeelClass = "javax.swing.plaf.metal.MetalLookAndFeel";
			program.setLook("java");
		} else if (l.equalsIgnoreCase("java"))
		{
			lookAndFeelClass = "javax.swing.plaf.metal.MetalLookAndFeel";
			program.setLook("java");
		} else if (l.equalsIgnoreCase("web"))
		{
			lookAndFeelClass = "javax.swing.plaf.metal.MetalLookAndFeel";
			program.setLook("web");
		} else if (l.equalsIgnoreCase("windows"))
		{
			lookAndFeelClass = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
			program.setLook("windows");
		} else
		{
			lookAndFeelClass = "javax.swing.plaf.metal.MetalLookAndFeel";
			program.setLook("java");
		}

		if (lookAndFeelClass != null)
		{
			LookChanger newLook = new LookChanger(lookAndFeelClass, this);
			// Runs on the caller's thread, so the look is applied before this call returns.
			newLook.run();
		}
	}

	/**
	 * BrowseActionListener uses JFileChooser to browse for the local engine.
	 */

	class BrowseActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Create a file chooser

			JFileChooser fc = new JFileChooser();

			// In response to a button click:
			int returnVal = fc.showDialog(ud, "Select");

			// APPROVE_OPTION: selection approved
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File path = fc.getSelectedFile();

				pathname.setText(path.toString());
				pathname.requestFocus();
			}
		}
	}

	public void stateChanged(ChangeEvent ev)
	{
		// Also fires while the constructor adds the first tab, because the listener is registered
		// before addTab.
		String tab = tPane.getTitleAt(tPane.getSelectedIndex());

		if (tab.equalsIgnoreCase("local"))
		{
			lConn.requestFocus();
			pathname.requestFocus();
		} else if (tab.equalsIgnoreCase("remote"))
		{
			rConn.requestFocus();
			if (username.getText().length() == 0)
				username.requestFocus();
			else
				password.requestFocus();
		}
	}

	public void updateStat(String str)
	{
		msg.setText(str);
		msg.setForeground(Color.blue);
		// Paints immediately instead of waiting for repaint, so status shows while the caller
		// keeps this thread busy.
		ud.paint(ud.getGraphics());
	}

}
