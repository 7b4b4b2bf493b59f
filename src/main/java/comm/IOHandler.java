/*
 * Drives one client session with a remote server over a socket. connect opens the socket, or
 * launches a local process and accepts its connection, and for a network host it runs the login
 * exchange. run then stays in serverLoop, which reads a command header, runs the matching
 * transaction and applies the result to the shared Document and CharView. The request methods
 * write outgoing transactions on the caller's thread, and the replies for file, field and app
 * lists come back through serverLoop. Every transaction goes through initiate, which binds it to
 * the current streams; sendShow diffs the screen against localCache, which serverLoop allocates.
 */
package comm;

import comm.msg.MStatus;
import comm.msg.MToken;

import doc.Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import view.CharView;
import view.UserDialog;

/**
 *  The Joe client sends commands via a socket, to one of the Joe's sockets.
 *  This method uses a thread to listen to the socket for commands. Based
 *  on the commands, it uses a document object to manipulate information
 *  and changes the screen via the Gui.
 */

public class IOHandler implements Runnable {

    public static String module = "comm.IOHandler";
    public static final String what_str = 
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.39 2000/05/01 14:38:38 pete Exp $";
    
    //
    // --- state information ---
    //
    private Socket socket;
    private Document document;
    public CharView view;
    private InputStream in;
    private OutputStream out;
    /**
     * Snapshot of document.screen, taken each time a show command arrives; sendShow sends only
     * cells that differ from it. It is allocated by serverLoop from the document's height and
     * width, so sendShow needs serverLoop to have started first.
     */
    private byte[][]localCache;
    /**
     * Row-major outgoing screen buffer of height*width bytes, reused by every sendShow call; cell
     * (i, j) sits at i*width+j, and 0 marks an unchanged cell.
     */
    private byte[] answer;

    // version of server
    private byte serverVersion;
    
    /**
     * Only cliFeatureMask gets the initializer; srvFeatureMask stays 0 until a feature exchange or
     * setSrvFeatureMask sets it.
     */
    private int srvFeatureMask, cliFeatureMask = MAX_FEATURE_MASK;
    /**
     * Intersection of the server and client masks, set by the feature exchange in serverLoop or by
     * setComFeatureMask; while it is 0, checkForFeature returns false for any nonzero feature.
     */
    private int comFeatureMask;
    
    /**
     * Static, so all handlers share one value and the last constructor call or login downgrade
     * wins; connected treats 0 as not connected.
     */
    protected static int vers; // version of client/server comm. protocol
    
    /**
     * Latest show transaction received by serverLoop; sendShow sets its success flag and sends it
     * back, so a show must have arrived before sendShow is called.
     */
    public TShow show;

    
    //
    // --- error conditions ---
    //
    public static final int E_IO_ERROR = 1;
    public static final int E_CONNECTION_REFUSED = 2;
    public static final int E_LOGIN_INCORRECT = 3;
    public static final int E_SERVER_ERROR = 4;

    // 
    // --- features ---
    //
    public static final int MAX_FEATURE_MASK                    = 0xfffb;
    public static final int FEATURE_CLI_TOKEN_SCANLIST          = 0x0001;
    public static final int FEATURE_PASS_PROC_ID_ON_INIT       = 0x0002;
    public static final int FEATURE_LOAD_KEYMAP_FROM_SERVER     = 0x0004;
    public static final int FEATURE_RUN_VIA_RT_LOAD             = 0x0008;
    public static final int FEATURE_DATA_PALETTE_SUPPORT        = 0x0010;
    public static final int FEATURE_DOWNLOAD_FILE               = 0x0020;
    public static final int FEATURE_UPLOAD_FILE                 = 0x0040;
    public static final int FEATURE_ADD_FIELD                   = 0x0080;
    public static final int FEATURE_GET_LANG_BLK                = 0x0100;
    public static final int FEATURE_BUTTONS                     = 0x0200;
    public static final int FEATURE_CLI_PRINT                   = 0x0400;
    public static final int FEATURE_REL41P1_SELECT              = 0x0800;
    public static final int FEATURE_REL41P2_TOKENS              = 0x1000;
    public static final int FEATURE_FILTER_BOXES                = 0x2000;
    public static final int FEATURE_DATE_CHOOSER                = 0x4000;
    public static final int FEATURE_AUTO_MENUS                  = 0x8000;
    
    /**
     * Highest protocol version this client speaks; connect resets an out-of-range vers to this
     * value.
     */
    public static final int  VERSION = 4;

    /**
     * Indexed by error code minus one in xlateMessage, so the entries must stay in the order of
     * the E_ constants 1 to 4.
     */
    private final static String errorMessage[] = {
	"Network I/O error",             // 1
	"Connection refused by host",    // 2
	"Incorrect login information",   // 3
	"Network server error"           // 4
    };
    
    /*
     * constructor
     *
     */
    public IOHandler(Document document, CharView view) {
        this(document, view, VERSION);
    }

    /*
     * constructor
     *
     */
    public IOHandler(Document document, CharView view, int version) {
        this.document = document;
        this.view = view;
        // Overwrites the static version that all handlers share; connect later clamps it to the
        // range 2 to VERSION.
        vers = version;
        // Transaction.view is static, so every transaction reports to the view of the most
        // recently constructed handler.
        document.registerIOHandler(this);
        Transaction.view = view;
    }

    //
    // --- transactions for invoking remote processes ---
    //
    public void addImageItem(String id, String data, int z, int type) {
        TAddItem addItem = new TAddItem(id, data, z, type);
        try {
            // The TCommand header announces the body type before the body is written, and most
            // request methods below follow the same header-then-body pair. Errors are only logged,
            // so the caller gets no signal that the request failed.
            initiate(new TCommand(3, TAddItem.type));
            initiate(addItem);
        } catch (IOException e) {
            System.err.println(module + ".addImageItem() IOException = " + e);
        }
        return;
    }


    //
    // --- this method checks the list of features for the 
    // --- command specified
    //
    public boolean checkForFeature(int f) {
        // True only when every bit of f is in the common mask. With comFeatureMask 0x0030, f =
        // 0x0010 passes but 0x0050 fails, and f = 0 always passes.
        if ((comFeatureMask & f) != f) {
            return false;
        } else {
            return true;
        }
    }


    //
    // --- this method connects you to the server
    //
    public int connect(String host, int port, 
		       String user, String pass, String oper, String invoke,
		       String device, String alanguage, boolean secure, UserDialog userDialog) {
        // Versions below 2 or above VERSION fall back to VERSION. For example, 1 or 7 becomes 4,
        // while 3 is kept.
        if(vers < 2 || vers > VERSION) {
            vers = VERSION;
        }
        // The host name "invoke" starts a local process instead of dialling out. The user argument
        // serves as the command line and is told the listening port, and no login exchange
        // follows.
        if (host.equals("invoke")) {
            try {
                // Port 0 picks a free ephemeral port with a backlog of 5; accept blocks until the
                // launched process connects back.
                ServerSocket con = new ServerSocket(0, 5);
                Runtime.getRuntime().exec(user+" -x=localhost:"+con.getLocalPort());
                socket = con.accept();
                socket.setTcpNoDelay(false);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                // Reads the status that the launched process sends first; the result is discarded.
                MStatus answer = new MStatus();
                answer.read(in);
            } catch (IOException e) {
                System.err.println(Thread.currentThread() +
                                   " " + module + ".connect(): Unknown Host");
                e.printStackTrace();
                // Any IOException in this branch, including a failure to start the process, is
                // reported as a refused connection.
                return E_CONNECTION_REFUSED;
            }
        } else {
            try {
                socket = new Socket(host, port);
                socket.setTcpNoDelay(false);
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                System.err.println(Thread.currentThread() +
                                   " " + module + ".connect(): Unknown Host");
                e.printStackTrace();
                return E_CONNECTION_REFUSED;
            }

            try {
		// Login runs on the new streams straight away. The checks below return the first condition
		// that fails, so a bad login is reported before a server error.
		TLogin clogin = (TLogin) initiate(new TLogin(user, pass, oper, invoke, device, alanguage,secure, vers, userDialog));
		if (!clogin.loginOK) {
		    return E_LOGIN_INCORRECT;
		}
		if (!clogin.serverOK) {
		    return E_SERVER_ERROR;
		}
		// Negotiates downward only: a server version of 3 against a client version of 4 sets vers
		// to 3, while a higher server version leaves vers unchanged.
		if (clogin.remote_version < vers) {
		    vers = clogin.remote_version;
		}
            } catch (IOException e) {
                e.printStackTrace();
                return E_IO_ERROR;
            }
        }
        // 0 means success; every nonzero return is an E_ code that xlateMessage turns into text.
        return 0;
    }


    //
    // --- checks to see if the server is connected
    //
    public boolean connected() {
        // Needs both an input stream and a nonzero protocol version; disconnect nulls in, so this
        // returns false after a disconnect.
        if (in != null && vers != 0) {
            return true;
        } else {
            return false;
        }
    }


    //
    // --- this method sends the server a deferEdit Transactions 
    //
    public void deferEdit(int row, int col, int len, int mode, int action) {

        TDeferEdit deferEdit = new TDeferEdit(row, col, len, mode, action);
        try {
            initiate(new TCommand(3, TDeferEdit.type));
            initiate(deferEdit);
        } catch (IOException e) {
            System.err.println(module + ".deferEdit() IOException = " + e);
        }
        return;
    }


    //
    // --- disconnect from the server and closes all the streams and socket
    //
    public void disconnect() throws IOException {
        // Needs an open connection: before connect, in is null and this throws
        // NullPointerException. The fields are nulled only if all three close calls succeed.
        in.close();
        out.close();
        socket.close();
        in = null;
        out = null;
        socket = null;
    }

    //
    // fire an object event back to the server
    //
    public void fireObjectEvent (int handle, int selectedIndex) {
        // No command header is sent first; the selected index travels in the event's return-error
        // slot.
        TObjectEvent objectEvent = new TObjectEvent();
        objectEvent.setReturnHandle(handle);
        objectEvent.setReturnError(selectedIndex);
        try {
            initiate(objectEvent);
        } catch (IOException e) {
            System.err.println(module+".filreObjectEvent() IOException = " + e);
        }
        return;
    }


    //
    // --- this method gets a list of applications from the server
    //
    public void getAppList() {
	try {
	    // Sends only a command header. The list itself arrives later as a TAppList command in
	    // serverLoop, which loads it into the document and unlocks it.
	    initiate(new TCommand(0, TAppList.type));
	} catch (IOException e) {
	    System.err.println("sendAppListReq(): IOException " + e);
	}
    }

    //
    // --- this method returns the feature mask of the client
    //
    public int getCliFeatureMask() { 
        return cliFeatureMask; 
    }

    //
    // --- this method returns a common feature mask
    //
    public int getComFeatureMask() { 
        return comFeatureMask; 
    }


    //
    // gets a field list from the server
    //
    public void getFieldList(String appName, String fieldName) {
        try {
            initiate(new TCommand(3, TFieldList.type));
            // The reply comes back through the TFieldList case of serverLoop, not from this call.
            initiate(new TFieldList(appName, fieldName));
        } catch (IOException e) {
            System.err.println("sendFieldListReq(): IOException " + e);
        }
        return;
    }


    //
    // --- this method retrieves a list of files
    //
    public void getFileList(String path) {
        try {
            initiate(new TCommand(3, TFileList.type));
            // The reply comes back through the TFileList case of serverLoop, which loads the list
            // and unlocks the document.
            initiate(new TFileList(path));
        } catch (IOException e) {
            System.err.println("sendFileListReq(): IOException " + e);
        }
        return;
    }

    //
    // --- sets/gets the features of the server
    //
    public int getSrvFeatureMask() { 
        return srvFeatureMask; 
    }


    //
    // --- retrieves a token transactions and tries to assign it a ID, kind
    // --- flags
    //
    public MToken getToken(int assignID, int kind, int flags) {
        // Runs three transactions in order: the header, the request carrying the wanted id, kind
        // and flags, and then a fresh TToken that picks up the server's reply. The token from that
        // reply is returned, and an IOException yields null.
        TToken toke = new TToken(assignID, kind, flags);
        try {
            initiate(new TCommand(3, TToken.type));
            initiate(toke);
            toke = new TToken();
            initiate(toke);
            return toke.getToken();
        } catch (IOException e) {
            System.err.println("sendTokenReq(): IOException " + e);
            return null;
        }
    }


    //
    // --- runs a transaction over the in and out streams of our IOHandler
    //
    public Transaction initiate(Transaction t) throws IOException {
        // Binds the current streams on every call, so a transaction always uses the socket from
        // the latest connect. It returns the same object so callers can cast it and read what
        // start filled in.
        t.setStreams(in,out);
        t.start();
        return(t);
    }


    //
    // --- changes the position of an item
    //
    public void moveImageItem(int id, int x, int y, int z) {
        TMoveItem moveItem = new TMoveItem(id, x, y, z);
        try {
            initiate(new TCommand(3, TMoveItem.type));
            initiate(moveItem);
        } catch (IOException e) {
            System.err.println(module + ".moveImageItem() IOException = " + e);
        }
        return;
    }


    //
    // --- resizes an image item
    //
    public void resizeImageItem(int id, int upper_left_x, int upper_left_y, 
                                int lower_right_x, int lower_right_y, int z) {
        TResizeItem resizeItem = 
            new TResizeItem(id, upper_left_x, upper_left_y, 
			    lower_right_x, lower_right_y, z);
        try {
            initiate(new TCommand(3, TResizeItem.type));
            initiate(resizeItem);
        } catch (IOException e) {
            System.err.println(module + ".resizeImageItem() IOException = " + e);
        }
        return;
    }



    //
    // --- all threads when start this
    //
    public void run() { 
        // The handler's thread stays in serverLoop and returns once the loop ends on a disconnect
        // command or an I/O error.
        serverLoop(); 
    }


    //
    // --- send a show Transaction to the server
    //
    // figure out what's changed client side to
    // indicate screen for remote ...
    //
    public void sendShow() {
        // Locks the document and clears its menus before the new screen is reported. The lock is
        // released later by serverLoop cases such as ping, the list replies or a show with M_WAIT.
        document.locked = true;
        document.resetMenus();
        // In compare mode, success records whether any cell outside the last three rows differs
        // from document.cache. Changes only in the bottom three rows leave it false.
        if ((document.display.mode & TShow.M_COMPARE) != 0) {
            show.success = false;
            for(int i=0; i<document.siz.height; i++) {
                for(int j=0; j<document.siz.width; j++) {
                    // Cells equal to the snapshot from the last show are sent as 0. For example,
                    // with a width of 80, cell (2, 5) is written to answer[165].
                    if (document.screen[i][j] == localCache[i][j]) {
                        // hasn't changed ...
                        answer[i*document.siz.width+j] = 0; 
                    } else {
                        answer[i*document.siz.width+j] = document.screen[i][j];
                    }
                    if (!show.success &&
                        i<document.siz.height-3 && 
                        document.screen[i][j] != document.cache[i][j])
                        show.success = true;
                }
            }
        } else {
            // Outside compare mode, success is always true and only the diff is built.
            show.success = true;
            for(int i=0; i<document.siz.height; i++) {
                for(int j=0; j<document.siz.width; j++) {
                    if (document.screen[i][j] == localCache[i][j]) {
                        answer[i*document.siz.width+j] = 0; 
                    } else {
                        answer[i*document.siz.width+j] = document.screen[i][j];
                    }
                }
            }
        }
        try {
            initiate(new TCommand(2, TShow.type));
            initiate(new TUpdateScreen(answer)); 
            initiate(show);
        } catch (IOException e) {
            System.err.println("sendShow(): IOException " + e);
        }
        // With M_SAVE, the current screen becomes the new baseline for the next compare-mode
        // success check.
        if ((document.display.mode & TShow.M_SAVE) != 0) {
            for(int i=0; i<document.siz.height;i++) {
                System.arraycopy(document.screen[i], 0,
                                 document.cache[i], 0, document.siz.width); 
            }
        }
    }


    //
    // --- when a thread gets started it starts this loop to
    //     send/receive message from the server
    //
    public void serverLoop() {
        boolean closeConnect = false;
        // The buffers are sized from document.siz once per loop, so the document size must be set
        // before the thread starts; a larger size later would index past these arrays, which
        // sendShow also uses.
        localCache = new byte[document.siz.height][document.siz.width];
        answer = new byte[document.siz.height * document.siz.width];
        do {
            try {
                // RECV: COMMAND
                TCommand command
                    = (TCommand) initiate(new TCommand());

                // The document is locked on every command, but only some cases below unlock it;
                // screen and attribute updates, for example, leave it locked for a later show.
                document.locked = true;

                switch (command.command) {
                // Code 14 ends the session: finish is flagged, the streams close and the loop
                // stops.
                case 14:
                    // RECV: DISCONNECT
                    document.finish = true;
                    disconnect();
                    closeConnect = true;
                    break;
                case TInit.type:
                     // RECV: INIT
                    view.setStatusText("Negotiating GUI Interface options...");
                    view.repaint();

                    initiate(new TInit());
                    break;
                case TKeymap.type:
                    // RECV: KEYMAP
                    view.setStatusText("Loading Initialization data from server...");
                    view.repaint();
                    // The map table is created on the first keymap; a map with an id already
                    // present replaces the earlier one.
                    if (document.keymap == null) {
                        document.keymap = new Hashtable<>();
                    }
                    TKeymap ktable = (TKeymap) 
                        initiate(new TKeymap());
                    document.keymap.put(ktable.map.id, ktable.map);
                    // Once more than three maps are stored, each further keymap is followed by one
                    // extra TCommand transaction whose result is not used.
                    if (document.keymap.size() > 3) {
                        initiate(new TCommand());
                    }
                    break;
                case TFileList.type:
                    // RECV: FILE LIST
                    view.setStatusText("Downloading File List...");
                    view.repaint();
                    TFileList flist = new TFileList();
                    initiate(flist);
                    document.loadFileList(flist.getList());
                    view.setStatusText("");
                    view.repaint();
                    document.locked = false;
                    break;
                case TFieldList.type:
                    // RECV: FIELD LIST
                    view.setStatusText("Downloading Field List...");
                    view.repaint();
                    TFieldList tfldList = new TFieldList();
                    initiate(tfldList);
                    document.loadFieldList(tfldList.getList());
                    view.setStatusText("");
                    view.repaint();
                    document.locked = false;
                    break;
                case TAppList.type:
                    // RECV: APP LIST
                    view.setStatusText("Downloading App List...");
                    view.repaint();
                    TAppList appList = new TAppList();
                    initiate(appList);
                    document.loadAppList(appList.getList());
                    view.setStatusText("");
                    view.repaint();
                    document.locked = false;
                    break;
                case TShow.type:
                    // RECV: SHOW
                    show = (TShow)
                        initiate(new TShow());
                    document.display = show.display;
                    // The snapshot holds the screen as it stood when this show arrived, and
                    // sendShow later diffs against it.
                    for (int i = 0; i < document.siz.height; i++) {
                      System.arraycopy(document.screen[i], 0,
                                       localCache[i], 0, document.siz.width); 
                    }
                    // The document is redrawn when the M_SHOW bit is set or the mode is exactly
                    // M_COMPARE. If M_WAIT is also set, typeahead is replayed and the document
                    // unlocked together while holding Document.syncLock.
                    if ((document.display.mode & TShow.M_SHOW) != 0 ||
                        document.display.mode == TShow.M_COMPARE) 	{
                        document.update();
                        if ((document.display.mode & TShow.M_WAIT) != 0) {
			    synchronized(Document.syncLock)	{
				view.processTypeaheadBuffer();
				document.locked = false;
			    }	// end sync
                        }
                    }
                    break;
                case TPing.type:
                    // RECV: PING
                    initiate(new TPing());
                    document.locked = false;
                    break;
                case TUpdateScreen.type:
                    // RECV: SCREEN UPDATE
                    TUpdateScreen screenUpdate = 
                        (TUpdateScreen) 
                        initiate(new TUpdateScreen());
                    for (int i = 0; i < document.siz.height; i++) {
                        for (int j = 0; j < document.siz.width; j++) {
                            // Schanges keeps the raw byte for every cell, zeros included, while
                            // screen is overwritten only where the byte is nonzero.
                            document.Schanges[i][j] = screenUpdate.data[(i * document.siz.width) + j];
                            // zero means unchanged
                            if (screenUpdate.data[(i * document.siz.width) + j] != 0) {
                                document.screen[i][j] = screenUpdate.data[(i * document.siz.width) + j];
                            }
                        }
                    }
                    break;
                case TUpdateAttribute.type:
                    TUpdateAttribute screenField = 
                        (TUpdateAttribute) 
                        initiate(new TUpdateAttribute());
                    for (int i = 0; i < document.siz.height; i++) {
                        for (int j = 0; j < document.siz.width; j++) {
                            // 0xFF marks a cell to leave alone. Otherwise the low 32 bits of the
                            // attribute take the sign-extended byte: 0x05 gives a low half of
                            // 0x00000005 and 0x85 gives 0xFFFFFF85, while the high half is kept.
                            if(screenField.data[(i * document.siz.width) + j] != 
			    (byte)0xFF) {
                                document.attributes[i][j] = 
                                    ((document.attributes[i][j]) & 
                                     0xFFFFFFFF00000000L) | 
                                    ((long) 
                                     screenField.data[(i * document.siz.width) + j] & 
                                     0xFFFFFFFFL);
                            }
                        }
                    }
                    // Screen Fields
                    for (int j = 0; j < document.siz.width; j++) {
                        // After each attribute update, bit 0x100 is cleared in every column of the
                        // fourth row from the bottom, so a low half of 0x140 becomes 0x040; this
                        // needs a height of at least 4.
                        document.attributes[document.siz.height - 4][j] =    
                            ((document.attributes[document.siz.height - 4][j]) 
			     & 0xfffffffffffffeffL);
                    }
                    break;
                case TUpdateExtendedAttribute.type:
                    TUpdateExtendedAttribute extendedField = 
                        (TUpdateExtendedAttribute) 
                        initiate(new TUpdateExtendedAttribute());
                    for (int i = 0; i < document.siz.height; i++) {
                        for (int j = 0; j < document.siz.width; j++) {
                            // Same 0xFF skip rule, but the byte fills the high 32 bits and the low
                            // half is kept. For example, 0x02 gives 0x0000000200000000, and 0x85,
                            // sign-extended, gives 0xFFFFFF85 in the high half.
                            if(extendedField.
                                data[(i * document.siz.width) + j] 
                               != (byte)0xFF) {
                                document.attributes[i][j] = 
                                    ((document.attributes[i][j]) & 
                                     0x00000000FFFFFFFFL) | 
                                    (((long)
                                      extendedField.data[(i * document.siz.width) + j] << 32) & 
                                     0xFFFFFFFF00000000L);
                            }
                        }
                    }
                    break;
                case TLoadUrl.type:
                    TLoadUrl loadUrl = new TLoadUrl();
                    initiate(loadUrl);
                    document.loadUrl(loadUrl.url());
                    break;
                case TAttach.type:
                    view.setStatusText("Attaching GUI interface to server session...");
                    view.repaint();
                    // Sends the document size to the server, after which the view resets itself
                    // for the new connection.
                    initiate(new TAttach(document.siz));
                    view.newConnection();
                    break;
                case TSendFile.type:
                    view.setStatusText("Downloading File...");
                    view.repaint();
                    initiate(new TSendFile());
                    view.setStatusText("");
                    view.repaint();
                    document.locked = false;
                    break;
                case TAddField.type:
                    TAddField addFld = 
                        (TAddField) 
                        initiate(new TAddField());
                    document.addField(addFld.getList());
                    document.locked = false;
                    break;
                case TRecvFile.type:
                    view.setStatusText("uploading File...");
                    view.repaint();
                    initiate(new TRecvFile());
                    view.setStatusText("");
                    view.repaint();
                    document.locked = false;
                    break;
                case TUpdateLangId.type:
                    TUpdateLangId langId = 
                        (TUpdateLangId) 
                        initiate(new TUpdateLangId());
                    document.updateLangId(langId);
                    break;
                case TButton.type:
                    TButton button = 
                        (TButton)
                        initiate(new TButton());
                    document.button = button.button;
                    break;
                case TMenu.type:			// Form menus
					TMenu menu = (TMenu)initiate(new TMenu());
					document.addMenu(menu);
					break;
                case TFeatureExch.type:		// Negotiate features
                    // Reads the server's mask and keeps only the bits both sides support, then
                    // runs the same transaction again carrying the client mask. For example, a
                    // server mask of 0x00ff with a client mask of 0xfffb gives a common mask of
                    // 0x00fb.
                    TFeatureExch featEx = (TFeatureExch)initiate(new TFeatureExch());
                    srvFeatureMask = featEx.getSrvMask();
                    comFeatureMask = srvFeatureMask&cliFeatureMask;
                    featEx.setCliMask(cliFeatureMask);
                    initiate(featEx);
                    break;
                case TProcId.type:          // get procID		    
                    TProcId procId = (TProcId) initiate(new TProcId());
                    document.setProcId(procId.pid());
                    break;
                case TCreateObject.type:
                    TCreateObject createObj = new TCreateObject();
                    // The same object is run twice around the document call: once to read the
                    // request, and again after createLocalObject has acted on it. The invoke case
                    // below follows the same pattern, while destroy runs only once.
                    initiate(createObj);
                    document.createLocalObject(createObj);
                    initiate(createObj);
                    document.locked = false;
                    break;

                case TInvokeMethod.type:
                    TInvokeMethod invokeMethod = new TInvokeMethod();
                    initiate(invokeMethod);
                    document.invokeLocalMethod(invokeMethod);
                    initiate(invokeMethod);
                    document.locked = false;
                    break;

                case TDestroyObject.type:
                    TDestroyObject destroyObj = new TDestroyObject();
                    initiate(destroyObj);
                    document.destroyLocalObject(destroyObj);
                    document.locked = false;
                    break;

                default:
                    break;
                }
            } catch (IOException e) {
                // Any I/O failure ends the loop, just as the disconnect command does.
                e.printStackTrace();
                closeConnect = true;
            }
        } while (!closeConnect);
    }

    /**
     * Changing the client mask after the feature exchange does not recompute comFeatureMask.
     */
    public void setCliFeatureMask(int m) { 
        cliFeatureMask = m; 
    }

    public void setComFeatureMask(int m) { 
        comFeatureMask = m; 
    }

    public void setSrvFeatureMask(int m) { 
        srvFeatureMask = m; 
    }

    public String xlateMessage(int code) {
        // Valid only for codes 1 to 4: E_LOGIN_INCORRECT (3) reads errorMessage[2], while 0, the
        // success return of connect, throws ArrayIndexOutOfBoundsException.
        return (errorMessage[code-1]);
    }


}
