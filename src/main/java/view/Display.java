/*
 * Renders one screen box as a Swing panel, from a char grid and a parallel grid of long attribute
 * flags, both indexed [row][column] in box-local cells. A screen change runs updater first, which
 * drops the old field widgets and scans the grid for editor modes, title buttons, separators and
 * scroller headings. Then addField, addLinedraw and addTokenizedButton place widgets, frames and
 * pictures, and postUpdater turns option text into buttons, swaps in the new button and picture
 * lists and sets focus. paintComponent draws cells in runs of equal attributes, then borders,
 * fields, frames, scroller and cursor. Cell sizes, fonts, colours and event handling come from the
 * owning CharView, and while screenLocked is set nothing repaints.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import comm.IOHandler;
import comm.msg.MBox;
import comm.msg.MFld;

import doc.Document;
import doc.IlfStatement;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class performs the Swing GUI version of what used to be a completely
* text based screen management system.
*/
public class Display extends JPanel implements MouseListener
{
   public static final String what_str =
    "@(#)Appx $Header: /src/cvs/appx/Client/view/Display.java,v 1.122 2000/05/08 17:57:41 builder Exp $";

   public static final String version =
    "$Revision: 1.122 $ $Date: 2000/05/08 17:57:41 $";

   /**
    * While true, both repaint overloads and paintComponent return without drawing. The constructor
    * sets it, so the box paints nothing until unlockScreen is called.
    */
   public boolean screenLocked = false;

   /**
    * Scrollbar for the scroller region. It is laid out at the scroller's right edge by
    * updateScroller and is active only on the top box.
    */
   protected AppxScrollbar scrollB;
   /**
    * One-shot 750 ms timer that hides the scrollbar in space-saver mode when the last mouse
    * position is outside scrollBReg.
    */
   protected Timer scrollBT;
   /**
    * Last mouse position over the box, recorded by ScrollbarMotionHider and read by
    * ScrollbarTimer.
    */
   protected Point mouseLastPosition;
   /**
    * Pixel area around the scrollbar in which the mouse reveals it. It is set by updateScroller
    * and is null when the scrollbar is inactive.
    */
   protected Rectangle scrollBReg;

   /**
    * Owning view that supplies cell width and height, fonts, colour tables and feature flags. It
    * also receives the key, mouse, action and adjustment events of this box and its widgets.
    */
   private CharView parent;
   /**
    * Title-bar buttons. updater creates them when the title's last cell is reversed and removes
    * them when it is not.
    */
   private AppxButton closeBox;
   private AppxButton checkBox;
   /**
    * Always this panel; children are added to it through ViewLayout.
    */
   private JPanel cPane;
   /**
    * Hidden component that takes keyboard focus when no field widget has it, so keys still reach
    * the parent.
    */
   private AppxFocus catchFocus;
   /**
    * Print-on-screen panel. It exists only in the main box and is shown while printOnScreen is
    * set.
    */
   private PrintOnScreenPanel posPanel;
   /**
    * Control to focus after an update: the field containing the cursor cell, or failing that the
    * last enabled field found by postUpdater.
    */
   private AppxControl defaultFocus;
   /**
    * Enabled button whose action is Document.OPT_ENTER. postUpdater focuses it once and then
    * clears it.
    */
   private MenuButton defaultButton;
   /**
    * Last location tested by canDrop. Repeated calls for the same point reuse lastCanDrop without
    * recomputing.
    */
   private Point dropPoint;

   /**
    * Box position and size in cells. x and y are the box origin in screen cells and are subtracted
    * to turn host positions into local cells; width and height are cell counts.
    */
   private Rectangle bound;
   /**
    * Scroll region in local cells, or null. setScroller keeps it inside the box, at least 3
    * columns wide and below row 0.
    */
   private Rectangle scroller;
   /**
    * Scroller rectangle from the previous updateScroller call, used to clear the old CHR_SCROLL
    * flags when the region moves or goes away.
    */
   private Rectangle scrollerSave;
   /**
    * Scroller rectangle in pixels, including the insets.
    */
   private Rectangle scrollerReal;
   private Rectangle scrollActive;

   /**
    * Background image. paintComponent tiles it or places it once according to parent.basemode.
    */
   private Image tileImage;

   /**
    * MFld of each visible field added since the last updater, in arrival order. Picture fields are
    * not kept here.
    */
   private Vector fields = new Vector();
   /**
    * MBox line-draw frames, painted by drawFrame after the cell text.
    */
   private Vector frames = new Vector();
   private Vector lines = new Vector();
   private Vector tokenScans = new Vector();
   /**
    * Scan and date buttons placed beside fields. updater removes them all at the start of each
    * screen change.
    */
   private Vector scans = new Vector();
   /**
    * Cell rectangles of separator bars found by updater, painted by drawSep.
    */
   private Vector seps = new Vector();
   /**
    * Picture panels and tokenized buttons of the current screen. tempPic and tempBtn collect the
    * ones for the screen being built, and postUpdater removes the old sets and installs the new
    * ones.
    */
   private Vector pictures = new Vector();
   private Vector iconButtons = new Vector();
   /**
    * Null between postUpdater and the next updater. addField and addTokenizedButton recreate them
    * on demand.
    */
   private Vector tempPic = new Vector();
   private Vector tempBtn = new Vector();

   private Vector images = new Vector();
   private Vector picPanes = new Vector();
   private Vector scrollReg = new Vector();

   /**
    * Upper-case mnemonic characters already given to buttons on this screen. updater resets it to
    * "", and create_button skips these when it picks a mnemonic.
    */
   private String accelUsed;
   /**
    * Characters that create_button accepts as button mnemonics.
    */
   private String accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
   
   /**
    * The main box sits at 0,0, uses parent.boxInsets and owns the print-on-screen panel; other
    * boxes have a one-cell inset on every side.
    */
   private boolean isMainBox = false;
   /**
    * Only the top box draws the scroller slider and gets an active scrollbar.
    */
   private boolean isTopBox = false;
   /**
    * Only the focus box draws the cursor, enables its buttons and moves keyboard focus.
    */
   private boolean isFocusBox = false;
   private boolean hasTitle = false;
   /**
    * Cursor visibility, set by putCursor(boolean).
    */
   private boolean cursor = false;
   private boolean printOnScreen = false;
   /**
    * Set by updater when the title marks an ILF editor screen. It changes colouring, field
    * creation, drop handling and scroller drawing.
    */
   private boolean ilfEditor = false;
   private boolean lastCanDrop = false;
   /**
    * Set when addTokenizedButton finds an enabled ENTER button, and cleared by updater.
    */
   private boolean focusSet = false;


   /**
    * Identifier assigned by the parent through setBoxId; -1 until then.
    */
   private short boxId = -1;

   /**
    * Cursor cell in local coordinates. putCursor clamps it, and the row may equal bound.height,
    * the spare row.
    */
   private int cursorX;
   private int cursorY;
   private int lastOption;
   private int mask;

   /**
    * Number of heading rows (0, 1 or 2) above the scroller, found by updater. It sizes the heading
    * band in paintComponent and drawScroller.
    */
   private int headingDepth;

   /**
    * Flag bits for each cell. The foreground colour number is read by masking CHR_COLOR_FG and
    * shifting right 36, and the background by masking CHR_COLOR_BG and shifting right 32. Zero
    * means no explicit colour and n selects colorTable[n-1].
    */
   private long charAttributes [][];

   private char charArray [][]; // this is the 2d char array that backs up the display


   public void lockScreen()
      { screenLocked = true; }

   public void unlockScreen()
      { screenLocked = false; }

   /**
    * Builds an empty, locked box of width by height cells at cell position x,y. The main box also
    * gets the hidden print-on-screen panel.
    */
   public Display(CharView parent, int x, int y, int width, int height,
    boolean isMainBox)
   {
    // Creates a double-buffered JPanel.
    super(true);

    cPane = this;

    // Painting stays off until unlockScreen is called.
    lockScreen();

    this.parent = parent;

    setBackground(Color.red);

    this.isMainBox = isMainBox;

    /*
    * Allows our swing view to interact with the mouse and keyboard.
    */
    addMouseListener(this.parent);
    // Mouse and key events on the box itself go straight to the parent view.
    addKeyListener(this.parent);

    // ViewLayout, given the parent, places the children; each child is positioned through the cell
    // bounds it is given.
    cPane.setLayout( new ViewLayout( this.parent ) );

    setOpaque(true);

    setMask(0);

    /*
    * The main box carries the (initially hidden) print-on-screen panel.
    */
    if (this.isMainBox)
    {
     posPanel = new PrintOnScreenPanel(this.parent, this);
     posPanel.setVisible(false);
     cPane.add(posPanel);
     // The print panel occupies one 80-cell row at local row 21.
     posPanel.setCellBounds(0, 21, 80, 1);
    }

    /*
    * Creates a scroller for the CharView screen instance.
    */
    scrollB = new AppxScrollbar();
    // Scrollbar moves are handled by the parent view, not by this box.
    scrollB.addAdjustmentListener(this.parent);
    // Moving the mouse onto the scrollbar stops the hide timer.
    scrollB.addMouseListener(new ScrollbarMouseListener(this));

    scrollB.setOpaque(true);
    scrollB.setVisible(false);

    cPane.add(scrollB);

    scrollBT = new Timer(750, new ScrollbarTimer());
    // Single-shot: each start schedules one hide check.
    scrollBT.setRepeats(false);

    /*
    * This catches keyboard events that are used to manipulate the
    * screen instance when no field has the focus.
    */
    catchFocus = new AppxFocus(this);
    add(catchFocus);
    // Keys typed while catchFocus has focus also go to the parent.
    catchFocus.addKeyListener(this.parent);

    /*
    * Establish the boundary depictions for the screen instance.
    */
    bound = new Rectangle(x, y, width, height);

    // One row beyond bound.height. The accessors clamp the row to 0..bound.height, so writes at
    // row bound.height land in this spare row instead of failing.
    charArray = new char[bound.height+1][bound.width];

    charAttributes = new long[bound.height+1][bound.width];

    /*
    * Shows the scrollbar when the mouse comes near it and hides it
    * again when the mouse leaves.
    */
    addMouseMotionListener( new ScrollbarMotionHider(this) );
    // The motion listener reveals the scrollbar near it, and the exit listener starts the hide
    // timer when the mouse leaves the box.
    addMouseListener( new ScrollbarHider(this) );
   }

/**
* Draw Map Field -
*
* This routine will draw a field using this info from the MFld
* class.  It will actually construct an appropriate field type
* with the row, colum, rows, columns an type.
*
*/
   public void addField( MFld fld )
   {
      // Builds the Swing widget for a host field, marks its cells in the attribute grid and
      // records it in fields. Pictures and tokenized buttons are handled instead, without
      // recording. Any exception is printed and the rest of the field is skipped.
      int i;
      int row,col,cols;
      AppxControl field = null;

      // Host positions are 1-based screen cells. Subtracting 1 and the box origin makes them
      // local; for example host row 5 in a box at bound.y 2 becomes row 2. Rows past the bottom
      // are pulled up to the last row, while columns are used as given.
      fld.setRow(fld.getRow()-1-bound.y);
      fld.setCol(fld.getCol()-1-bound.x);
      if (fld.getRow() >= bound.height)
         { fld.setRow(bound.height-1); }

      row = fld.getRow();
      col = fld.getCol();
      cols = fld.getCols();

      // The attributes of the field's first cell decide visibility, colours, the picture case and
      // the field's stored attributes.
      long cellAttr = charAttributes[fld.getRow()][fld.getCol()];

      try
      {
         // No widgets are built in the ILF editor or without the GUI; in those cases only the
         // attribute marking below runs.
         if(!ilfEditor && parent.guiEnabled)
         {
            fld.setAttributes(cellAttr);
            // Invisible fields get no widget.
            if ((fld.getAttributes() & Document.CHR_INVIS_BASE) == 0L)
            {
               // Counts up to two empty cells after a token field, which the combo box may take
               // over for its drop-down.
               int specWidth = 0;
               /* check for an adjacent field that isn't scannable */
               if(fld.isScannable() && (fld.getSpecial() & MFld.FLD_SPEC_TOKEN) != 0)
               {
                  if(isCellEmpty(
                   fld.getRow(), fld.getCol()+fld.getCols()))
                  {	/* adjacent field not scannable ... */
                     specWidth++;
                     if(isCellEmpty(
                      fld.getRow(), fld.getCol()+fld.getCols()+1))
                     {	/* add another blank */
                        specWidth++;
                     }
                  }
                  // A token field narrower than 4 cells, even with the spare blanks, loses its
                  // token bit (the XOR clears it because it is set) and is built as an ordinary
                  // field. For example 2 columns plus 1 blank gives 3.
                  if(fld.getCols()+specWidth < 4)
                  {
                     fld.setSpecial(fld.getSpecial()^MFld.FLD_SPEC_TOKEN);
                  }
               }

               if(fld.isScannable() && (fld.getSpecial() & MFld.FLD_SPEC_TOKEN) != 0)
               {
                  // specWidth tells the combo box how many extra cells it may use beyond the
                  // field.
                  field = new AppxComboBox(
                   this, fld.getCol(), fld.getRow(), fld.getCols(),
                   fld.getRows(), specWidth);
                  // When the host sent no data, the text already painted in the field's cells
                  // becomes the field value. The value is the only combo entry, so setting index 0
                  // below finds one item.
                  if(fld.getData() == null)
                  {
                     fld.setData((new String(charArray[fld.getRow()],
                      fld.getCol(), fld.getCols())).trim());
                  }
                  ((AppxComboBox)field).addItem(fld.getData() == null ? "" : fld.getData());
                  ((AppxComboBox)field).setSelectedIndex(0);
                  // Associates the combo box with the token identified by the field's ap, version,
                  // id, signature and group.
                  if((fld.getSpecial() & MFld.FLD_SPEC_TOKEN) != 0)
                  {
                     ((AppxComboBox) field).setTokenKey(fld.getAp(),
                      fld.getVer(), fld.getId(), fld.getSig(), fld.getGroup());
                  }
               }
               else if (fld.getRows() > 1)
               {
                  // Multi-row fields become a text area.
                  field = new AppxTextArea( this, fld.getCol() , fld.getRow() , fld.getCols() , fld.getRows() );
                  if(fld.getData() == null)
                  {
                     // Without host data the rows are joined from the grid. Each trimmed row is
                     // added with a separating space, unless the text so far is empty or ends with
                     // the character 0xb6, in which case it is added directly. For example rows
                     // "abc" and "def" give "abc def".
                     String s = (new String(charArray[fld.getRow()] , fld.getCol() , fld.getCols())).trim();
                     for(i=1 ; i < fld.getRows() ; i++)
                     {
                        if(s.length() != 0 && s.charAt(s.length()-1) != 0xb6)
                           { s = s +" " + (new String(charArray[fld.getRow()+i] , fld.getCol() , fld.getCols())).trim(); }
                        else
                           { s = s + (new String(charArray[fld.getRow()+i] , fld.getCol() , fld.getCols())).trim(); }
                     }
                     fld.setData(s);
                  }
                  ((AppxTextArea)field).setText(fld.getData());
               }
               else
               {
                  // Logical fields (ELEM_LOG) become check boxes; every other single-row type
                  // becomes a text field.
                  if (fld.getType() != MFld.ELEM_LOG)
                  {
                     int protectedCells = 0;

                     // protectedCells counts the cells that are not fully editable, meaning the low
                     // two attribute bits are not both set. Any such cell forces a format field
                     // with a mask instead of a plain field.
                     for(i = 0; i < fld.getCols(); i++)
                     {
                        if ((charAttributes [fld.getRow()] [fld.getCol() + i] & Document.CHR_ED_BASE) != Document.CHR_ED_BASE)
                        {
                           protectedCells++;
                        }
                     }

                     if(protectedCells > 0)
                     {
                        // The last argument enables upper-case entry when the cell has CHR_UCS.
                        field = new AppxFormatField( this, fld.getCol() , fld.getRow() , fld.getCols() , fld.getRows() , (fld.getAttributes()&Document.CHR_UCS) != 0 );
                        // The default value is the untrimmed cell text, so it spans all cols
                        // characters.
                        if(fld.getData() == null) { fld.setData(new String(charArray[fld.getRow()] , fld.getCol() , fld.getCols())); }

                        // Each protected cell takes two mask characters (an escape and the
                        // literal) and each editable cell takes one 'C'. That makes the exact
                        // length cols+protectedCells. For example, 5 columns with 2 protected
                        // cells give a 7-character mask.
                        char[] maskChars = new char[fld.getCols()+protectedCells];

                        int    j = 0;

                        for(i = 0; i < fld.getCols(); i++)
                        {
                           if ((charAttributes [fld.getRow()] [fld.getCol() + i] & Document.CHR_ED_BASE) != Document.CHR_ED_BASE)
                           {
                              maskChars[j++] = '\\';

                              maskChars[j++] = charArray[fld.getRow()][fld.getCol() + i];
                           }
                           else
                           {
                              // Editable cells accept any character in the mask.
                              maskChars[j++] = 'C';
                           }
                        }

                        ((AppxFormatField)field).setMask(new String(maskChars));
                        ((AppxFormatField)field).setText(fld.getData());
                     }
                     else
                     {
                        // Every cell is editable, so a plain text field with no mask is used.
                        field = new AppxField( this, fld.getCol() , fld.getRow() , fld.getCols() , fld.getRows() , (fld.getAttributes()&Document.CHR_UCS) != 0 );
                        if(fld.getData() == null) { fld.setData(new String(charArray[fld.getRow()] , fld.getCol() , fld.getCols())); }
                        ((AppxField)field).setText(fld.getData());
                     }
                  }
                  else
                  {
                     field = new AppxCheckBox( this, fld.getCol() , fld.getRow() , fld.getCols() , fld.getRows() , (fld.getAttributes()&Document.CHR_UCS) != 0 );
                     if(fld.getData() == null) { fld.setData(new String(charArray[fld.getRow()] , fld.getCol() , fld.getCols())); }
                     // The first cell's character sets the tri-state: 1 for a yes character, 2 for
                     // a no character, 0 for anything else, as judged by the parent.
                     if(parent.isLogYes(charArray[fld.getRow()][fld.getCol()]))
                     {
                        ((AppxCheckBox)field).setAppxState(1);
                     }
                     else if(parent.isLogNo(charArray[fld.getRow()][fld.getCol()]))
                     {
                        ((AppxCheckBox)field).setAppxState(2);
                     }
                     else
                     {
                        ((AppxCheckBox)field).setAppxState(0);
                     }
                     // A check box whose attributes are not fully editable is shown disabled.
                     if((fld.getAttributes()&Document.CHR_ED_BASE)!= Document.CHR_ED_BASE)
                     { ((JComponent)field).setEnabled(false); }

                     if(!fld.isNullOk())
                     {
                        ((AppxCheckBox)field).setNullOk(false);
                     }
                     else
                     {
                        ((AppxCheckBox)field).setNullOk(true);
                     }
                  }
               }

               if( field != null)
               {
                  // Links the widget back to the MFld so focus handling, painting and updater can
                  // find and remove it.
                  fld.setGuiField((JComponent)field);
                  // Example: foreground bits holding 3 select colorTable[2].
                  if((cellAttr & Document.CHR_COLOR_FG) != 0)
                  {
                     ((JComponent)field).setForeground(
                      parent.colorTable[(int)((cellAttr & Document.CHR_COLOR_FG) >> 36) - 1]
                      );
                  }
                  // Without an explicit background, the edit background colour is used.
                  if((cellAttr & Document.CHR_COLOR_BG) != 0)
                  {
                     ((JComponent)field).setBackground(
                      parent.colorTable[(int)((cellAttr & Document.CHR_COLOR_BG) >> 32) - 1]
                      );
                  }
                  else
                  {
                     ((JComponent)field).setBackground(parent.editBgColor);
                  }

                  // A scan button goes in the cell right after a scannable non-token field when
                  // that cell is inside the box and blank or invisible, and either it is the last
                  // column or the next cell is blank or invisible and not fully editable. The
                  // button sits at column col+cols, is tracked in scans and reports to the parent.
                  if( fld.isScannable() && (fld.getSpecial() & MFld.FLD_SPEC_TOKEN) == 0 && cols + col < bound.width &&
                   (charArray[row][cols + col] == ' ' || (charAttributes[row][cols + col] & Document.CHR_INVIS_BASE) !=
                   0L) && (cols + col + 1 >= bound.width || (charArray[row][cols + col + 1] == ' ' ||
                   (charAttributes[row][cols + col + 1] & Document.CHR_INVIS_BASE) != 0L) &&
                   (charAttributes[row][cols + col + 1] & Document.CHR_ED_BASE) != Document.CHR_ED_BASE))
                  {
                     /*
                     * Add a scan push button next to the field.
                     */
                     field.addScanButton( true );
                     AppxButton b = new AppxButton(this , col + cols , row , AppxButton.SCAN );
                     scans.addElement( b );
                     b.addActionListener( parent );
                     b.addKeyListener( parent );
                     add( b );
                  }

                  // Type 7 fields that are not scannable get a date button in the same kind of
                  // free cell, but only when the parent has the date chooser feature.
                  if( !fld.isScannable() && fld.getType() == 7 && parent.checkForFeature( IOHandler.FEATURE_DATE_CHOOSER ) &&
                   cols + col < bound.width &&
                   (charArray[row][cols + col] == ' ' || (charAttributes[row][cols + col] & Document.CHR_INVIS_BASE) !=
                   0L) && (cols + col + 1 >= bound.width || (charArray[row][cols + col + 1] == ' ' ||
                   (charAttributes[row][cols + col + 1] & Document.CHR_INVIS_BASE) != 0L) &&
                   (charAttributes[row][cols + col + 1] & Document.CHR_ED_BASE) != Document.CHR_ED_BASE))
                  {
                     /*
                     * Add a scan push button next to the field.
                     */
                     field.addScanButton( true );
                     AppxButton b = new AppxButton(this , col + cols , row , AppxButton.DATE );
                     scans.addElement( b );
                     b.addActionListener( parent );
                     b.addKeyListener( parent );
                     add( b );
                  }

                  // The field starts with no user changes recorded.
                  field.setTouched( false );
                  add( (JComponent)field );
                  // The field covering the cursor cell becomes the focus target for postUpdater.
                  if(field.containsCell(cursorX, cursorY))
                  {
                     defaultFocus = field;
                  }

                  // Fields inside the scroller get a light gray line border.
                  if(scroller != null && scroller.contains(fld.getCol(), fld.getRow()))
                  {
                     fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.lightGray));
                  }
               }
            }
         }

         // Visible and picture fields mark their cells so that painting, the cursor and
         // isCellEmpty know what lies there. This runs even when no widget was built.
         if ((cellAttr & Document.CHR_INVIS_BASE) == 0L ||
            (cellAttr & Document.CHR_PICTURE) != 0)
         {
            for (i = 0; i < fld.getRows(); i++)
            {
               for (int j = 0; j < fld.getCols(); j++)
               {
                  // Check box cells get 0xb in the top nibble and other field cells get 0x1. The
                  // cursor and isCellEmpty test the top nibble against the same value,
                  // Document.CHR_ELEM_LOG.
                  if (fld.getType() == MFld.ELEM_LOG)
                     { charAttributes [row + i] [col + j] |= Document.CHR_ELEM_LOG; }
                  else
                     { charAttributes [row + i] [col + j] |= Document.CHR_ELEM_ALP_CONT; }
                  // CHR_PSEUDO makes paintComponent give these cells field colours and an outline.
                  if (fld.isNullOk())
                  {
                     charAttributes [row + i] [col + j] |= (Document.CHR_NULL_OK | Document.CHR_PSEUDO);
                  }
               }
            }

            // A picture field's data chooses the content: a leading "@" makes a tokenized button
            // from the token string, a leading "$" loads the rest of the text as the tile image,
            // and anything else is a picture source for an ImgPanel.
            if((cellAttr & Document.CHR_PICTURE) != 0 && fld.getRows() > 0 && fld.getCols() > 0)
            {  // add a tokenized button, tile image or picture of the field's size
               String url = fld.getData();
               if(url != null && url.startsWith("@"))
               {
                  addTokenizedButton(url, row, col, fld.getRows(), cols);
               }
               else if(url != null && url.startsWith("$"))
               {
                  setTileImage(parent.loadImage(url.substring(1), true));
               }
               else
               {
                  ImgPanel picture = null;
                  // Searches from the newest entry for a panel already at this top-left cell. A
                  // match is taken out of pictures so that postUpdater does not remove it, and it
                  // then goes into tempPic for reuse.
                  for(i = pictures.size()-1; i >= 0 && picture == null; i--)
                  {  // take over a picture already placed at this location
                     picture = (ImgPanel)(pictures.elementAt(i));
                     Rectangle picBounds = picture.getCellBounds();
                     if(col == picBounds.x && row == picBounds.y)
                     { pictures.removeElementAt(i); }
                     else
                     { picture = null; }
                  }
                  try
                  {
                     Applet parentApplet = parent.getMainApplet();
                     if (tempPic == null)
                     { tempPic = new Vector(); }
                     if(picture == null)
                     {  // make new one
                        picture = new ImgPanel(parentApplet,
                         url, col, row, cols, fld.getRows(),
                         (cellAttr&0x100L) != 0);
                        add(picture);
                        // Shifts the panel by the box insets after adding it.
                        picture.setLocation(picture.getLocation().x + getInsets().left,
                         picture.getLocation().y + getInsets().top);
                        picture.setVisible(true);
                        tempPic.addElement(picture);
                     }
                     else
                     {  // reuse old one and just reload it as needed
                        tempPic.addElement(picture);
                        picture.setURL(parentApplet, url,
                         (cellAttr&0x100L) != 0);
                     }
                  }
                  catch(Exception e)
                  {
                     System.err.println("Display.addField() ImagePanel creation failed"
                      +" - Null Pointer");
                     e.printStackTrace();
                  }
               }
               // Picture cells end here, so they never enter fields.
               return;
            }
            fields.addElement(fld);
            if(fld.getType() == MFld.ELEM_LOG && parent.guiEnabled)
            {
               // Marks the first cell of a GUI check box with CHR_INVIS so the grid character
               // under the widget is not painted.
               charAttributes[row][col] |= Document.CHR_INVIS;
            }
         }

      }
      catch( Exception e )
      {
         System.err.println("Display.addField() Exception=" + e);
         e.printStackTrace();
      }
   }

/**
* This routine will attempt to draw a linedraw box.
* There is no checking for correctness ... yet.
*
*/
   public void addLinedraw(MBox b)
   {
      // Records a line-draw box for painting. The text on its top row between the begin and end
      // columns becomes the box label, and those cells are blanked so the label is drawn only in
      // the frame's gap.
      int x1, y1, w, i;

      x1 = b.begin.column-bound.x;
      y1 = b.begin.row-bound.y;
      // Width of the top row in cells, inclusive of both ends. For example begin column 10 and end
      // column 19 in a box at bound.x 0 give 10.
      w = b.end.column-bound.x-x1+1;

      try
      {
         b.label = (new String(charArray[y1], x1, w)).trim();
         for(i = 0; i < w; i++) { charArray[y1][x1+i] = 0x20; }
      }
      catch(Exception e)
      {
         // On a range error the label stays unset, but the box is still added below.
         System.err.println("Display.addLinedraw() error parsing label, y1="
          + y1 + ", x1=" + x1 + ", w=" + w);
      }

      frames.addElement(b);
   }


   /**
    * Places a MenuButton over rows by cols local cells starting at y,x. Its look comes from data,
    * a string of "@"-separated KEY=value tokens read in order, so a later token overrides an
    * earlier one.
    */
   public void addTokenizedButton(String data, int y, int x, int rows, int cols)
   {

      MenuButton b = null;
      MenuButton bb;
      int action, i;
      int widgtype = 0;

      // Blanks the covered cells so that the grid text under the button is not painted.
      for (i = y; i < y + rows; i++)
         for (int j = x; j < x + cols; j++)
            { putChar(j, i, ' '); }

      /*
      * Collect the button options on a template button.
      */
      bb = new MenuButton(this);

      bb.setFocusPainted(false);
      bb.setMargin(new Insets(2, 14, 2, 14));
      bb.setVerticalTextPosition(SwingConstants.CENTER);
      bb.setHorizontalTextPosition(SwingConstants.CENTER);

      // In the image editor every button gets action command 200, and SAC tokens are ignored.
      if(parent.imageEditor) { bb.setActionCommand("200"); }

      try
      {
         if (tempBtn == null) { tempBtn = new Vector(); }
         if (b == null)
         {
            // A new button is placed, reports to the parent and is recorded in tempBtn, which
            // postUpdater installs as iconButtons.
            b = new MenuButton(this, x, y, cols, rows);
            b.addActionListener(parent);
            b.addKeyListener(parent);
            add(b);
            b.setVisible(true);
            tempBtn.addElement(b);
         }
         else
         {
            b.setCellBounds(x, y, cols, rows);
            tempBtn.addElement(b);
         }

         // Default enabled state; an SE token or the widget type can change it later.
         if( isFocusBox ) { bb.setEnabled(true); }
         else { bb.setEnabled(false); }

         StringTokenizer toke = new StringTokenizer(data, "@");
         while(toke.hasMoreTokens())
         {
            /*
            * Get the next token.
            */
            String token = toke.nextToken();

            if(token.startsWith("SWT="))
            {
               // Widget types 1 to 3 reset margins, borders and text placement; other values get
               // the type 1 look. The SDI handling depends on this type being set earlier.
               widgtype = Integer.parseInt(token.substring(4));
               bb.setWidgetType(widgtype);
               switch (widgtype)
               {
                  case 1:  // REGULAR
                     bb.setFocusPainted(false);
                     bb.setMargin(new Insets(2, 14, 2, 14));
                     break;

                  case 2:  // CHECKBOX
                     bb.setBorderPainted(false);
                     bb.setContentAreaFilled(false);
                     bb.setHorizontalTextPosition(SwingConstants.LEFT);
                     bb.setHorizontalAlignment(SwingConstants.LEFT);
                     bb.setFocusPainted(false);
                     bb.setMargin(new Insets(0, 0, 0, 0));
                     bb.setEnabled(true);
                     break;

                  case 3:  // TEXTBUTTON
                     bb.setBorderPainted(false);
                     bb.setVerticalTextPosition(SwingConstants.BOTTOM);
                     bb.setContentAreaFilled(false);
                     bb.setFocusPainted(false);
                     bb.setMargin(new Insets(0, 0, 0, 0));
                     bb.setEnabled(false);
                     break;

                  default:
                     bb.setFocusPainted(false);
                     bb.setMargin(new Insets(2, 14, 2, 14));
                     break;
               }
            }
            if( token.startsWith("SAC=") && !parent.imageEditor)
            {
               bb.setActionCommand(token.substring(4));
            }
            if(token.startsWith("STTT="))
            {
               bb.setToolTipText(token.substring(5));
            }
            // The colour is either "%r,g,b" or a 1-based colorTable index. For example
            // "SBC=%255,0,0" gives pure red and "SBC=3" gives colorTable[2]; parse errors are
            // printed and ignored.
            if( token.startsWith("SBC="))
            {
               try {
                  String colorSpec = token.substring(4);
                  if (colorSpec.startsWith("%")) {
                     StringTokenizer stoke = new StringTokenizer(token.substring(5), ",");
                     int red = Integer.parseInt(stoke.nextToken());
                     int green = Integer.parseInt(stoke.nextToken());
                     int blue = Integer.parseInt(stoke.nextToken());
                     bb.setBackground(new Color(red, green, blue));
                  } else {
                     bb.setBackground(parent.colorTable[Integer.parseInt(token.substring(4))-1]);
                  }
               }
               catch (Exception e)
               {
                  System.err.println("Display.addField() bad color index "+token);
               }

            }
            // SF=family,style,step. Style "bold+italic" becomes "bolditalic" for Font.decode. A
            // step above 9 is a byte value read as negative, so 254 becomes -2. A non-zero step
            // scales the normal font size by 10% per step: size 12 with step 2 gives 12+2.4,
            // truncated to 14.
            if(token.startsWith("SF="))
            {
               StringTokenizer stoke = new StringTokenizer(token.substring(3), ",");
               try
               {
                  String family = stoke.nextToken();
                  String style = stoke.nextToken().toLowerCase();
                  int sizeStep = Integer.parseInt(stoke.nextToken());
                  if(style.equals("bold+italic"))
                  {
                     style = "bolditalic";
                  }
                  String fontName = family.concat("-"+style);
                  if(sizeStep > 9)
                  {
                     sizeStep -= 256;
                  }
                  // With step 0 no size is added, so Font.decode uses its default size.
                  if(sizeStep != 0)
                  {
                     int fontSize = (int)(parent.normalFont.getSize() + (sizeStep * .1) * parent.normalFont.getSize());
                     fontName = fontName.concat("-"+fontSize);
                  }
                  bb.setFont(Font.decode(fontName));
               }
               catch(Exception ee)
               {
                  System.err.println("DIsplay.addField() bad setFont "+ee+","+token);
               }
            }
            // Same colour rules as SBC, applied to the foreground.
            if( token.startsWith("SFC="))
            {
               try
               {
                  String colorSpec = token.substring(4);
                  if(colorSpec.startsWith("%"))
                  {
                     StringTokenizer stoke = new StringTokenizer(token.substring(5), ",");
                     int red = Integer.parseInt(stoke.nextToken());
                     int green = Integer.parseInt(stoke.nextToken());
                     int blue = Integer.parseInt(stoke.nextToken());
                     bb.setForeground(new Color(red, green, blue));
                  }
                  else
                  {
                     bb.setForeground(parent.colorTable[Integer.parseInt(token.substring(4))-1]);
                  }
               }
               catch (Exception e)
               {
                  System.err.println("Display.addField() bad color index "+token);
               }
            }
            // True/false tokens count as true when the value starts with "T".
            if( token.startsWith("SRE="))
            {
               bb.setRolloverEnabled(
                token.substring(4).startsWith("T"));
            }
            // A rollover icon also switches rollover on.
            if( token.startsWith("SRI="))
            {
               bb.setRolloverEnabled(true);
               bb.setRolloverIcon(loadIcon(token.substring(4)));
            }
            if( token.startsWith("SDI="))
            {
               // For type 3 buttons the icon is scaled to the button's cells and used as both the
               // normal and the disabled icon.
               if (widgtype == 3) {
                  bb.setIcon(loadIcon(token.substring(4), cols, rows));
                  bb.setDisabledIcon(bb.getIcon());
               } else {
                  bb.setDisabledIcon(loadIcon(token.substring(4)));
               }
            }
            if( token.startsWith("SRSI="))
            {
               bb.setRolloverSelectedIcon(loadIcon(
                token.substring(5)));
            }
            if( token.startsWith("SPI="))
            {
               bb.setPressedIcon(loadIcon(token.substring(4)));
            }
            if( token.startsWith("SSI="))
            {
               bb.setSelectedIcon(loadIcon(token.substring(4)));
            }
            if( token.startsWith("SI="))
            {
               bb.setIcon(
                loadIcon(token.substring(3)));
            }
            if( token.startsWith("ST="))
            {
               bb.setText(token.substring(3));
            }
            if( token.startsWith("SS="))
            {
               bb.setSelected(
                token.substring(3).startsWith("T"));
            }
            if( token.startsWith("SBP="))
            {
               bb.setBorderPainted(
                token.substring(4).startsWith("T"));
            }
            // Unknown style numbers leave the border unchanged, but border painting is switched on
            // in every case.
            if( token.startsWith("SB="))
            {
               Border border = null;
               try
               {
                  switch(Integer.parseInt(token.substring(3)))
                  {
                     case Document.BORDER_STYLE_SIMPLE_LINE:
                        border = BorderFactory.createLineBorder(Color.darkGray);
                       break;
                     case Document.BORDER_STYLE_SIMPLE_LINE_WIDER:
                        border = BorderFactory.createLineBorder(Color.darkGray, 2);
                       break;
                     case Document.BORDER_STYLE_ETCHED_SUNKEN:
                        border = BorderFactory.createEtchedBorder(Color.white, Color.gray);
                       break;
                     case Document.BORDER_STYLE_ETCHED_RAISED:
                        border = BorderFactory.createEtchedBorder(Color.gray, Color.white);
                       break;
                     case Document.BORDER_STYLE_BEVEL_SUNKEN:
                        border = BorderFactory.createLoweredBevelBorder();
                       break;
                     case Document.BORDER_STYLE_BEVEL_RAISED:
                        border = BorderFactory.createRaisedBevelBorder();
                       break;
                     case Document.BORDER_STYLE_SOFT_BEVEL_SUNKEN:
                        border = new SoftBevelBorder(SoftBevelBorder.LOWERED);
                       break;
                     case Document.BORDER_STYLE_SOFT_BEVEL_RAISED:
                        border = new SoftBevelBorder(SoftBevelBorder.RAISED);
                       break;
                     default:
                       break;
                  }
               }
               catch(Exception e)
               {
                  System.err.println("@SB= exception="+e);
               }
               if(border != null)
               {
                  bb.setBorder(border);
               }
               bb.setBorderPainted(true);
            }
            if( token.startsWith("SFP="))
            {
               bb.setFocusPainted(token.substring(4).startsWith("T"));
            }
            if( token.startsWith("SE="))
            {
               bb.setEnabled(
                token.substring(3).startsWith("T"));
            }
            if( token.startsWith("SCAF="))
            {
               bb.setContentAreaFilled(
                token.substring(5).startsWith("T"));
            }
            // The value names a SwingConstants int field, such as "LEFT", read by reflection. A
            // bad name is printed and ignored.
            if( token.startsWith("SHA="))
            {
               try
               {
                  bb.setHorizontalAlignment(
                   SwingConstants.class.getField(
                   token.substring(4)).getInt(bb));
               }
               catch(Exception e)
               {
                  System.err.println("Display.addField() Bad attribute, token="
                   +token+", e="+e);
               }
            }
            if( token.startsWith("SVA="))
            {
               try
               {
                  bb.setVerticalAlignment(
                   SwingConstants.class.getField(
                   token.substring(4)).getInt(bb));
               }
               catch(Exception e)
               {
                  System.err.println("Display.addField() Bad attribute, token="
                   +token);
               }
            }
            if( token.startsWith("SHTP="))
            {
               try
               {
                  bb.setHorizontalTextPosition(
                   SwingConstants.class.getField(
                   token.substring(5)).getInt(bb));
               }
               catch(Exception e)
               {
                  System.err.println("Display.addField() Bad attribute, token="
                   +token);
               }
            }
            if( token.startsWith("SVTP="))
            {
               try
               {
                  bb.setVerticalTextPosition(
                   SwingConstants.class.getField(
                   token.substring(5)).getInt(bb));
               }
               catch(Exception e)
               {
                  System.err.println("Display.addField() Bad attribute, token="
                   +token);
               }
            }
            // Omitted margins take defaults: top 0, left = top, bottom = top, right = left. For
            // example "SM=4" gives 4,4,4,4 and "SM=2,6" gives 2,6,2,6.
            if( token.startsWith("SM="))
            {   // top, left, bottom, right (any can be omitted)
               StringTokenizer stoke = new StringTokenizer(token.substring(3), ",");
               try
               {
                  int top, left, bottom, right;
                  if(stoke.hasMoreTokens()) { top = Integer.parseInt(stoke.nextToken()); } else { top = 0; }
                  if(stoke.hasMoreTokens()) { left = Integer.parseInt(stoke.nextToken()); } else { left = top; }
                  if(stoke.hasMoreTokens()) { bottom = Integer.parseInt(stoke.nextToken()); } else { bottom = top; }
                  if(stoke.hasMoreTokens()) { right = Integer.parseInt(stoke.nextToken()); } else { right = left; }
                  bb.setMargin(new Insets(top, left, bottom, right));
               }
               catch(Exception e)
               {
                  System.err.println("Display.addfield() setMargin() failed token=" +token);
               }
            }

            // Omitted offsets default to bottom = 2*top and right = 2*left, and byte values above
            // 127 wrap negative. For example "SOFF=3" gives top 3, left 3, bottom 6, right 6, and
            // 250 becomes -6. setOffset takes left, top, bottom, right.
            if( token.startsWith("SOFF="))
            {   // values above 127 are negative offsets
               StringTokenizer stoke = new StringTokenizer(token.substring(5), ",");
               try
               {
                  int top, left, bottom, right;
                  if(stoke.hasMoreTokens()) { top = Integer.parseInt(stoke.nextToken()); } else { top = 0; }
                  if(stoke.hasMoreTokens()) { left = Integer.parseInt(stoke.nextToken()); } else { left = top; }
                  if(stoke.hasMoreTokens()) { bottom = Integer.parseInt(stoke.nextToken()); } else { bottom = top*2; }
                  if(stoke.hasMoreTokens()) { right = Integer.parseInt(stoke.nextToken()); } else { right = left*2; }
                  if(top > 127) { top = top-256; }
                  if(left > 127) { left = left-256; }
                  if(bottom > 127) { bottom = bottom-256; }
                  if(right > 127) { right = right-256; }
                  bb.setOffset(left, top, bottom, right);
               }
               catch(Exception e)
               {
                  System.err.println("Display.addfield() setOffset() failed token=" +token);
               }
            }
            // The mnemonic is the character right after "=". Its upper-case form is added to
            // accelUsed so create_button does not pick it again.
            if( token.startsWith("SMN=") && token.length() > 4)
            {
               bb.setMnemonic(
                token.charAt(4));
               accelUsed += token.substring(4,  5).toUpperCase();
            }

            // The mnemonic value comes from the named public int field of the button's class, read
            // by reflection.
            if( token.startsWith("SMMK="))
            {
               try
               {
                  bb.setMnemonic(
                     bb.getClass().getField(
                     token.substring(5)).getInt(bb)
                   );
               }
               catch (Exception ee) {
                  System.err.println("Display.addField() Bad attribute, token="
                   +token);
               }
            }

         } //end while

         // Copies the collected options onto the placed button.
         b.updateOptions(bb);

         try
         {
            // A numeric action equal to OPT_ENTER on an enabled button makes it the default button
            // and sets focusSet. Non-numeric commands are ignored.
            action = Integer.parseInt(b.getActionCommand());
            if (action == Document.OPT_ENTER) {
               if (b.isEnabled()) {
                  defaultButton = b;
                  focusSet = true;
               }
            }
         }
         catch (NumberFormatException ignore) {}

      }
      catch( Exception e )
      {
         System.err.println("Display.addField() MenuButton creation failed"+
          " - Null Pointer e=" + e);
         e.printStackTrace();
      }
   }

   /**
    * Size changes are handled by the parent view.
    */
   public void adjustSize(int wi, int hi, int aw, int bh)
   {
      parent.adjustSize(wi, hi, aw, bh);
   }


/**
* Returns whether a drop is allowed at the given location and moves
* the cursor there when it is.
*/
   public boolean canDrop( Point location)
   {
     // Recomputed only when the point changes, so repeated drag events over one point cost nothing
     // and do not move the cursor again.
     if(dropPoint == null || !dropPoint.equals(location))
     {
        dropPoint = new Point(location);
        lastCanDrop = false;
        // The cell under the drop point. Any index out of range throws, is swallowed, and leaves
        // the drop refused.
        int row = (location.y - getInsets().top) / parent.charHeight;
        // Pixel to cell: subtract the inset, then divide by the cell size.
        int col = (location.x - getInsets().left) / parent.charWidth;
        try{
           if(ilfEditor)
           {
              // In the ILF editor a row accepts drops when column 0 or column 15 is fully
              // editable.
              if ((charAttributes[row][0] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE ||
                 (charAttributes[row][15] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE)
              { lastCanDrop = true; }
           }
           else if(parent.imageEditor)
           {
              // The image editor accepts a drop anywhere.
              lastCanDrop = true;
           }
           else if ((charAttributes[row][col] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE)
           { lastCanDrop = true; }
        }
        catch(Exception e) { }

        if(lastCanDrop)
        {
           // An accepted drop point is reported in the status line and the cursor moves there.
           parent.setStatusText("Drop row=" + row + ", col=" + col);
           putCursor(col, row);
           repaint();
        }
     }
     return lastCanDrop;
   }

   public int charHeight() { return parent.charHeight; }
   public int charWidth() { return parent.charWidth; }
   /**
    * Clamps value into [min, max]. Both ends are inclusive.
    */
   private int checkBounds(int value, int min, int max)
   {
      // Example: checkBounds(85, 0, 79) returns 79.
      if (value < min)
         return min;
      else if (value > max)
         return max;
      return value;
   }


   /**
    * Drops all line-draw frames; the grid text is left alone.
    */
   public void clearLinedraw()
   {
      frames = new Vector();
   }


   /**
    * Blanks characters and clears attributes over r widened by one cell on each side and cut to
    * the box. For r at x 5 with width 3, in a box at bound.x 0 and 80 wide, columns 4 through 8
    * are cleared. Regions entirely outside the box are ignored.
    */
   public void clearRegion(Rectangle r)
   {
      Point from = new Point(r.x - 1, r.y - 1);
      Point to = new Point(r.x + r.width, r.y + r.height);
      Point boxMin = new Point(bound.x, bound.y);
      // The row limit includes the spare row below the box.
      Point boxMax = new Point(bound.x + bound.width - 1, bound.y + bound.height);

      if (to.x < boxMin.x || to.y < boxMin.y || from.x > boxMax.x || from.y > boxMax.y)
         return;

      if (from.x < boxMin.x)
         from.x = boxMin.x;
      if (from.y < boxMin.y)
         from.y = boxMin.y;
      if (to.x > boxMax.x)
         to.x = boxMax.x;
      if (to.y > boxMax.y)
         to.y = boxMax.y;

      from.x -= bound.x;
      from.y -= bound.y;

      to.x -= bound.x;
      to.y -= bound.y;

      for (int i = from.y; i <= to.y; i++)
         for (int j = from.x; j <= to.x; j++)
         {
            charArray [i] [j] = 0x20;
            charAttributes [i] [j] = 0;
         }

      return;
   }


   /**
    * Drop strings carry a kind at index 1, a 3-character file code at 2-4, an 8-character label at
    * 5-12 and a 22-character name at 13-34. Kind 2 gives the file code, 3 gives "file:label" and 4
    * gives "file:name"; any other kind gives "". The result is trimmed.
    */
   private String convertDropToPlainText(String str)
   {
      String work = null;
      if(str.charAt(1) == '2')
      {
         work = str.substring(2, 5);
      }
      else if(str.charAt(1) == '3')
      {
         work = str.substring(2, 5) + ":" + str.substring(5, 13);
      }
      else if(str.charAt(1) == '4')
      {
         work = str.substring(2, 5) + ":" + str.substring(13, 35);
      }
      else { work = ""; }
      return(work.trim());
   }


   /**
    * Turns a parsed option into a tokenized button string and passes it to addTokenizedButton.
    * Labels that are null or empty produce nothing. It relies on accelUsed having been set, as
    * updater does.
    */
   private void create_button(int y, int x, int rows, int cols, int option, String label)
   {
      String s;
      int i, j;
      int bold;

      if (label == null || label.length() == 0)
         return;

      s = "";

      // Determine if this button is formatted in bold font.
      bold = 0;
      // Any bold cell in the covered area makes the whole button use the bold footer font and the
      // bold foreground colour.
      for (i = 0; bold == 0 && i < cols; i++)
         for (j = 0; bold == 0 && j < rows; j++)
            if ((charAttributes [y + j] [x + i] & Document.CHR_BOLD) != 0)
               bold = 1;

      // Start creating command string.
      s += ("@ST=" + label);

      // Add command option for button.
      s += ("@SAC=" + option);

      // Add tool tip text for this push button.
      s += ("@STTT=User Option " + option);

      // Disable buttons unless this is the focus box.
      if (isFocusBox)
         s += ("@SE=T");
      else
         s += ("@SE=F");

      // Add the font format for this button.
      if (bold == 0)
      {
         // The font token is "family,style,0"; step 0 leaves the size to Font.decode.
         s += ("@SF=" + parent.footerFont.getName());
         if (parent.footerFont.isPlain())
            s += ",plain";
         else if (parent.footerFont.isBold() && !parent.footerFont.isItalic())
            s += ",bold";
         else if (parent.footerFont.isItalic() && !parent.footerFont.isBold())
            s += ",italic";
         else if (parent.footerFont.isItalic() && parent.footerFont.isBold())
            s += ",bold+italic";
         s += ",0";
      }
      else
      {
         s += ("@SF=" + parent.footerFontB.getName());
         if (parent.footerFontB.isPlain())
            s += ",plain";
         else if (parent.footerFontB.isBold() && !parent.footerFontB.isItalic())
            s += ",bold";
         else if (parent.footerFontB.isItalic() && !parent.footerFontB.isBold())
            s += ",italic";
         else if (parent.footerFontB.isItalic() && parent.footerFontB.isBold())
            s += ",bold+italic";
         s += ",0";
        // Add the font foreground color based on the bold appearance of this txt.
        s += "@SFC=%" + parent.boldFgColor.getRed() + "," +
         parent.boldFgColor.getGreen() + "," +
         parent.boldFgColor.getBlue();
      }

      // Disable buttons unless this is the focus box.
      if (isFocusBox)
         s += ("@SE=T");
      else
         s += ("@SE=F");

      // Pick an unused mnemonic and add the button to the content pane.
      String ul = label.toUpperCase();
      // Starts with the label's first letter and moves right through non-blank characters until it
      // finds one allowed by accelList and not yet in accelUsed. For example "SAVE" with S already
      // used gives A. If every candidate is taken, the last non-blank character tried is used.
      char c = ul.charAt(0);
      for(i = 1; i < ul.length() && (accelList.indexOf(c) < 0 || accelUsed.indexOf(c) >= 0); i++)
      {
         if(ul.charAt(i) != ' ')
            c = ul.charAt(i);
      }
      s += ("@SMN=" + c);
      addTokenizedButton(s, y, x, rows, cols);
   }


   /**
    * Paints the box frame over the full size including insets. Without the GUI it is a black
    * rectangle starting halfway down the top inset; the web look uses three nested rectangles;
    * otherwise it is a two-pixel bevel. The title, when present, is painted last.
    */
   private void drawBorder( Graphics g, boolean title )
   {
      int x = 0;
      int y = 0;
      int width = getInsets().left + getSize().width + getInsets().right - 1;
      int height = getInsets().top + getSize().height + getInsets().bottom - 1;

      if(!parent.guiEnabled)
      {
         int top = getInsets().top / 2;
         int rectHeight = height - getInsets().top;

         g.setColor( Color.black );
         g.drawRect( 0, top, width, rectHeight );
      }
      else if(parent.isWebLook())
      {
         g.setColor(parent.frameBgColor);
         g.drawRect(x, y, width, height);
         g.drawRect(x+1, y+1, width-2, height-2);
         g.drawRect(x+2, y+2, width-4, height-4);
      }
      else
      // draw pseudo 3D border
      {
         // A titled box gets black and light gray edges, and an untitled box gets white and gray,
         // which reverses the apparent bevel.
         if( title ) { g.setColor( Color.black ); }
         else { g.setColor( Color.white ); }
         g.drawLine( x, height, width, height );
         g.drawLine( width, y, width, height );

         width--;
         height--;

         if( title ) { g.setColor( Color.lightGray ); }
         else { g.setColor( Color.gray ); }
         g.drawLine( x, y, x, height );
         g.drawLine( x, y, width, y );

         x++;
         y++;

         g.setColor( Color.gray );
         g.drawLine( x, height, width, height );
         g.drawLine( width, y, width, height );

         width--;
         height--;

         g.setColor( Color.white );
         g.drawLine( x, y, x, height );
         g.drawLine( x, y, width, y );

         x++;
         y++;

         // If highlighted then show button box.
         if ( closeBox != null)
         {
            // The close box is visible only while the title is drawn.
            if( title )
            {
        if( closeBox != null ) { closeBox.setVisible( true ); }
            }
            else
            {
        if(closeBox != null) { closeBox.setVisible( false ); }
            }
         }
			if( checkBox != null ) 
			{
				if( title && parent.isWebLook()) 
				{
					checkBox.setVisible(true);
				} 
				else
				{
					checkBox.setVisible(false);
				}
			}
      }


      // The title bar is drawn for boxes with a title, or for all boxes when the parent uses
      // window-style title bars.
      if( parent.guiEnabled && (parent.windowsTitleBar || hasTitle()) ) { drawTitle( g ); }
   }

   /**
    * Draws the cursor, in XOR mode so that a second call erases it. localScale adds the box
    * position, plus one cell for non-main boxes, so the cursor can be drawn on a parent's graphics
    * context. Inside the scroller of the top box the row slider replaces the cursor.
    */
   public void drawCursor(Graphics g, boolean localScale)
   {
      int offx = 0;
      int offy = 0;

      if(!isFocusBox) { return; }

      if(parent.guiEnabled && scroller != null &&
       scroller.contains(cursorX, cursorY) && isTopBox && !ilfEditor && parent.checkForFeature(128))
      {
         // Called for its side effect: it moves keyboard focus to the field under the cursor, or
         // to catchFocus.
         isGuiField(cursorX, cursorY, true);
         drawSlider(g, localScale);
         return;
      }

      // The block is not drawn under a splash image or over a cell that has a field widget.
      if( cursor && parent.splashImage == null && !isGuiField(cursorX, cursorY, true) )
      {
         if(localScale)
         { offx += getLocation().x;
          offy += getLocation().y;
         if(!isMainBox)
         { offx += parent.charWidth;
          offy += parent.charHeight; }
         }

         g.setColor( Color.black );
         // Tab cells XOR against white, other cells against the background.
         if((charAttributes[cursorY][cursorX] & Document.CHR_TAB_BASE) != 0)
         { g.setXORMode( Color.white ); }
         else
         { g.setXORMode( getBackground() ); }
         if(parent.guiEnabled &&
          (charAttributes[cursorY][cursorX] & Document.CHR_ELEM_DEFINED)
          == Document.CHR_ELEM_LOG)
         {  // check box cell: outline only
            // Check box cells get a short hollow outline instead of the full block.
            g.drawRect( cursorX * parent.charWidth + getInsets().left - 1 + offx,
             cursorY * parent.charHeight + getInsets().top + 2 + 4 + offy,
             parent.charWidth+1, parent.charHeight - 2 - 9 );
         }
         else
         {
            g.fillRect( cursorX * parent.charWidth + getInsets().left - 1 + offx,
             cursorY * parent.charHeight + getInsets().top + 2 + 1 + offy,
             parent.charWidth+1, parent.charHeight - 2 - 2 );
         }
         g.setPaintMode();
      }
   }

/**
* Same as drawCursor, but uses drawSlider2 for the scroller.
*
*/
   public void drawCursor2(Graphics g, boolean localScale)
   {
      // Identical to drawCursor except that the scroller row is shown with drawSlider2.
      int offx = 0;
      int offy = 0;

      if(!isFocusBox) { return; }

      if(parent.guiEnabled && scroller != null &&
       scroller.contains(cursorX, cursorY) && isTopBox && !ilfEditor && parent.checkForFeature(128))
      {
         isGuiField(cursorX, cursorY, true);
         drawSlider2(g, localScale);
         return;
      }

      if( cursor && parent.splashImage == null && !isGuiField(cursorX, cursorY, true) )
      {
         if(localScale)
         { offx += getLocation().x;
          offy += getLocation().y;
         if(!isMainBox)
         { offx += parent.charWidth;
          offy += parent.charHeight; }
         }

         g.setColor( Color.black );
         if((charAttributes[cursorY][cursorX] & Document.CHR_TAB_BASE) != 0)
         { g.setXORMode( Color.white ); }
         else
         { g.setXORMode( getBackground() ); }
         if(parent.guiEnabled &&
          (charAttributes[cursorY][cursorX] & Document.CHR_ELEM_DEFINED)
          == Document.CHR_ELEM_LOG)
         {  // check box cell: outline only
            g.drawRect( cursorX * parent.charWidth + getInsets().left - 1 + offx,
             cursorY * parent.charHeight + getInsets().top + 2 + 4 + offy,
             parent.charWidth+1, parent.charHeight - 2 - 9 );
         }
         else
         {
            g.fillRect( cursorX * parent.charWidth + getInsets().left - 1 + offx,
             cursorY * parent.charHeight + getInsets().top + 2 + 1 + offy,
             parent.charWidth+1, parent.charHeight - 2 - 2 );
         }
         g.setPaintMode();
      }
   }


/**
* This routine will draw a field on screen.  This changes the area of the
* field on the background of the screen window and not as an overlay.
*
*/
   private void drawField(Graphics g, int x, int y, int cols, int rows)
   {
      // Pixel corners of the field area, 3 pixels left of the first cell and ending 2 pixels past
      // the last one.
      int x1 = x * parent.charWidth + getInsets().left - 3;
      int y1 = y * parent.charHeight + getInsets().top + 2 - 1;
      int x2 = x * parent.charWidth + getInsets().left + cols * parent.charWidth + 2;
      int y2 = (y + rows) * parent.charHeight + getInsets().top;

      // Ordinary GUI fields get a two-pixel sunken bevel; scroller cells and non-GUI fields get a
      // single gray rectangle.
      if ((charAttributes[y][x] & Document.CHR_SCROLL) == 0 && parent.guiEnabled)
      {
         g.setColor(Color.white);
         g.drawLine(x1, y2, x2, y2);
         g.drawLine(x2, y1, x2, y2);
         x2--;
         y2--;
         g.setColor(Color.gray);
         g.drawLine(x1, y1, x1, y2);
         g.drawLine(x1, y1, x2, y1);
         x1++;
         y1++;
         g.setColor(Color.lightGray);
         g.drawLine(x1, y2, x2, y2);
         g.drawLine(x2, y1, x2, y2);
         x2--;
         y2--;
         g.setColor(Color.black);
         g.drawLine(x1, y1, x1, y2);
         g.drawLine(x1, y1, x2, y1);
      }
      else
      {
         // ILF editor rows above the last two also get a 2-pixel white strip along the top.
         if(ilfEditor && y < bound.height-2)
         {
            g.setColor(Color.white);
            g.fillRect(x1+1, y1+1-2, x2-x1-2, 2);
         }
         g.setColor(Color.gray);
         g.drawRect(x1+1, y1+1, x2-x1-2, y2-y1-2);
      }

      g.setColor(Color.black);
   }


/**
* This routine will draw a field on screen.  This changes the area of the
* field on the background of the screen window and not as an overlay.
*
*/
   private void drawField(Graphics g, MFld f)
   {
      // Check boxes without a widget are painted directly: an editable one gets a white box with a
      // sunken bevel, and then a tick in logYesColor for a yes character or a cross in logNoColor
      // for a no character.
      if (f.getType() == MFld.ELEM_LOG && parent.guiEnabled)
      {
         int x1 = f.getCol() * parent.charWidth + getInsets().left - 3;
         int y1 = f.getRow() * parent.charHeight + getInsets().top + 2 + 2;
         int x2 = f.getCol() * parent.charWidth + getInsets().left + f.getCols() * parent.charWidth + 2;
         int y2 = (f.getRow() + f.getRows()) * parent.charHeight + getInsets().top - 3;

         if ((f.getAttributes() & Document.CHR_ED_BASE) == Document.CHR_ED_BASE)
         {
            g.setColor(Color.white);
            g.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
            g.drawLine(x2, y1, x2, y2);
            g.drawLine(x1, y2, x2, y2);
            x2--;
            y2--;
            g.setColor(Color.gray);
            g.drawLine(x1, y1, x2, y1);
            g.drawLine(x1, y1, x1, y2);
            x1++;
            y1++;
            g.setColor(Color.lightGray);
            g.drawLine(x2, y1, x2, y2);
            g.drawLine(x1, y2, x2, y2);
            x2--;
            y2--;
            g.setColor(Color.black);
            g.drawLine(x1, y1, x2, y1);
            g.drawLine(x1, y1, x1, y2);
            x1 += 2;
            y1 += 2;
            x2--;
            y2--;
         }
         else
         {
            // Non-editable boxes get no frame and are drawn inset by 3 pixels on each side.
            x1 += 3;
            y1 += 3;
            x2 -= 3;
            y2 -= 3;
         }

         if (parent.isLogYes(charArray[f.getRow()][f.getCol()]))
         {
            g.setColor(parent.logYesColor);
            g.drawLine(x2, y1, x1 + 1, y2 - 1);
            g.drawLine(x2, y1 + 1, x1 + 2, y2 - 1);
            g.drawLine(x2, y1 + 2, x1 + 2, y2);

            g.drawLine(x1, y2 - 2, x1 + 2, y2);
            g.drawLine(x1, y2 - 3, x1 + 2, y2 - 1);
            g.drawLine(x1, y2 - 4, x1 + 3, y2 - 1);
         }
         else if (parent.isLogNo(charArray[f.getRow()][f.getCol()]))
         {
            g.setColor(parent.logNoColor);
            g.drawLine(x2, y1, x1, y2);
            g.drawLine(x2 - 1, y1, x1, y2 - 1);
            g.drawLine(x2, y1 + 1, x1 + 1, y2);

            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1 + 1, y1, x2, y2 - 1);
            g.drawLine(x1, y1 + 1, x2 - 1, y2);
         }
         return;
      }

      // Other fields get an outline only when their first cell carries CHR_PSEUDO.
      if ((charAttributes[f.getRow()][f.getCol()] & Document.CHR_PSEUDO) != 0)
      {
         drawField(g, f.getCol(), f.getRow(), f.getCols(), f.getRows());
      }
   }


   /**
    * Draws a one-row sunken strip just below the box's cell area.
    */
   private void drawFooter(Graphics g)
   {
      if(parent == null) return;

      int x1 = getInsets().left;
      int y1 = getInsets().top + getSize().height;
      int x2 = getInsets().left + getSize().width;
      int y2 = y1 + parent.charHeight;

      g.setColor( Color.white );
      g.drawLine( x1, y2, x2, y2 );
      g.drawLine( x2, y1, x2, y2 );

      g.setColor( Color.gray );
      g.drawLine( x1, y1, x1, y2 - 1 );
      g.drawLine( x1, y1, x2 - 1, y1 );

      g.setColor(Color.black);
      g.setFont(parent.normalFont);
   }


   /**
    * Draws a double line frame whose corners sit inside the corner cells, a third of a cell from
    * the left and half a cell down, with the label drawn in a gap of the top line.
    */
   private void drawFrame(Graphics g, MBox b)
   {
      int x1 = b.begin.column - bound.x;
      int y1 = b.begin.row - bound.y;
      int x2 = b.end.column - bound.x;
      int y2 = b.end.row - bound.y;

      int w = x2 - x1 + 1;
      int h = y2 - y1 + 1;

      int labelWidth = 0;
      if (b.label != null)
         labelWidth = getFontMetrics(parent.footerFont).stringWidth(b.label);

      int labelX = (x1 + 1) * parent.charWidth + getInsets().left + 4;
      // The label starts one cell right of the frame's left column, on the baseline of its top
      // row.
      int labelY = (y1 + 1) * parent.charHeight - parent.charDescent + getInsets().top;

      x1 = x1 * parent.charWidth + getInsets().left + parent.charWidth / 3;
      y1 = y1 * parent.charHeight + getInsets().top + parent.charHeight / 2 + 1;
      x2 = x2 * parent.charWidth + getInsets().left + parent.charWidth / 2 + 1;
      y2 = y2 * parent.charHeight + getInsets().top + parent.charHeight / 2 + 1;

      Color outerTopLeft, outerBottomRight, innerTopLeft, innerBottomRight;
      Color bright = Color.white;
      Color dull = Color.lightGray;
      Color darkest = Color.black;
      Color shadow = Color.gray;

      outerTopLeft = outerBottomRight = innerTopLeft = innerBottomRight = shadow;

      // One-row or one-column boxes are drawn 3 pixels deep so that both lines still show.
      if (h == 1)
         y2 = y1 + 3;

      if (w == 1)
         x2 = x1 + 3;

      // colours of the outer and inner frame lines, for their bottom-right and top-left edges
      if ((b.mask & Document.CHR_LINE_TYPE_BEVEL) == Document.CHR_LINE_TYPE_BEVEL)
      {
         if ((b.mask & Document.CHR_LINE_RAISED) == Document.CHR_LINE_RAISED)
         {
            outerBottomRight = darkest;
            innerBottomRight = shadow;
            outerTopLeft = dull;
            innerTopLeft = bright;
         }
         else
         {
            outerBottomRight = bright;
            innerBottomRight = dull;
            outerTopLeft = shadow;
            innerTopLeft = darkest;
         }
      }
      else if ((b.mask & Document.CHR_LINE_TYPE_SOFTBEVEL) == Document.CHR_LINE_TYPE_SOFTBEVEL)
      {
         if ((b.mask & Document.CHR_LINE_RAISED) == Document.CHR_LINE_RAISED)
         {
            outerBottomRight = darkest;
            innerBottomRight = shadow;
            outerTopLeft = dull;
            innerTopLeft = bright;
         }
         else
         {
            outerBottomRight = bright;
            innerBottomRight = dull;
            outerTopLeft = shadow;
            innerTopLeft = darkest;
         }
      }
      else if ((b.mask & Document.CHR_LINE_TYPE_ETCH) == Document.CHR_LINE_TYPE_ETCH)
      {
         if ((b.mask & Document.CHR_LINE_RAISED) == Document.CHR_LINE_RAISED)
         {
            outerBottomRight = shadow;
            innerBottomRight = bright;
            outerTopLeft = bright;
            innerTopLeft = shadow;
         }
         else
         {
            outerBottomRight = bright;
            innerBottomRight = shadow;
            outerTopLeft = shadow;
            innerTopLeft = bright;
         }
      }
      else if ((b.mask & Document.CHR_LINE_TYPE_LINE) == Document.CHR_LINE_TYPE_LINE)
      {
         if ((b.mask & Document.CHR_LINE_RAISED) == Document.CHR_LINE_RAISED)
         {
            outerBottomRight = innerBottomRight = shadow;
            outerTopLeft = innerTopLeft = shadow;
         }
         else
         {
            outerBottomRight = dull;
            innerBottomRight = shadow;
            outerTopLeft = dull;
            innerTopLeft = shadow;
         }
      }

      //letter here
      if (labelWidth > 0)
      {
         g.setColor(Color.black);
         g.setFont(parent.footerFont);
         g.drawString(b.label, labelX, labelY);
      }

      g.setColor(outerBottomRight);
      g.drawLine(x1, y2, x2, y2);
      g.drawLine(x2, y1, x2, y2);
      x2--;
      y2--;

      g.setColor(outerTopLeft);
      g.drawLine(x1, y1, x1, y2);
      if (labelWidth == 0)
         g.drawLine(x1, y1, x2, y1);
      else
      {
         // The top lines stop one cell after the left corner and resume 4 pixels after the label's
         // width.
         g.drawLine(x1, y1, x1 + parent.charWidth, y1);
         g.drawLine(x1 + parent.charWidth + labelWidth + 4, y1, x2, y1);
      }

      x1++;
      y1++;

      g.setColor(innerBottomRight);
      g.drawLine(x1, y2, x2, y2);
      g.drawLine(x2, y1, x2, y2);
      x2--;
      y2--;

      g.setColor(innerTopLeft);
      g.drawLine(x1, y1, x1, y2);
      if (labelWidth == 0)
         g.drawLine(x1, y1, x2, y1);
      else
      {
         g.drawLine(x1, y1, x1 + parent.charWidth - 1, y1);
         g.drawLine(x1 + parent.charWidth + labelWidth + 3, y1, x2, y1);
      }
   }


   /**
    * x2 and y2 come in as a cell width and height and are turned into pixel corners for a new
    * ImgPanel, which is added and returned.
    */
   private ImgPanel drawPicture(String s, int x1, int y1,
    int x2, int y2, boolean clear)
   {
      x2 = x1 * parent.charWidth + getInsets().left + x2 * parent.charWidth + 1;
      y2 = (y1 + y2) * parent.charHeight + getInsets().top;
      x1 = x1 * parent.charWidth + getInsets().left - 2;
      y1 = y1 * parent.charHeight + getInsets().top + 2;

      Applet a = (Applet)parent.getParent();

      ImgPanel xx = new ImgPanel(a, s, x1, y1, x2 - x1 + 1, y2 - y1 + 1,
       clear);
      add(xx);
      xx.setLocation(xx.getLocation().x + getInsets().left, xx.getLocation().y + getInsets().top);
      xx.setVisible(true);
      return(xx);
   }


   /**
    * Frames the scroller with a sunken two-pixel bevel, then paints white padding along its bottom
    * and sides. After that it frames the heading band headingDepth rows above the scroller and
    * draws column dividers.
    */
   private void drawScroller(Graphics g, int x1, int y1, int cols, int rows)
   {
      int x3, y3, x4, y4;

      x3 = x1 * parent.charWidth + getInsets().left - 5;
      y3 = (y1) * parent.charHeight + getInsets().top + 2 - 3;
      x4 = x1 * parent.charWidth + getInsets().left + cols * parent.charWidth + 4;
      y4 = (y1 + rows) * parent.charHeight + getInsets().top + 3;

      y3++;

      g.setColor(Color.white);
      g.drawLine(x3, y4, x4, y4);
      g.drawLine(x4, y3, x4, y4);
      x4--;
      y4--;
      g.setColor(Color.gray);
      g.drawLine(x3, y3, x3, y4);
      g.drawLine(x3, y3, x4, y3);
      x3++;
      y3++;
      g.setColor(Color.lightGray);
      g.drawLine(x3, y4, x4, y4);
      g.drawLine(x4, y3, x4, y4);
      x4--;
      y4--;
      g.setColor(Color.black);
      g.drawLine(x3, y3, x3, y4);
      g.drawLine(x3, y3, x4, y3);
      x3++;
      y3++;
      g.setColor(Color.white);
      g.drawLine(x3, y4, x4, y4);
      g.drawLine(x3, y4 - 1, x4, y4 - 1);
      g.drawLine(x3, y4 - 2, x4, y4 - 2);
      g.drawLine(x3, y4 - 3, x4, y4 - 3);
      x4--;
      y4--;
      // Three-pixel white strips inside the left and right edges keep the text clear of the frame.
      g.fillRect(x3, y3, 3, y4 - y3 + 2);
      g.fillRect(x4 - 1, y3, 3, y4 - y3 + 2);
      // headingTop is the top of the heading area, headingDepth rows above the scroller's first
      // row.
      int headingTop = (y1 - headingDepth) * parent.charHeight + getInsets().top + 2 - 3;
      x3 -= 2;
      x4 += 3;
      y3 -= 2;

      g.setColor(Color.gray);
      g.drawLine(x3, y3, x3, headingTop);
      g.drawLine(x3, headingTop, x4, headingTop);
      g.setColor(Color.white);
      g.drawLine(x4, y3, x4, headingTop);

      x3++;
      x4--;
      headingTop++;

      g.setColor(Color.white);
      g.drawLine(x3, y3, x3, headingTop);
      g.drawLine(x3, headingTop, x4, headingTop);
      g.setColor(Color.gray);
      g.drawLine(x4, y3, x4, headingTop);
      headingTop++;
      headingTop++;

      // column dividers below the marked heading cells
      for (int i = 0; i < cols; i++)
      {
         // Heading cells marked by updater with bit 0x10000000 get a vertical divider through the
         // body and up through the heading band.
         if ((charAttributes [y1 - 1] [x1 + i] & 0x10000000L) == 0x10000000L)
         {
            int dividerX = (x1 + i + 1) * parent.charWidth + getInsets().left - 4;
            int dividerBottom = headingTop - 2;
            // With two heading rows, text in the upper row above the cell moves the divider's top
            // end down one row, so the upper heading text is not cut.
            if (headingDepth > 1) {
               if (charArray [y1 - 2] [x1 + i] != ' ') {
                  dividerBottom += parent.charHeight;
               }
            }
            g.setColor(Color.gray);
            g.drawLine(dividerX - 1, y3+2, dividerX - 1, y4 + 1);
            dividerX--;
            g.drawLine(dividerX, y3, dividerX, dividerBottom);
            dividerX++;
            dividerBottom++;
            g.setColor(Color.white);
            g.drawLine(dividerX, y3, dividerX, dividerBottom);
         }
      }
   }


   /**
    * Draws a raised light-gray bar over the cells, trimmed vertically. With a cell height of 16, 2
    * pixels come off the top and 5 off the bottom. The caller's colour is restored afterwards.
    */
   private void drawSep(Graphics g, int x1, int y1, int cols, int rows)
   {
      Color c = g.getColor();

      int x3 = x1 * parent.charWidth + getInsets().left - 2;
      int y3 = y1 * parent.charHeight + getInsets().top + 2;
      int x4 = x1 * parent.charWidth + getInsets().left + cols * parent.charWidth + 1;
      int y4 = (y1 + rows) * parent.charHeight + getInsets().top;

      y3 += (int) (parent.charHeight * 0.5 * 0.30000000000000004);
      y4 -= (int) (parent.charHeight * 0.5 * 0.7000000000000001);

      g.setColor(Color.lightGray);
      g.fillRect(x3, y3, x4 - x3 + 1, y4 - y3 + 1);
      g.setColor(Color.gray);
      g.drawLine(x3, y4, x4, y4);
      g.drawLine(x4, y3, x4, y4);
      x4--;
      y4--;
      g.setColor(Color.white);
      g.drawLine(x3, y3, x3, y4);
      g.drawLine(x3, y3, x4, y3);

      g.setColor(c);
   }


/**
* Draws the scroller slider (the current row highlight) in XOR mode.
*
*/
   public void drawSlider(Graphics g, boolean localScale)
   {
      // In the ILF editor no slider is drawn while row 1 has an editable cell at column 0 or 15.
      if(ilfEditor &&
       ((charAttributes[1][0] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE ||
       (charAttributes[1][15] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE))
      { return; }
      if( scroller == null || !scroller.contains(cursorX , cursorY) ||
       !isTopBox ) { return; }
      int x = scroller.x * parent.charWidth + getInsets().left - 3;
      int y = cursorY * parent.charHeight + getInsets().top + 1;
      // The slider spans the scroller width plus 7 pixels and is one row plus 2 pixels high. The
      // visible scrollbar's width is taken off.
      int width = scroller.width * parent.charWidth + 7;
      int height = parent.charHeight + 2;
      int offx = 0;
      int offy = 0;

      if(localScale)
      { offx += getLocation().x;
       offy += getLocation().y;
      if(!isMainBox)
      { offx += parent.charWidth;
       offy += parent.charHeight; }
      }

      x += offx;
      y += offy;

      if(scrollB.isVisible())
      {
         // reduce by width of scrollbar
         width -= scrollB.getPreferredSize().width;
      }

      int right = x + width - 2;
      int bottom = y + height - 1;

     g.setColor( Color.white );

     // Both the side edges and the dashed outline are XOR-drawn, so drawing the slider twice
     // removes it.
     g.setXORMode( new Color( 221, 221 , 255 ) );
     g.drawLine( x , y+1 , x , bottom - 1 );
     g.drawLine( right, y+1 , right , bottom - 1 );

     g.setXORMode( Color.darkGray );

     BasicGraphicsUtils.drawDashedRect( g , x , y+1 , width-1 , height-2 ); //highlite the field
     g.setPaintMode();
   }


/**
* Draws the scroller slider as a dashed rectangle in XOR mode.
*
*/
   public void drawSlider2(Graphics g, boolean localScale)
   {
      if(ilfEditor &&
       ((charAttributes[1][0] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE ||
       (charAttributes[1][15] &Document.CHR_ED_BASE)==Document.CHR_ED_BASE))
      { return; }
      if( scroller == null || !scroller.contains(cursorX , cursorY) ||
       !isTopBox ) { return; }
      // A dashed XOR rectangle one pixel wider on each side than drawSlider's, without the side
      // edges.
      int x = scroller.x * parent.charWidth + getInsets().left - 4;
      int y = cursorY * parent.charHeight + getInsets().top + 1;
      int width = scroller.width * parent.charWidth + 8;
      int height = parent.charHeight + 1;
      int offx = 0;
      int offy = 0;

      if(localScale)
      { offx += getLocation().x;
       offy += getLocation().y;
      if(!isMainBox)
      { offx += parent.charWidth;
       offy += parent.charHeight; }
      }

      x += offx;
      y += offy;

      if(scrollB.isVisible())
      {
         // reduce by width of scrollbar
         width -= scrollB.getPreferredSize().width;
      }

     g.setColor( Color.white );

     g.setXORMode( Color.darkGray );

     BasicGraphicsUtils.drawDashedRect( g , x+1 , y+1 , width-2 , height-1 ); //highlite the field
     g.setPaintMode();
   }


   /**
    * Paints row 0 as a title bar: background, an edge in the classic look, and the trimmed row
    * text in a bold 12-point SansSerif font.
    */
   private void drawTitle(Graphics g)
   {
      int x1 , y1 , width;
      int height;
      String s;
      Color fg = null;
      Color bg = null;

      // Set default colors (while checking for any explicit settings.
      long attr = charAttributes [0] [0];
      // Colours come from the first cell, or from the last cell when the first is not reversed.
      if ((attr & Document.CHR_REVERSE) == 0)
         attr = getAttributes(bound.width - 1, 0);
      if ((attr & Document.CHR_COLOR_FG) != 0)
      {
         fg = parent.colorTable [(int)((attr & Document.CHR_COLOR_FG) >> 36) - 1];
      }
      if ((attr & Document.CHR_COLOR_BG) != 0)
      {
         bg = parent.colorTable [(int)((attr & Document.CHR_COLOR_BG) >> 32) - 1];
      }

      if( parent.isWebLook() )
      {
         if( fg == null ) { fg = parent.frameFgColor; }
         if( bg == null ) { bg = parent.frameBgColor; }

         // The web look fills the whole top inset with the frame colours.
         x1 = 1;
         y1 = 1;
         width = getPreferredSize().width-2;
         height = getInsets().top;
      }
      else
      {
         if( fg == null )
         {
            if ((attr & Document.CHR_BOLD) != 0)
               fg = parent.boldFgColor;
            else
               fg = parent.stdFgColor;
         }
         if( bg == null )
         { bg = parent.stdBgColor; }

         // invert colors if reversed attribute mask set.
         if ((attr & Document.CHR_REVERSE) != 0)
         {
            // Use white instead of a gray background before swapping
            if (bg.equals(Color.lightGray)) bg = Color.white;
            Color swap = bg;
            bg = fg;
            fg = swap;
         }

         x1 = getInsets().left - 1;
         y1 = getInsets().top + getVertAdj() - 1;
         width = bound.width * parent.charWidth + 2;
         height = parent.charHeight + 2;
      }

      g.setColor(bg);
      int right = x1 + width - 1;
      int bottom = y1 + height - 1;
      g.fillRect( x1, y1, width, height );

      if( !parent.isWebLook() ) // draw the border for titlebar
      {
         g.setColor( Color.white );
         g.drawLine( x1, bottom, right, bottom );
         g.drawLine( right, y1, right, bottom );

         g.setColor( Color.gray );
         g.drawLine( x1, y1, right, y1 );
         g.drawLine( x1, y1, x1, bottom );
      }

      Font f = Font.decode("SansSerif-bold-12");
      FontMetrics fm = getFontMetrics( f );

            // Vertically centres the text in the top inset. The horizontal start below is also
            // derived from this value plus the descent and 2.
            int yCenter = ( getInsets().top - (fm.getHeight()+fm.getDescent()) ) / 2 + y1;

      if (parent.isWebLook())
      {
              yCenter--;
      }

      g.setFont( f );

      g.setColor( fg );

      s = new String(charArray [0]);
      g.drawString(s.trim(), yCenter+fm.getDescent()+2, yCenter+fm.getHeight() );

   }


   private void drawWindowsTitleBar(Graphics g)
   {
   }


/**
* Puts a dropped file, field and occurrence reference into the ILF line
* starting at column x1 and returns the resulting column.
*
*/
   private int dropAppFieldOcc(int x, int x1, int y, char kind, String file,
    String label, String rfile, boolean bRF)
   {
      // Writes a dropped reference into an ILF line through the parent and returns the new column.
      // The slots are 3 cells at x1 for the file, 22 cells at x1+4 and 3 cells at x1+27. Kind 2
      // writes the file and puts the cursor at x1+4; kind 3 also writes the label there and puts
      // the cursor one past the written text.
      int offset = x - x1;
      if(kind == '2')
      {
         parent.putCharRepeat(x1, y, ' ', 3);
         parent.putCharRepeat(x1+4, y, ' ', 22);
         parent.putCharRepeat(x1+4+23, y, ' ', 3);
         parent.putString(x1, y, file);
         x1 += 4;
         parent.putCursor(x1, y);
      }
      else if(kind == '3')
      {
         parent.putCharRepeat(x1, y, ' ', 3);
         parent.putCharRepeat(x1+4, y, ' ', 22);
         parent.putCharRepeat(x1+4+23, y, ' ', 3);
         parent.putString(x1, y, file);
         x1 += 4;
         x1 += parent.putString(x1, y, label);
         x1++;
         parent.putCursor(x1, y);
      }
      else if(kind == '4')
      {
         // A kind 4 reference dropped 27 to 29 cells after x1, when it carries only a name, goes
         // into the 3-cell slot alone. For example a drop at column 43 with x1 15 gives offset 28.
         if (offset > 26 && offset < 30 && bRF)
         {
            x1 += 27;
            parent.putString(x1, y, rfile);
         }
         else {
            parent.putCharRepeat( x1 , y , ' ' , 3 );
            parent.putCharRepeat( x1+4 , y , ' ' , 22 );
            parent.putCharRepeat( x1+4+23 , y , ' ' , 3 );
            parent.putString( x1 , y , file );
            x1 += 4;
            parent.putString( x1 , y , rfile );
            x1 += 23;
            parent.putCursor( x1 , y );
         }
      }
      return x1;
   }



/**
* Puts a dropped application/file reference into the ILF line starting at
* column x1 and returns the resulting column.
*
*/
   private int dropAppFile( int x , int x1 , int y , char kind , String file , String label )
   {
       // Blanks the 3-cell file slot and the following 8 cells, then writes the file code. Kinds 3
       // and 4 also write the label at x1+4. The returned column is x1+4 for kinds 2 to 4, and x1
       // otherwise.
       parent.putCharRepeat( x1 , y , ' ' , 3 );
       parent.putCharRepeat( x1+4 , y , ' ' , 8 );
       if( kind == '2' ) { parent.putString( x1 , y , file ); x1 += 4; parent.putCursor( x1 , y ); }
       else if( kind == '3' || kind == '4' ) { parent.putString( x1 , y , file ); x1 += 4; parent.putString( x1 , y , label ); parent.putCursor( x1 , y ); }

     return x1;
   }


   /**
    * Fills every cell having any bit of mask in cyan, rows 0 to bound.height-1.
    */
   private void flagAttr(Graphics g, long mask)
   {
      int i, j;
      Rectangle r = new Rectangle(0, 0, bound.width, bound.height);

      for(i = r.y; i < r.height; i++)
        for (j = r.x; j < r.width; j++)
          if ((charAttributes[i][j] & mask) != 0)
          {
            g.setColor(Color.cyan);
            g.fillRect(j * parent.charWidth + getInsets().left, i * parent.charHeight + getInsets().top, parent.charWidth, parent.charHeight);
          }

      return;
   }


   /**
    * Scans the grid for option markers: a ")" followed by a blank and preceded by a digit or R, D
    * or N, as in "3) Print" or "ENTER) Done". Each one becomes a button through create_button, and
    * the marker text is cleared from the grid. It runs only with the GUI, column by column and
    * then down each column.
    */
   public void genButtons()
   {
      int x, y;
      int len;
      int left, right;
      int blankCount;
      int option;
      int begin;
      int end;
      int numLen;
      int i;
      int ty;
      int h_max;
      int rowLen;
      String s;

      if(!parent.guiEnabled) { return; }

      for(x = 1; x < bound.width-1; x++)
         for(y = 0; y < bound.height; y++)
         {
            if(charArray[y][x] == ')' && charArray[y][x+1] == ' '
             && (Character.isDigit(charArray[y][x-1])
             || charArray[y][x-1] == 'R' || charArray[y][x-1] == 'D'
             || charArray[y][x-1] == 'N'))
            {
         option = -1;
         begin = x - 1;
         // ENTER or RETURN maps to OPT_ENTER, END to OPT_END and SCAN to OPT_SCAN when the word
         // begins the row or follows a blank.
         if ((x == 5 && new String(charArray[y], x - 5, 5).startsWith("ENTER")) ||
          (x > 5 && new String(charArray[y], x - 6, 6).startsWith(" ENTER")))
         { option = Document.OPT_ENTER; } //Return OUT
         else if ((x == 6 && new String(charArray[y], x - 6, 6).startsWith("RETURN")) ||
          (x > 6 && new String(charArray[y], x - 7, 7).startsWith(" RETURN")))
         { option = Document.OPT_ENTER; } //Return OUT
         else if ((x == 3 && new String(charArray[y], x - 3, 3).startsWith("END")) ||
          (x > 3 && new String(charArray[y], x - 4, 4).startsWith(" END")))
         { option = Document.OPT_END; } //END
         else if ((x == 4 && new String(charArray[y], x - 4, 4).startsWith("SCAN")) ||
          (x > 4 && new String(charArray[y], x - 5, 5).startsWith(" SCAN")))
                    {
                     option = Document.OPT_SCAN; //Scan for option selection
                    }
         else if(begin > 0 && Character.isSpaceChar(charArray[y][x-2]))
         {
            begin -= 2;
         }
         else if(begin > 0 && Character.isDigit(charArray[y][x-2]))
         {
            begin -= 3;
         }
         if(option == -1)
         {
            if(begin < 0) { begin = 0; }
            String sx = (new String(charArray[y], begin, x-begin)).trim();
            if ((sx.length() == 1 && Character.isDigit(sx.charAt(0)))
             ||
             (sx.length() == 2 && (Character.isDigit(sx.charAt(0)) ||
             Character.isSpaceChar(sx.charAt(0))) &&
             Character.isDigit(sx.charAt(1))))
            {
                try
                {
                     option =
                       Integer.parseInt((new String(charArray[y], begin, x-begin)).trim());
                }
                catch (Exception e)
                {
                    System.err.println("view.Display.genButtons() Integer.parseInt() " +
                     "failed " + (new String(charArray[y], begin, x-begin)).trim());
                }
            }
         }

         // Reversed or underlined options form a highlighted button: the area grows left and right
         // over cells with the same highlight, and up and down over blank cells with the same
         // highlight.
         if ((charAttributes[y][x] & (Document.CHR_REVERSE | Document.CHR_ULINE))
            > 0L && (charAttributes[y][x-1] & (Document.CHR_REVERSE | Document.CHR_ULINE))
                == (charAttributes[y][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)))
         {
            left = right = x;
            while (left > 0 && (charAttributes[y][left] & (Document.CHR_REVERSE | Document.CHR_ULINE))
               == (charAttributes[y][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)))
               left--;

            // right moves to the end of the same-attribute area, stopping at another ')' so two
            // options on one row stay separate.
            while (right < bound.width - 1 && (charAttributes[y][right] & (Document.CHR_REVERSE | Document.CHR_ULINE))
               == (charAttributes[y][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)) && (right == x || charArray[y][right] != ')'))
               right++;

            // An extent that stopped on another option's ")" backs up to the blank before that
            // option's number.
            if (charArray[y][right] == ')')
               while (charArray[y][right] != ' ')
                  right--;

            ty = y;
            while (ty > 0 && (charAttributes[ty][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)) ==
               (charAttributes[ty - 1][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)) &&
               charArray[ty - 1][x] == ' ')
               ty--;

            h_max = y;
            while (h_max < bound.height - 2 && (charAttributes[h_max][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)) ==
               (charAttributes[h_max + 1][x] & (Document.CHR_REVERSE | Document.CHR_ULINE)) &&
               charArray[h_max + 1][x] == ' ')
               h_max++;

            if(option != -1)
            {
               // The button covers the columns strictly between left and right, on rows ty to
               // h_max. Its label is the text after ")". The whole area, edges included, is then
               // cleared.
               create_button(
                ty, left + 1,
                h_max - ty + 1,
                right - left - 1, option,
                (new String(charArray[y], x + 1, right - x)).trim());
               /*
               * Remove the button text from the display element.
               */
               for ( ; left <= right; left++)
                  for (int k = ty; k <= h_max; k++)
                  {
                     charArray[k][left] = 0x20;
                     charAttributes[k][left] = 0;
                  }
            }
         }
         else if(option != -1)
         {
            // Plain-text options are collected as a column of ")" at the same x. Their block runs
            // down the rows while parse_but_len finds options, allowing a single empty row, and
            // len becomes the widest label span.
            len = parse_but_len(y, x);

            h_max = y;

            while (y < bound.height)
            {
               rowLen = parse_but_len(y, x);
                        if (rowLen > len)
                     len = rowLen;
                     if (rowLen == 0)
                         {
                   if (y == bound.height - 1 || parse_but_len(y + 1, x) == 0)
                       break;
                  }
               y++;
            }
            end = y;

            for (y = h_max; y <= end; y++)
            {
               if(charArray[y][x] == ')' && len > 0)
               {
                  blankCount = 0;
                  option = -1;
                  numLen = 1;

                  // numLen counts the characters before ")" that belong to the option, 1 or 2 for
                  // numbers.
                  if (x > 1)
                     numLen = 2;

                  // The option number is read from one or two characters before ')'. If it is not
                  // numeric, the ENTER, RETURN, END and SCAN words are tried, and numLen is set to
                  // their length.
                  if (x > 1 && charArray[y][x - 2] != ' ')
                     s = new String(charArray[y], x - 2, 2);
                  else
                     s = new String(charArray[y], x - 1, 1);

                  try {
                     option = Integer.parseInt(s);
                  }
                  catch (NumberFormatException e) {
                     if (x > 4 && (new String(charArray[y], x - 5, 5)).startsWith("ENTER")) {
                option = Document.OPT_ENTER; //Return OUT
                numLen = 5;
            }
                     else if (x > 5 && (new String(charArray[y], x - 6, 6)).startsWith("RETURN")) {
                option = Document.OPT_ENTER; //Return OUT
                numLen = 6;
            }
                     else if (x > 2 && (new String(charArray[y], x - 3, 3)).startsWith("END")) {
                option = Document.OPT_END; //END
                numLen = 3;
            }
                     else if (x > 3 && (new String(charArray[y], x - 4, 4)).startsWith("SCAN")) {
                option = Document.OPT_SCAN; //SCAN
                numLen = 4;
            }
                     else {
                        System.err.println("Parsing Screen for possible buttons and found '" +
                         s + (new String(charArray[y], x, len)) + "' where '" + s +
                         "' can't be converted to a valid numeric option.");
                        option = -1;
                     }
                  }

                  // handle multi-line buttons

                  for (i = 2; i < len && x + i < bound.width; i++)
                     if (charArray[y][x + i] == ' ')
                        blankCount++;
                     else
                        break;

                  // ty is found by scanning back from len for the last non-blank character, and it
                  // bounds the label length passed to create_button.
                  for (ty = len; ty > 0; ty--)
                     if (charArray[y][x+ty-numLen] != ' ')
                        break;

                  ty++;

                  try
                  {
                     if(option != -1)
                     {
                        // blankCount counts the blanks just after ')'. The button starts at the number
                        // and is cut down by those blanks so it covers only the text. Failures are
                        // ignored, so one bad label does not stop the scan.
                        create_button(y, x - numLen + blankCount, 1, len - blankCount+1, option,
                         new String(charArray[y], x+2+blankCount, ty-(numLen+2)-blankCount));
                     }
                     for (i = 0; i < blankCount; i++)
                     {
                        charArray[y] [x - numLen + i] = 0x20;
                     }
                  } catch (Exception e) {}
               }
            }
            // Continues the column scan after the block, so its rows are not parsed again.
            y = end;
         }
            }
         }
   }

   String getAccelUsed()
   {
     return(accelUsed);
   }

   /**
    * Both coordinates are clamped, and the row may reach the spare row bound.height.
    */
   public long getAttributes(int x1, int y1)
   {
      x1 = checkBounds(x1, 0, bound.width - 1);
      y1 = checkBounds(y1, 0, bound.height);
      return charAttributes[y1][x1];
   }


   public short getBoxId() { return boxId; }


   /**
    * Returns the live bounds rectangle itself, so changes to it move or resize this box.
    */
   public Rectangle getCellBounds()
   {
      return bound;
   }


   public char getChar(int x1, int y1)
   {
      x1 = checkBounds(x1, 0, bound.width - 1);
      y1 = checkBounds(y1, 0, bound.height);
      return charArray[y1][x1];
   }


   public int getColumns()
   {
      return bound.width;
   }


   public Point getCursorPos()
   {
      return new Point(cursorX, cursorY);
   }


   public Font getDefaultFont() { return parent.defaultFont; }


   /**
    * The main box uses the parent's insets; every other box has a border one cell wide on each
    * side.
    */
   public Insets getInsets() {
      if (isMainBox) return parent.boxInsets;
               return new Insets( parent.charHeight , parent.charWidth , parent.charHeight , parent.charWidth );
   }


   /**
    * Non-main boxes sit one cell up and left of their cell origin, which leaves room for the
    * one-cell inset. For example bound.x 10 with 8-pixel cells gives x 72.
    */
   public Point getLocation()
   {
      if( isMainBox ) { return new Point( 0 , 0 ); }
      return new Point( ( bound.x-1 ) * parent.charWidth , ( bound.y-1 ) * parent.charHeight );
   }


   public int getMask()
   {
      return mask;
   }


   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }


   /**
    * Cell area plus insets. For example 80 by 24 cells of 8 by 16 pixels give 640 by 384 before
    * the insets.
    */
   public Dimension getPreferredSize()
   {
      Dimension d = getSize();

      d.width += getInsets().left + getInsets().right;
      d.height += getInsets().top + getInsets().bottom;
      return d;
   }


   public int getRows()
   {
      return bound.height;
   }


   /**
    * Derived from the cell bounds, not from the component's actual size.
    */
   public Dimension getSize()
   {
      if(bound == null) { return(new Dimension( 0 ,0 )); }
      return new Dimension( bound.width * parent.charWidth , bound.height * parent.charHeight );
   }


   public Font getStdFont()
   {
      if(parent.fixedFont)
      {
         return(parent.normalFont);
      }
      else
      {
         return(parent.footerFont2);
      }
   }


   /**
    * Only the start position is clamped; len is used as given.
    */
   public String getString(int x1, int y1, int len)
   {
      x1 = checkBounds(x1, 0, bound.width - 1);
      y1 = checkBounds(y1, 0, bound.height);
      return new String(charArray[y1], x1, len);
   }


/**
* This routine returns the adjustment factor or correction to
* make to draw the title so that it is centered in the
* char cell.  Selecting color painting or selecting a font with
* a different characteristic than the default will cause an
* incorrect offset.
*
*/
   public int getVertAdj()
   {
      // Raises row 0 by the difference between cell height and width, so with 16 by 8 cells the
      // title row shifts up 8 pixels.
      if( hasTitle() && parent.guiEnabled ) { return( ( parent.charHeight - parent.charWidth ) * -1 ); }
      return 0;
   }


   public CharView getView()
   {
      return parent;
   }


/**
* This routine checks if the display has a title in the first
* position so that the title is painted and displayed instead
* of just another line.
*
*/
   public boolean hasTitle()
   {
      // Row 0 is a title when either its first or its last cell is reversed, unless the first cell
      // holds a picture.
      if (((getAttributes(0,0) & Document.CHR_REVERSE) == 0) &&
         (getAttributes(bound.width - 1, 0) & Document.CHR_REVERSE) == 0 ||
         (getAttributes(0, 0) & Document.CHR_PICTURE) != 0)
         return false;
      return true;
   }


/**
* This routine is a user defined Image updater so that when an image in
* the current component is available, what happens then.
*
*/
   public boolean imageUpdate(Image img,
     int infoflags, int x, int y, int width, int height)
   {
      // A completed image triggers a full repaint; partial updates go to the inherited handling.
      if( ( infoflags & ALLBITS ) != 0 ) //the image is complete
      {
         repaint();
         return true;
      }

      return super.imageUpdate( img , infoflags , x , y , width , height );
   }


/**
* This routine will check if the current cell is empty of anything
* or not.
*/
   private boolean isCellEmpty(int row, int column)
   {
      // Cells outside the box count as occupied, so a combo box is never widened past the edge.
      if(row < 0 || column < 0 ||
         row >= bound.height ||
         column >= bound.width) { return(false); }
      if((charArray[row][column] != ' ')) { return(false); }
      else
      {
         // A blank cell that is fully editable and not invisible belongs to a field, so it is not
         // empty.
         if((charAttributes[row][column] &
            Document.CHR_ED_BASE)==Document.CHR_ED_BASE &&
            (charAttributes[row][column] & Document.CHR_INVIS_BASE) != Document.CHR_INVIS_BASE)
         {
            return(false);
         }
         else if((charAttributes[row][column] &
            Document.CHR_ED_BASE)==Document.CHR_ED_BASE &&
            (charAttributes[row][column] & Document.CHR_ELEM_DEFINED)
            == Document.CHR_ELEM_LOG &&
            (charAttributes[row][column] & Document.CHR_INVIS_BASE) != Document.CHR_INVIS_BASE &&
            (charAttributes[row][column] & Document.CHR_INVIS_BASE) != 0)
         {
            return(false);
         }
      }
      return(true);
   }


/**
* This routine is used to check if the field is set.
*/
   boolean isFocusSet() { return(focusSet); }

   /* check if Box is focus traversable? */
   public boolean isFocusTraversable() { return(false); }

   /**
    * Tells whether the cell lies in a field that has a widget, considering only the first field
    * whose bounds contain it. With setFocus it also focuses that widget when enabled, or
    * catchFocus when no widget is found. Outside the focus box it always returns false without
    * touching focus.
    */
   private boolean isGuiField(int x1, int y1, boolean setFocus)
   {
      if (!isFocusBox)
         return false;

      boolean found = false;

      for (int i = 0; i < fields.size(); i++)
      {
         try
         {
            MFld fld = (MFld)fields.elementAt(i);
            if (fld.getCellBounds().contains(x1, y1))
            {
               if (fld.getGuiField() != null)
               {
                  found = true;
                  if(setFocus && fld.getGuiField().isEnabled())
                  {
                     fld.getGuiField().requestFocus();
                  }
               }
               break;
            }
         }
         catch ( ArrayIndexOutOfBoundsException e ) {}
      }

      if (!found && setFocus)
      {
         catchFocus.setEnabled(true);
         catchFocus.requestFocus();
      }

      return found;
   }


   public boolean isIlfEditor() {
     return(ilfEditor);
   }

/**
* This box manages its own focus while it shows the ILF editor.
*/
   public boolean isManagingFocus() {
     if(isIlfEditor()) { return(true); }
     return(false);
   }


   public boolean isPrintOnScreen() {
      return(printOnScreen);
   }


   public boolean isPrintSelected() {
      boolean result = false;
      if(printOnScreen) {
        // The print choice is the yes/no character six cells from the right end of the title row.
        if(parent.isLogYes(charArray[0][bound.width-6])) {
     result = true;
        }
      }
      return(result);
   }


   public ImageIcon loadIcon( String name )
   {
      return loadIcon( name, 0, 0 );
   }

   /*
   * Load an icon from an image file.
   * If the width or height is 0 then the icon image is not resized to fit.
   * When the image is resized, the aspect ratio is changed to fit the screen.
   */
   public ImageIcon loadIcon( String name, int width, int height )
   {
      ImageIcon i = null;

      // Names containing "://" are loaded as URLs; others are loaded as file names. The name is
      // stored as the icon description.
      if (name.indexOf("://") > 0)
      {
         try
         {
            URL url = new URL(name);
            i = new ImageIcon(url);
         }
         catch (Exception ee)
         {
            System.err.println("Exception: " + ee);
         }
      }
      else
      {
         i = new ImageIcon( name );
      }

      /*
      * The description is returned in the tool tip text.
      */
      if ( i != null ) { i.setDescription ( name ); }

      // A 1 by 1 cell size means no scaling.
      if (width == 1 && height == 1)
      {
         width = 0;
         height = 0;
      }
      if (i != null && width != 0  && height != 0)
      {
         // Scales to the given cell size in pixels, ignoring the aspect ratio, with hint 0,
         // Image.SCALE_DEFAULT.
         i = new ImageIcon(i.getImage().getScaledInstance(
         width * parent.charWidth, height * parent.charHeight,
         0));
      }

      return(i);
   }


/**
* Returns the cell bounds of the field that contains the given screen row
* and column, or null if there is none.
*
*/
   public Rectangle lookupFieldExtents( int row, int col )
   {
      Rectangle rect= null;

      // Takes screen cell coordinates and makes them local by subtracting the box origin. When
      // several fields match, the last one wins.
      int x1 = col - bound.x;
      int y1 = row - bound.y;

      for(int i= 0; i < fields.size() ; i++)
      {
         try
         {
         if(((MFld)(fields.elementAt(i))).getCellBounds().
          contains(x1 , y1)) { rect= ((MFld)(fields.elementAt(i))).getCellBounds(); }
         }
         catch ( ArrayIndexOutOfBoundsException e ) {}
      }

      return rect;
   }


   public void loseFocus()
   {
      System.err.println("loseFocus");
      // Needs the close box, which exists only while the title is reversed.
      closeBox.requestFocus();
   }


   public Dimension getMaximumSize()
   {
      return getPreferredSize();
   }


/**
*Invoked when the mouse button has been clicked (pressed and released) on a component.
*/
   public void mouseClicked( MouseEvent e ) {}

   /**
    *Invoked when the mouse enters a component.
    */
      public void mouseEntered( MouseEvent e ) {}

   /*
   *Invoked when the mouse exits a component.
   */
      public void mouseExited( MouseEvent e ) {}

   /*
   *Invoked when a mouse button has been pressed on a component.
   */
      public void mousePressed( MouseEvent e ) {}

   /*
   *Invoked when a mouse button has been released on a component.
   */
      public void mouseReleased( MouseEvent e ) {}



/**
* Paints the character cells, fields, separators, frames, scroller and
* cursor of this box.
*
*/
   public void paintComponent(Graphics g)
   {
      // Tells the parent a paint pass has run.
      parent.paintComponents = true;

      Rectangle r;
      Rectangle rr;
      Color fg, bg;
      int vAdj = 0;
      FontMetrics fontMetrics = getFontMetrics(parent.footerFont);
      int i, x, y;
      long flag = 0;
      int runLen;

      String firstCols = null;
      String verb = null;
      if(screenLocked) { return; }

      if(parent != null)
      {
         // The clip rectangle is converted from pixels to cells. If it does not cover whole cells
         // exactly, the entire box including the spare row is repainted. For example a 16 by 32
         // clip with 8 by 16 cells maps to 2 columns and 2 rows, but a 17-pixel-wide clip forces a
         // full repaint.
         r = g.getClipBounds();

         rr = (Rectangle)g.getClipBounds().clone();

         r.x -= getInsets().left;
         r.y -= getInsets().top;
         r.x /= parent.charWidth;
         r.y /= parent.charHeight;
         r.height /= parent.charHeight;
         r.width /= parent.charWidth;

         r.y = checkBounds(r.y, 0, bound.height);
         r.x = checkBounds(r.x, 0, bound.width - 1);
         r.height = checkBounds(r.height, 0, bound.height - r.y + 1);
         r.width = checkBounds(r.width, 0, bound.width - r.x);

         if (r.width * parent.charWidth != rr.width ||
            r.height * parent.charHeight != rr.height)
         {
            r.x = 0;
            r.y = 0;
            r.width = bound.width;
            r.height = bound.height + 1;
         }

         // With a drawn title bar, row 0 is left to drawTitle.
         if( parent.guiEnabled && (parent.windowsTitleBar || hasTitle() ) ) { r.y++; r.height--; } //add room for border

         if(tileImage != null)
         {
            int imgW = tileImage.getWidth(null);
            int imgH = tileImage.getHeight(null);
            int areaW = getSize().width + parent.boxInsets.left + parent.boxInsets.right;
            int areaH = getSize().height + parent.boxInsets.top + parent.boxInsets.bottom;
            int imgX = 0;
            int imgY = 0;
            // basemode chooses where the image goes in the main box: 1 tiles it, 2 stretches it
            // over the whole area, and 3 to 11 place it once at the centre, an edge or a corner.
            switch(parent.basemode)
            {
              case 1:  //tile
                imgX = imgY = 0;
                break;
              case 2:  //stretch to fit so we make the tile image match the
                       //  size of the canvas
                imgX = imgY = 0;
                imgW = areaW;
                imgH = areaH;
                break;
              case 3:  //middle
                imgY = (areaH - imgH)/2;
                imgX = (areaW - imgW)/2;
                break;
              case 4:  //top
                imgY = 0;
                imgX = (areaW - imgW)/2;
                break;
              case 5:  //right
                imgY = (areaH - imgH)/2;
                imgX = areaW - imgW;
                break;
              case 6:  //bottom
                imgY = areaH - imgH;
                imgX = (areaW - imgW)/2;
                break;
              case 7:  //left
                imgY = (areaH - imgH)/2;
                imgX = 0;
                break;
              case 8:  //top-right
                imgY = 0;
                imgX = areaW - imgW;
                break;
              case 9:  //top-left
                imgY = 0;
                imgX = 0;
                break;
              case 10: //bottom-right
                imgY = areaH - imgH;
                imgX = areaW - imgW;
                break;
              case 11: //bottom-left
                imgY = areaH - imgH;
                imgX = 0;
                break;
              default:
                break;
            }
            // Tile mode, and every non-main box, repeats the image from the top-left corner until
            // it covers the box and its insets.
            if(parent.basemode == 1 || !isMainBox)
            {
              int tileW = tileImage.getWidth(null);
              int tileH = tileImage.getHeight(null);
              for(int j = 0; j*tileH < (getSize().height +
               parent.boxInsets.top + parent.boxInsets.bottom); j++)
              {
                for(int k = 0; k*tileW < (getSize().width +
                 parent.boxInsets.left + parent.boxInsets.right);  k++)
                {
                  g.drawImage(tileImage, k*tileW, j*tileH, this);
                }
              }
            }
            else
            {
              // The other modes draw the image once at the computed spot, stretched to imgW by
              // imgH for mode 2.
              g.drawImage(tileImage, imgX, imgY, imgW, imgH, getBackground(), this);
            }
         }
         else
         {
            // Without an image the clip area is filled with the window or standard background.
            if(parent.isWebLook()) { g.setColor( parent.windowColor ); }
            else { g.setColor( parent.stdBgColor ); }
            g.fillRect(rr.x, rr.y, rr.width, rr.height);
         }


         if (scroller != null)
         {
            g.setColor(Color.white);
            g.fillRect(scroller.x * parent.charWidth + getInsets().left, scroller.y * parent.charHeight + getInsets().top,
               scroller.width * parent.charWidth, scroller.height * parent.charHeight);

            // The web look also fills the heading band above the scroller with the button colour.
            if(parent.isWebLook())
            {
               g.setColor(parent.buttonBgColor);
               int minx = (scroller.x * parent.charWidth + getInsets().left - 5);
               int wx = scroller.width * parent.charWidth + 9;
               g.fillRect(minx, (scroller.y-headingDepth) * parent.charHeight + getInsets().top,
                wx, headingDepth*parent.charHeight);
            }
         }

         if(ilfEditor)
         {
            g.setColor(Color.white);
            g.fillRect(0 * parent.charWidth + getInsets().left, parent.charHeight + getInsets().top,
             bound.width * parent.charWidth, bound.height - 2 * parent.charHeight);

         }

         if(printOnScreen)
         {
           Rectangle visibleArea =
             rr.intersection(
             new Rectangle(
             getInsets().left, getInsets().top, getSize().width, getSize().height));
           g.setColor(Color.white);
           g.fillRect(visibleArea.x, visibleArea.y, visibleArea.width, visibleArea.height);
         }


         // The grid lines sit one pixel left of each cell column.
         if(parent.gridEnabled)
         {  // overlay a character cell grid
            g.setColor(Color.cyan);
            for(int kk = 0; kk <= bound.height; kk++)
            {
              g.drawLine(getInsets().left - 1,
               getInsets().top+kk*parent.charHeight, getInsets().left+bound.width*parent.charWidth-1,
               getInsets().top+kk*parent.charHeight);
            }
            for(int kk = 0; kk <= bound.width; kk++)
            {
              g.drawLine(getInsets().left + kk*parent.charWidth - 1,
               getInsets().top, getInsets().left + kk*parent.charWidth - 1,
               getInsets().top+bound.height*parent.charHeight);
            }
         }

         for( y = r.y ; y < r.y + r.height ; y++ )
         {
            for(x = r.x; x < r.x + r.width; x += runLen)
            {
               runLen = 0;

               // cells whose attributes differ only in the masked bits share a run
               flag = charAttributes[y][x] | Document.CHR_TAB_BASE | Document.CHR_ELEM_DEFINED | Document.CHR_NULL_OK;

               //look for the attribute changes
               while((x + runLen < bound.width) &&
                ((charAttributes[y][x + runLen] | Document.CHR_TAB_BASE | Document.CHR_ELEM_DEFINED
                | Document.CHR_NULL_OK) == flag) &&
                (scroller == null || (y < scroller.y-headingDepth || y >= scroller.y || (x>=scroller.x &&
                x < scroller.x+scroller.width) == (x+runLen >= scroller.x && x +runLen
                < scroller.x+scroller.width))))
                {
                  if(charArray[y][x+runLen] < 0x20)
                  { charArray[y][x+runLen] = 0x20; }
                  // runLen is at least 1 for every cell, since a cell always matches its own flag,
                  // so the outer loop always moves forward.
                  runLen++;
                }

               // Only row 0 uses the title shift.
               vAdj = 0;

               if (y == 0)
                  vAdj = getVertAdj();

               fg = null;
               bg = null;
               if ((flag & Document.CHR_COLOR_FG) != 0)
               {
                  fg = parent.colorTable[(int)((flag & Document.CHR_COLOR_FG) >> 36) - 1];
               }

               if ((flag & Document.CHR_COLOR_BG) != 0)
               {
                  bg = parent.colorTable[(int)((flag & Document.CHR_COLOR_BG) >> 32) - 1];
               }

               // ILF editor rows after the title are coloured by position and statement. Later
               // rules override earlier ones: verb columns 6-13, literals at 19 or 53, comment
               // verbs, LABEL, RETURN and END at column 6, GOTO and GOSUB targets, and any 'C' in
               // the first five columns, which marks the whole row as a comment.
               if(ilfEditor && y > 0)
               {
                  if(y < bound.height-2)
                  {
                     bg = parent.editBgColor;
                  }
                  // The verb and the first five characters are read once per row, on the first
                  // run of that row.
                  if(verb == null || x == r.x)
                  {
                     verb = new String(charArray[y], 6, 8).trim();
                     firstCols = new String(charArray[y], 0, 5).trim();
                  }
                  if((flag & Document.CHR_BLINK) != 0)
                  { fg = parent.ilfModColor; }
                  if((flag & Document.CHR_ED_BASE) != 0)
                  { fg = parent.ilfModColor; }
                  if(x >= 6 && x <= 13) { fg = parent.ilfVerbColor; }
                  if(x == 19 && charArray[y][15] == 0x20) { fg = parent.ilfLitColor; }
                  if(x == 53 && charArray[y][50] == 0x20) { fg = parent.ilfLitColor; }
                  if(verb.equals("*") || verb.equals("**"))
                  { fg = parent.ilfCommColor; }
                  if(verb.equals("LABEL")) { fg = parent.ilfLabelColor; }
                  if((verb.equals("RETURN") || verb.equals("END")) && x == 6)
                  { fg = parent.ilfExitColor; }
                  if(verb.equals("GOTO") && x == 15) { fg = parent.ilfLabelColor; }
                  if(verb.equals("GOSUB") && (x == 15 || x == 19)) { fg = parent.ilfLabelColor; }
                  if(firstCols.indexOf('C') >= 0)
                  { fg = parent.ilfCommColor; }
                  if((flag & Document.CHR_BRIGHT) != 0) { bg = parent.scanBgColor; }
               }

               /*
               * If no explicit fore/back colors then use bright color
               * or the standard color only.
               */
               if ((flag & Document.CHR_COLOR_FG) == 0)
               {
                  // Without an explicit foreground, bright cells use the bold colour outside the
                  // ILF editor, and blinking cells use colorTable[5].
                  if ((flag & Document.CHR_BRIGHT) != 0 && !ilfEditor)
                  {
                     fg = parent.boldFgColor;
                  }
                  if((flag & Document.CHR_BLINK) != 0)
                  {
                     fg = parent.colorTable[5];
                  }
               }

               /*
               * For field cells, display the appropriate field
               * background color.
               */
               if( (flag & Document.CHR_PSEUDO) == Document.CHR_PSEUDO)
               {
                  // Non-editable field cells always use the standard text colour. Editable
                  // blinking ones use colorTable[7] on colorTable[5].
                  if((flag & Document.CHR_ED_BASE) != Document.CHR_ED_BASE)
                  {
                     fg = parent.stdFgColor;
                  }
                  else if((flag & Document.CHR_BLINK) != 0)
                  {
                     fg = parent.colorTable[7];
                     bg = parent.colorTable[5];
                  }
               }

               if(bg == null && (flag & Document.CHR_COLOR_BG)==0 &&
                  (flag & Document.CHR_PSEUDO) == Document.CHR_PSEUDO
                  && (flag & Document.CHR_PICTURE)==0)
               {
                  // Field cells without an explicit background get the scan, scroll or normal edit
                  // background.
                  if((flag & Document.CHR_SCANNABLE) != 0) { bg = parent.scanBgColor; }
                  else if((flag & Document.CHR_SCROLL) != 0) { bg = parent.editBgColor2; }
                  else { bg = parent.editBgColor; }
               }

               if( (flag & Document.CHR_INVIS_BASE) != 0 || (flag & Document.CHR_PICTURE)!=0)
               {
                  // Invisible and picture cells draw with the background colour.
                  fg = bg;
               }

               // Reverse video swaps the colours, falling back to the standard pair where none was
               // chosen.
               if ((flag & Document.CHR_REVERSE) != 0 && (flag & Document.CHR_PICTURE)==0)
               {
                  Color swap;

                  if(fg == null) { fg = parent.stdFgColor; }
                  if(bg == null) { bg = parent.stdBgColor; }
                  swap = fg; fg = bg;
                  bg = swap;
               }

               // Heading rows directly above the scroller use button colours in the web look, and
               // bold text on the standard background otherwise.
               if( scroller != null && x + runLen >= scroller.x && x < scroller.x +
                scroller.width && y >= scroller.y - headingDepth && y < scroller.y ) {
                  if(parent.isWebLook())
                  {
                     bg = parent.buttonBgColor; fg = parent.buttonFgColor;
                  }
                  else
                  {
                     bg = parent.stdBgColor; fg = parent.boldFgColor;
                  }
               }

               // Backgrounds are filled only under cells without a check box or other typed
               // element, so widgets are not painted over. Without the GUI every cell is filled.
               if(bg != null &&
                (((parent.guiEnabled &&
                ((charAttributes[y][x]&Document.CHR_ELEM_DEFINED)==0 ||
                (charAttributes[y][x]&Document.CHR_ELEM_DEFINED)==Document.CHR_ELEM_ALP_CONT))
                ) ||
                ((!parent.guiEnabled))) )
               {
                  g.setColor(bg);
                  if ((flag & Document.CHR_PSEUDO) == Document.CHR_PSEUDO
                     && (flag & Document.CHR_PICTURE) ==0)
                  {
                     // Field runs are filled one pixel wider on each side and 2 pixels shorter,
                     // leaving room for the outline.
                     g.fillRect(x * parent.charWidth + getInsets().left - 1,
                        y * parent.charHeight + getInsets().top + 2 + vAdj,
                        runLen * parent.charWidth+2, parent.charHeight - 2);
                  }
                  else
                  {
                     // fill the row right below the title bar
                     if(y == 1 && parent.guiEnabled &&
                      (parent.windowsTitleBar || hasTitle())  && (
                      scroller == null || scroller.y > 1))
                     {
                        g.fillRect(x * parent.charWidth + getInsets().left,
                         getInsets().top + getVertAdj() -1 +parent.charHeight+2,
                         runLen*parent.charWidth, parent.charHeight);
                     }
                     // the last row is filled down into the bottom inset
                     if(parent.guiEnabled && y == bound.height -1 && (
                      scroller == null || scroller.y + scroller.height < bound.height))
                     {
                       // The last row's fill reaches into the bottom inset by half a cell plus 2
                       // pixels, unless the scroller reaches that row.
                       g.fillRect(x * parent.charWidth + getInsets().left,
                        y * parent.charHeight + getInsets().top + vAdj,
                        runLen * parent.charWidth, parent.charHeight + (parent.charHeight/2) + 2);
                     }
                     else
                     {
                       g.fillRect(x * parent.charWidth + getInsets().left,
                        y * parent.charHeight + getInsets().top + vAdj,
                        runLen * parent.charWidth, parent.charHeight);
                     }
                  }
               }

               // draw the text of this run
               if ((flag & Document.CHR_INVIS_BASE) == 0 &&
                   (flag & Document.CHR_PICTURE) == 0)
               {
                  if (fg == null)
                     fg = parent.stdFgColor;
                  g.setColor(fg);
                  g.setFont(parent.normalFont);

                  // Reversed GUI text outside the scroller skips leading blanks. It starts at its
                  // own cell when the previous cell is also reversed, and one cell to the right
                  // otherwise.
                  if (parent.guiEnabled && (flag & Document.CHR_REVERSE) != 0 && (
                   scroller == null || !scroller.contains(x, y)))
                  { // use font for non-blank length

                     Font nFnt = parent.normalFont;

                     int start = x;

                     while (charArray [y] [start] == 0x20 && start - x < runLen - 1)
                        start++;

                     if (parent.fixedFont)
                     {
                        nFnt = parent.normalFont;
                     }
                     else
                     {
                        nFnt = parent.footerFont2;
                     }
                     g.setFont(nFnt);
                     if (x != 0 && (charAttributes [y] [x - 1] & Document.CHR_REVERSE) !=0)
                     {
                        g.drawChars(charArray [y] , start , runLen - (start-x),
                         x * parent.charWidth + getInsets().left,
                         (y + 1) * parent.charHeight - parent.charDescent
                          + getInsets().top - 2+vAdj);
                     }
                     else
                     {
                        g.drawChars(charArray [y] , start , runLen - (start-x),
                         (x+1) * parent.charWidth + getInsets().left,
                         (y + 1) * parent.charHeight - parent.charDescent
                          + getInsets().top - 2+vAdj);
                     }
                     g.setFont(parent.footerFont2);
                  } else if(parent.guiEnabled && !printOnScreen && (!ilfEditor
                   || ilfEditor && y > bound.height - 3) &&
                    (flag & Document.CHR_PSEUDO) == 0)
                  {
                     // Plain GUI text, not in a field or print preview, uses the footer font. In
                     // the non-fixed font, footerFont2 is used when the run would not fit its
                     // cells.
                     Font nFnt = parent.footerFont;

                     if (parent.fixedFont)
                     {
                       nFnt = parent.normalFont;
                     }
                     else
                     {
                        if (fontMetrics.charsWidth(charArray [y], x, runLen)
                           > runLen * parent.charWidth) { nFnt = parent.footerFont2; }
                     }

                     g.setFont(nFnt);
                     int lead = 0;
                     int trail = 0;
                     if(runLen > 1)
                     {
                       // draw word groups separately; a full-width line with
                       // balanced blanks around it is centered
                       int col = x;
                       while(col < x+runLen)
                       {
                         int groupStart = col;
                         while(col < x+runLen && charArray[y][col] == 0x20)
                         {
                           col++; lead++;
                         }
                         int artStart = col;
                         if(artStart <= x+runLen)
                         {
                            // A word group ends at two blanks in a row or at the box edge. A blank
                            // after a period does not end it.
                            while(col < x+runLen && col < bound.width && (charArray[y][col] != 0x20
                              || col + 1 >= bound.width || charArray[y][col+1] != 0x20
                              || col <= 0 || charArray[y][col-1] == '.'))
                            {
                              col++;
                            }

                            while(col < x+runLen && charArray[y][col] == 0x20)
                            {
                              col++; trail++;
                            }
                            int artEnd = col - 1;
                            int df = lead-trail;
                            // A group that starts at column 0 in a run as wide as the box, with
                            // blanks on both sides differing by at most one, is centred in that
                            // span.
                            if(groupStart == 0 && runLen == bound.width && df < 2
                             && df > -2 && lead > 0 && trail > 0)
                            {
                              int textWidth = getFontMetrics(nFnt).
                              charsWidth(charArray[y], artStart,
                               artEnd-artStart-trail);
                              int span = artEnd*parent.charWidth - (artStart-lead)*parent.charWidth;
                              g.drawChars(charArray[y], artStart,
                               artEnd-artStart+1,
                               (span-textWidth)/2 + getInsets().left,
                               (y + 1) * parent.charHeight - parent.charDescent
                                + getInsets().top+vAdj );
                              continue;
                            }
                            g.drawChars(charArray [y] , artStart , artEnd-artStart+1,
                             artStart*parent.charWidth + getInsets().left,
                             (y + 1) * parent.charHeight - parent.charDescent
                              + getInsets().top+vAdj );
                         }
                       }
                     }
                     else
                     {
                          g.drawChars(charArray [y] , x , runLen ,
                           x * parent.charWidth + getInsets().left,
                           (y + 1) * parent.charHeight - parent.charDescent
                            + getInsets().top+vAdj );
                     }
                     g.setFont(parent.footerFont2);
                  }
                  else
                  {
                     g.drawChars(charArray [y] , x , runLen ,
                         x * parent.charWidth + getInsets().left,
                         (y + 1) * parent.charHeight - parent.charDescent
                         + getInsets().top+vAdj);
                  }
               }

               // Field cells without a typed element get a field outline over the run.
               if ((charAttributes[y][x] & Document.CHR_PSEUDO) != 0 &&
                  (flag & Document.CHR_PICTURE) == 0 &&
                  (charAttributes[y][x] & Document.CHR_ELEM_DEFINED)==0)
               {
                  drawField(g, x, y, runLen, 1);
               }

               // Underlines are skipped on the row just above the scroller within its columns,
               // where the heading frame is drawn.
               if ((flag & Document.CHR_ULINE) != 0 && (scroller == null
                    || y + 1 != scroller.y ||  x < scroller.x
                    || x > scroller.x+scroller.width)
                )
               {
                  g.drawLine(x * parent.charWidth + getInsets().left,
                     (y + 1) * parent.charHeight - parent.charDescent / 2 +
                    getInsets().top+vAdj,
                     x * parent.charWidth + runLen * parent.charWidth - 1 +
                   getInsets().left,
                     (y + 1) * parent.charHeight - parent.charDescent / 2 +
                    getInsets().top+vAdj);
               }
               if((flag & Document.CHR_REVERSE) != 0)
               {
                  g.setColor(fg);
               }
               g.setFont(parent.footerFont2);
            } // end for x
         } // end for y
         // Overlays are drawn after the cells in this order: border, widgetless fields,
         // separators, frames, scroller, cursor.
         drawBorder( g , hasTitle() );

         for(i = 0; i < fields.size(); i++)
         {/* draw the fields */
            try
            {
               if(((MFld)fields.elementAt(i)).getGuiField() == null) { drawField(g, ((MFld)fields.elementAt(i))); }
            } catch ( ArrayIndexOutOfBoundsException e ) { System.err.println("exception thrown"); }
         }

         for(i = 0; i < seps.size(); i++)
         {/* draw the sep lines */
            try
            {
               r = (Rectangle)(seps.elementAt(i));
               drawSep(g, r.x, r.y, r.width, r.height);
            } catch ( ArrayIndexOutOfBoundsException e ) {}
         }

         for(i = 0; i < frames.size(); i++)
         {
            try
            {
               drawFrame(g, (MBox)(frames.elementAt(i)));
            } catch ( ArrayIndexOutOfBoundsException e ) {}
         }

         if (scroller != null)
         {
            drawScroller(g, scroller.x, scroller.y, scroller.width, scroller.height);
         }

         // if splash image active don't draw cursor
         drawCursor(g, false);

         g.setColor(parent.stdBgColor);
         // The parent's selection state is drawn last, over everything else.
         parent.selectState.paint(g);
         if(closeBox != null) { closeBox.repaint(); }
         if(checkBox != null && parent.isWebLook()) { checkBox.repaint(); }
      }
   }

   /**
    * Returns the width of a plain-text option at x, from the start of its number or word to the
    * first pair of blanks after the label. For example " 1) Add item  " gives 11, from column 1 to
    * column 12. It returns 0 when the cell is not ")", when a non-blank touches the start, or when
    * only blanks follow.
    */
   private int parse_but_len(int y, int x)
   {
      int labelStart;
      int col;

      labelStart = 0;
      col = x;

      if (y >= bound.height) return 0;
      if (x >= bound.width - 2) return 0;

      if (charArray[y][x] == ')')
      {
        if (x > 4 && (new String(charArray[y], x - 5, 5)).startsWith("ENTER"))
        { labelStart = col - 5; col -= 5; } //Return OUT
        else if (x > 5 && (new String(charArray[y], x - 6, 6)).startsWith("RETURN"))
        { labelStart = col - 6; col -= 6; } //Return OUT
        else if (x > 2 && (new String(charArray[y], x - 3, 3)).startsWith("END"))
        { labelStart = col - 3; col -= 3; } //END
        else if (x > 3 && (new String(charArray[y], x - 4, 4)).startsWith("SCAN"))
        { labelStart = col - 4; col -= 4; } //SCAN
        else if (x > 0 && Character.isDigit(charArray[y][x - 1])
         && charArray[y][x + 1] == ' ')
        {
         labelStart = col - 1;
         col--;
         if (col > 1)
            if (Character.isDigit(charArray[y][col - 1]) || charArray[y][col - 1] == ' ')
            {
               labelStart--;
               col--;
            }
       }

       if (col > 0 && charArray[y][col - 1] != ' ')
          return 0;

       col = x;

       do col++;
       while (col < bound.width - 1 && charArray[y][col] == ' ');

       if (col == bound.width - 1)
         return 0;

       do col++;
       while (col < bound.width - 1 && (
        charArray[y][col] != ' ' || charArray[y][col + 1] != ' '));

        return col - labelStart;
     }
    return 0;
   }


   /**
    * Finishes a screen change started by updater. It generates option buttons, removes the
    * previous buttons and pictures and installs the ones collected since updater, then sets focus.
    * A default button is focused first, but a visible default field takes focus after it.
    */
   public void postUpdater()
   {
      int i;

    if(parent.guiEnabled) { genButtons(); }

    if(tempBtn != null)
    {
      for(i = iconButtons.size()-1; i >= 0; i--)
      {
        MenuButton b= ((MenuButton)iconButtons.elementAt(i));
        remove(b);
        iconButtons.removeElementAt(i);
      }
      // The new lists become current, and the temp lists go null until the next updater.
      iconButtons = tempBtn;
      tempBtn = null;
    }
    if(tempPic != null)
    {
      for(i = pictures.size()-1; i >= 0; i--)
      {
        ImgPanel pic= ((ImgPanel)pictures.elementAt(i));
        pic.setVisible(false);
           remove(pic);
        pictures.removeElementAt(i);
      }
      pictures = tempPic;
      tempPic = null;
    }

   if(isFocusBox)
   {
    if(defaultFocus == null && fields.size() > 0)
    {
      // Without a cursor field, the last enabled widget, searched from the end of fields, is
      // chosen.
      for(i = fields.size()-1; defaultFocus == null && i >= 0; i--)
      {
         AppxControl ctl = ((AppxControl)((MFld)fields.elementAt(i)).getGuiField());

         if( ctl != null && ((JComponent)ctl).isEnabled() )
         {
                defaultFocus = ctl;
            ((Component)ctl).validate();
         }
      }
    }
    if(defaultButton == null)
    {
            // With neither a default button nor a focusable field, keys go to catchFocus.
            catchFocus.setEnabled(true);
      catchFocus.requestFocus();
    }
    else
    {
      defaultButton.requestFocus();
      defaultButton = null;
    }
    if(defaultFocus != null && defaultFocus.isVisible())
    {
      catchFocus.setEnabled(false);
      defaultFocus.requestFocus();
      parent.currentComponent = (Component)defaultFocus;
    }
   }
   else
   { catchFocus.setEnabled(false); }
   }

   public void putBytes(int x, int y, String src, long attr) {
      int i;
      // Stops at the right edge; extra characters are dropped.
      for(i = 0; i < src.length() && x + i < bound.width; i++) {
        putChar(x + i, y, src.charAt(i), attr);
      }
      return;
   }

   public void putBytes(int x, int y, byte[] src, long attr) {
      int i;
      int l = Array.getLength(src);
      for(i = 0; i < l && x + i < bound.width; i++) {
        // Each byte becomes one char.
        putChar(x + i, y, (char)src[i], attr);
      }
      return;
   }


   public void putChar(int x, int y, char c)
   {
      x = checkBounds(x, 0, bound.width - 1);
      // Rows clamp to 0..bound.height, so out-of-range writes land on an edge cell or the spare
      // row.
      y = checkBounds(y, 0, bound.height);
      charArray[y][x] = c;
   }


   public void putChar(int x, int y, char c, long attr)
   {
      x = checkBounds(x, 0, bound.width - 1);
      y = checkBounds(y, 0, bound.height);
      charArray[y][x] = c;
    // When attr has the 0x8000000 bit set, the cell's attributes are cleared instead of stored.
    if((attr &0x8000000L)==0)
      charAttributes[y][x] = attr;
    else
      charAttributes[y][x] = 0l;
   }


   public void putCursor(int x, int y)
   {
      x = checkBounds(x, 0, bound.width - 1);
      y = checkBounds(y, 0, bound.height);

      // Columns clamp to the last column, and rows may reach bound.height.
      cursorX = (x < bound.width ? x : bound.width);
      cursorY = (y < bound.height ? y : bound.height);
   }

   public void putCursor(boolean show)
   {
      cursor = show;
   }

   public void putString(int x, int y, String src)
   {
      // Writes the text with all attribute bits cleared.
      putString(x, y, src, 0l);
   }

   public void putString(int x, int y, String src, long attr)
   {
      int i;
      for(i = 0; i < src.length() && x + i < bound.width; i++)
      {
         putChar(x + i, y, src.charAt(i), attr);
      }
   }

   public void redraw()
   {
      repaint();
   }

   public void redraw( int x1, int y1, int width, int height )
   {
      // The area is given in cells. x1 and y1 are a corner and width and height its size,
      // turned into pixels with a 2-pixel margin on the width.
      super.repaint( 0 , x1 * parent.charWidth + getInsets().left - 1 ,
        y1 * parent.charHeight + getInsets().top , width * parent.charWidth + 2 , height * parent.charHeight );
   }

   public void refresh()
   {
      parent.refresh();
   }

   /**
    * Both repaint overloads drop requests while the screen is locked.
    */
   public void repaint()
   {
      if(!screenLocked)
         super.repaint();
   }

   public void repaint( int x , int y , int width , int height )
   {
      if(!screenLocked)
         super.repaint( x , y , width , height );
   }

   public boolean scrollerContains(int x, int y)
   {
      if(scroller == null) { return(false); }
      return scroller.contains(x, y);
   }


   void setAccelUsed(String str)
   {
     accelUsed = str;
   }


   /**
    * Ignores the requested size: the component is always sized from its cells plus insets, and
    * only the position is taken.
    */
   public void setBounds(int x, int y, int width, int height)
   {
      super.setBounds(x, y, getInsets().left + getSize().width + getInsets().right,
         getInsets().top + getSize().height + getInsets().bottom);
   }

   public void setBoxId(short id)
   {
      boxId = id;
   }

   /**
    * Changes the bounds in place; the character and attribute grids keep the size set in the
    * constructor.
    */
   public void setCellBounds(int x, int y, int width, int height)
   {
      bound.x = x;
      bound.y = y;
      bound.width = width;
      bound.height = height;
   }

   public void setCellBounds(Rectangle r)
   {
      setCellBounds(r.x, r.y, r.width, r.height);
   }

   public void setFocusBox() { this.isFocusBox = true; }

/**
* This routine is used to indicate if the focus has been set or not.
*/
   void setFocusSet( boolean b ) { this.focusSet = b; }


   public void setMask( int flag )
   {
      mask = flag;
   }


   public void setPosition(int x, int y)
   {
      bound.x = x;
      bound.y = y;
   }


   public void setScrollActive(Rectangle r)
   {
   }


   /**
    * Stores the scroller in local cells, clipped to the box. Without the GUI there is none. A
    * region narrower than 3 columns or starting on row 0 is rejected. For example screen rows 3 to
    * 12 in a box at origin 0,0 stay rows 3 to 12.
    */
   public void setScroller(Rectangle r)
   {
      if(!parent.guiEnabled)
      {
        scroller = null;
        return;
      }
      Rectangle r1 = null;
      if(r != null)
      {  r1 = new Rectangle(r.x, r.y, r.width, r.height);
         r1.x -= bound.x;
         r1.y -= bound.y;
         if(r1.x < 0)
         {  r1.x = 0;
         }
         if(r1.y < 0)
         {  r1.y = 0;
         }
         if(r1.x + r1.width > bound.width)
         {  r1.width = bound.width - r1.x;
         }
         if(r1.y + r1.height > bound.height)
         {  r1.height = bound.height - r1.y;
         }
         if(r1.width < 3 || r1.y < 1)
         {  r1 = null;
         }

      }
      scroller = r1;

   }


   /**
    * Sets the cell count only; the pixel size follows through getSize.
    */
   public void setSize(int width, int height)
   {
      bound.width = width;
      bound.height = height;
   }

    public void setTileImage(Image img) {
        tileImage = img;
    }


   public void setTopBox() { this.isTopBox = true; }

   public void stringDrop(Point location, String s)
   {
    // The cell under the drop point, as in canDrop. The character at index 1 selects the drop
    // kind, and the string layout is the one convertDropToPlainText reads.
    int y = (location.y - getInsets().top) / parent.charHeight;
    // dropX keeps the original drop column, because several cases below reassign x.
    int x = (location.x - getInsets().left) / parent.charWidth;
    int dropX = x;

    char kind = s.charAt(1); //2, 3, 4
    String file = null;
    String rfile = null;
    String label = null;

    try
    {
     // Shorter drop strings leave some of these parts null.
     file = s.substring(2, 5);
     label = s.substring(5, 13);
     rfile = s.substring(13, 35);
    } catch (Exception e) {}

    if(ilfEditor)
    {
     // The verb in columns 6-13 of the drop row is mapped to an opcode, and the opcode picks which
     // ILF columns receive the reference and where the cursor goes.
     String verb = (new String(charArray[y], 6, 8)).trim();
     IlfStatement stmt = new IlfStatement(verb);
     int cmd = stmt.getOpCode();
     boolean bRF = false;
     // a 0LA reference with an empty label carries a single name in rfile
     if (kind == '4' && file.equals("0LA") && label.trim().length() == 0 &&
      rfile.trim().length() < 3)
     { bRF = true; }

     switch(cmd)
     {
         case 0:
         case 1:
         case 37:
         case 42:
         case 54:
            // These statements take the reference as plain text at the drop point followed by a
            // blank.
            x += parent.putString(x, y, convertDropToPlainText(s)+" ");
            parent.putCursor(x, y);
            break;
         case 2:
         case 40:
         case 44:
         case 53:
         case 58:
         case 76:
         case 87:
         case 88:
         case 89:
         case 90:
         case 91:
            // Only a file code (kind 2) goes in column 15.
            if(kind == '2')
            {
               parent.putString(15, y, file);
               parent.putCursor(15+4, y);
            }
            break;
         case 3:
         case 4:
         case 20:
         case 23:
         case 24:
         case 38:
         case 52:
         case 71:
         case 72:
         case 78:
            {
               int col = 15;
               // Drops right of column 46 go into the second operand at 49.
               if(x > 46) { col = 49; }
               dropAppFieldOcc(dropX, col, y, kind, file, label, rfile, bRF);
               //move the cursor to give operations workspace
               if(kind == '4')
               {
                  // For a kind 4 drop the cursor moves to the first blank operand slot of 15, 19,
                  // 46 and 49, or to 53.
                  if(charArray[y][15] == 0x20) { col = 15; } 
                  else if(charArray[y][19] == 0x20) { col = 19; }
                  else if(charArray[y][46] == 0x20) { col = 46; }
                  else if(charArray[y][49] == 0x20) { col = 49; }
                  else { col = 53; }
                  parent.putCursor(col, y);
               }
            }
            break;
         case 5:
         case 9:
         case 10:
         case 11:
         case 25:
         case 27:
         case 28:
         case 41:
         case 46:
         case 48:
         case 49:
         case 50:
         case 56:
         case 81:
         case 82:
         case 92:
         case 93:
         case 94:
         case 95:
            {
               // Clears the 3-cell slot at 63. A name-only reference dropped right of 46 goes
               // there; otherwise the reference fills the operand at 15.
               parent.putCharRepeat(60+3, y, ' ', 3);
               if(x > 46 && bRF)
               {
                 int col = 60+3;
                 parent.putString(col, y, rfile);
                 parent.putCursor(col, y);
               }
               else
               {
                 dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
               }
            }
            break;
         case 6:
         case 30:
            // Adds "IN" at 28 when that cell is blank. The file goes at 15 and the field reference
            // at 31.
            if(charArray[y][28] == 0x20 && !bRF)
            {
               parent.putString(28, y, "IN");
            }
            if(!bRF)
            {
               x = dropAppFile(dropX, 15, y, kind, file, label);
            }
            if(kind == '2')
            {
               dropAppFieldOcc(dropX, 31, y, kind, file, label, rfile, bRF);
            }
            else if(kind == '3' || kind == '4')
            {
               x = dropAppFieldOcc(dropX, 31, y, kind, file, label, rfile, bRF);
               if(kind == '4') { x = 28; }
            }
            parent.putCursor(x, y);
            break;
         case 7:
            if(bRF)
            {
               int col;
               // A name-only reference goes into the slot at 15, 20, 27 or 37 chosen by the drop
               // column, and the cursor moves to the next slot. For example a drop at column 22
               // writes at 20 and leaves the cursor at 27.
               if(x < 19) { col = 15; }
               else if(x < 25) { col = 20; }
               else if(x < 33) { col = 27; }
               else { col = 37; }
               parent.putString(col, y, rfile);
               int cur;
               if(col < 20) { cur = 20; }
               else if(col < 27) { cur = 27; }
               else { cur = 37; }
               parent.putCursor(cur, y);
            }
            break;
         case 8:
         case 59:
         case 60:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               if(kind == '3')
               {
                  // Labels and names go into the 22-cell area at 57.
                  int col = 57;
                  parent.putCharRepeat(col, y, ' ', 22);
                  dx = col + parent.putString(col, y, label);
                  dx++;
               }
               else if(kind == '4')
               {
                  int col = 57;
                  parent.putCharRepeat(col, y, ' ', 22);
                  parent.putString(col, y, rfile);
                  dx = 34;
               }
               parent.putCursor(dx, y);
            }
            break;
         case 12:
            if(bRF)
            {
               int col;
               if(x < 19)
               {
                  parent.putString(15, y, rfile);
                  col = 20;
               }
               else
               {
                  col = x + parent.putString(x, y, rfile);
               }
               parent.putCursor(col, y);
            }
            break;
         case 13:
            dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
            parent.putCursor(56, y);
            break;
         case 14:
         case 34:
         case 45:
         case 83:
         case 104:
            {
               int col;
               // A 0LA name starting "TEMP " is written at 15; anything else is inserted as plain
               // text at the drop point.
               if(kind == '4' && file.equals("0LA") && rfile.startsWith("TEMP "))
               {
                  col = 15;
                  parent.putString(col, y, rfile);
               }
               else
               {
                  col = x + parent.putString(x, y, convertDropToPlainText(s));
                  col++;
               }
               parent.putCursor(col, y);
            }
            break;
         case 15:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               if(kind == '3' || kind == '4') { dx = 44; }
               parent.putCursor(dx, y);
            }
            break;
         case 16:
         case 18:
         case 66:
         case 69:
         case 74:
            {
               int col = 15;
               if(x > 46) { col = 49; }
               int dx = dropAppFieldOcc(dropX, col, y, kind, file, label, rfile, bRF);
               if(kind == '4' && dx < 46) { parent.putCursor(49, y); }
            }
            break;
         case 21:
         case 36:
            parent.putCharRepeat(60+3, y, ' ', 3); //clear last 3 bytes of field
            dropAppFieldOcc(dropX, 15, y, kind, file, "", "", bRF);
            break;
         case 22:
         case 51:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               if(kind == '3' || kind == '4') { dx = 36; }
               parent.putCursor(dx, y);
            }
            break;
         case 26:
         case 33:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               parent.putCursor(dx, y);
            }
            break;
         case 31:
            if(bRF)
            {
               int col = 15;
               parent.putString(col, y, rfile);
               parent.putCursor(col, y);
            }
            break;
         case 39:
         case 64:
         case 67:
         case 84:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               if(kind == '3' || kind == '4') { dx = 44; }
               parent.putCursor(dx, y);
            }
            break;
         case 55:
         case 61:
         case 62:
         case 75:
            dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
            if(kind == '4')
            {
               parent.putCursor(46, y);
            }
            break;
         case 57:
            {
               int col;
               if(x > 46 && bRF)
               {
                  if(x > 64) { col = 70; }
                  else if(x > 54) { col = 58; }
                  else { col = 49; }
                  parent.putString(col, y, rfile);
                  parent.putCursor(col, y);
               }
               else
               {
                  dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
                  col = 49;
               }
               parent.putCursor(col, y);
            }
            break;
         case 63:
         case 70:
            dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
            break;
         case 65:
            dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
            parent.putCursor(64, y);
            break;
         case 68:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               if(kind == '3')
               {
                  int col = 57;
                  parent.putCharRepeat(col, y, ' ', 22);
                  dx = col + parent.putString(col, y, label);
                  dx++;
               }
               else if(kind == '4')
               {
                  dx = 57;
                  parent.putCharRepeat(dx, y, ' ', 22);
                  parent.putString(dx, y, rfile);
               }
               parent.putCursor(dx, y);
            }
            break;
         case 73:
            {
               int col;
               int cur;
               // A 0LA "TEMP " name is written at 15 without its first five characters. Otherwise
               // name-only references use the slot chosen by the drop column, and other drops fill
               // the operand at 49.
               if(x < 46 && kind == '4' && file.equals("0LA") &&
                rfile.startsWith("TEMP "))
               {
                 col = 15;
                 parent.putCharRepeat(col, y, ' ', 5); //clear 5 bytes
                 parent.putString(col, y, rfile.substring(5));
                 cur = 24;
               }
               else if( bRF && x < 30)
               {
                 col = 24;
                 cur = 32;
               }
               else if( bRF && x < 38)
               {
                 col = 32;
                 cur = 36;
               }
               else if( bRF && x < 46)
               {
                 col = 41;
                 cur = 49;
               }
               else
               {
                 col = dropAppFieldOcc(dropX, 49, y, kind, file, label, rfile, bRF);
                 cur = col;
               }
               /* IF file=0LA put reply literal in correct spot */
               if( bRF && col < 46)
               {
                 parent.putCharRepeat(col, y, ' ', 3);
                 parent.putString(col, y, rfile);
               }
               parent.putCursor(cur, y);
            }
            break;
         case 77:
            dropAppFieldOcc(dropX, 49, y, kind, file, label, rfile, bRF);
            break;
         case 96:
            dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
            parent.putCursor(51, y);
            break;
         case 97:
            {
               int col;
               if(x > 46)
               {
                  dropAppFile(dropX, 49, y, kind, file, label);
                  if(charArray[y][15] == 0x20) { col = 15; }
                  else if(charArray[y][19] == 0x20) { col = 19; }
                  else { col = 62; }
               }
               else
               {
                  col = dropAppFieldOcc(dropX, 15, y, kind, file, label, rfile, bRF);
               }
               parent.putCursor(col, y);
            }
            break;
         case 98:
            {
               int col;
               if(x < 46)
               {
                  dropAppFile(dropX, 15, y, kind, file, label);
                  if(charArray[y][28] == 0x20) { col = 28; }
                  else if(charArray[y][49] == 0x20) { col = 49; }
                  else { col = 53; }
               }
               else
               {
                  col = dropAppFieldOcc(dropX, 49, y, kind, file, label, rfile, bRF);
               }
               parent.putCursor(col, y);
            }
            break;
         case 99:
            {
               int dx = dropAppFile(dropX, 15, y, kind, file, label);
               if(kind == '3' || kind == '4') { dx = 28; }
               parent.putCursor(dx, y);
            }
            break;
         case 100:
            {
               int col;
               if(x < 46)
               {
                  dropAppFile(dropX, 15, y, kind, file, label);
                  if(kind != '3' && kind != '4') { col = 19; }
                  else { col = 49; }
               }
               else
               {
                  col = dropAppFieldOcc(dropX, 49, y, kind, file, label, rfile, bRF);
               }
               parent.putCursor(col, y);
            }
            break;
         case 101:
         case 102:
         case 103:
            {
               int col = 15;
               if(x > 46) { col = 49; }
               int dx = dropAppFile(dropX, col, y, kind, file, label);
               if((kind == '3' || kind == '4') && dx < 46)
               {
                  parent.putCursor(49, y);
               }
            }
            break;

         default:
            break;
      }
        // Repaints after the editor line has changed.
        redraw();
     }
     else if(parent.imageEditor)
     {
         // The image editor gets the file code followed by everything from index 13.
         parent.addImageItem(dropX, y, s.substring(2, 5)+s.substring(13));
     }
     // Focus returns to the parent view after every drop.
     parent.requestFocus();
   }

   public void unsetFocusBox() { this.isFocusBox = false; }
   public void unsetTopBox() { this.isTopBox = false; }

   /**
    * Moves the CHR_SCROLL marks to the current scroller and sets up the scrollbar. The old marks
    * are cleared only when the region changed or went away.
    */
   private void updateScroller()
   {
      if(scrollerSave != null &&
       (scroller==null ||
       (scroller!=null && !scrollerSave.equals(scroller))))
      { //reset scroller area past version
         for(int i = 0; i < scrollerSave.height; i++)
         {
            for(int j = 0; j < scrollerSave.width ; j++)
            {
              try
              {
                charAttributes[scrollerSave.y+i][scrollerSave.x+j] &= ~(Document.CHR_SCROLL | Document.CHR_SCROLL_REG | Document.CHR_SCROLL_ACT);
              } catch (Exception e) {}
            }
         }
      }
      scrollReg = new Vector();
      scrollerSave = scroller;
      if(scroller != null)
      {
        // Pixel rectangle of the scroller inside the insets.
        scrollerReal = new Rectangle(getInsets().left + scroller.x*parent.charWidth,
           getInsets().top + scroller.y*parent.charHeight,
           scroller.width * parent.charWidth,
           scroller.height * parent.charHeight);
         if(isTopBox)
         {
      scrollB.setActive(true);
      // The scrollbar takes the scroller's last two columns.
      scrollB.setCellBounds(
            scroller.x+scroller.width-2, scroller.y, 2, scroller.height);
             /* region around the scrollbar that reveals it */
              int pp = scrollB.getPreferredSize().width ;
              // The reveal area is the scrollbar's rectangle grown by the scrollbar's preferred
              // width on every side.
              scrollBReg = new Rectangle(scrollB.getLocation().x - pp,
      scrollB.getLocation().y - pp, scrollB.getPreferredSize().width + pp*2,
          scrollB.getPreferredSize().height +pp*2);
            scrollB.setSpaceSaverMode(true);
            scrollB.doLayout();
            // In space-saver mode the timer is started so the scrollbar hides unless the mouse is
            // near it; otherwise it stays visible.
            if(scrollB.isSpaceSaverMode())
            {
              scrollBT.start();
            }
            else
            {
              scrollB.setVisible(true);
            }
         }
         else
         {
            scrollB.setActive(false);
            scrollB.setVisible(false);
            scrollBReg = null;
         }
         for(int i = 0; i < scroller.height; i++)
            for(int j = 0; j < scroller.width ; j++)
            {
               try
               {
                  charAttributes[scroller.y+i][scroller.x+j]
                  |= Document.CHR_SCROLL;
               }
               catch (Exception e) {}
            }
      }
      else
      {
         scrollB.setActive(false);
         scrollB.setVisible(false);
         scrollBReg = null;
      }
   }

/**
 * This routine is used when the screen is changed for whatever reason.
 * It rebuilds the fields, scan buttons, close box, separators and
 * scroller headings from the current character map.
 */
   public void updater()
   {
      // Starts a screen change: removes the previous field widgets and scan buttons, works out the
      // ILF editor, print-on-screen and title button state from the grid, then finds separators
      // and scroller headings. addField calls and postUpdater are expected to follow.
      int i, j, x, y;
      int runLen;

      seps = new Vector();
      ilfEditor = false;

      setFont(parent.footerFont);

      defaultFocus = null;

      if(fields != null)
      {
         for (i = fields.size() - 1; i >= 0; i--)
         {
                  AppxControl  field= (AppxControl)(((MFld)fields.elementAt(i)).getGuiField());
                  if( field != null )
                  {
               ((JComponent)field).setVisible( false );
                     remove( (JComponent)field );
                  }
              fields.removeElementAt( i );
         }
      }
      accelUsed = "";
      focusSet = false;

      // New collection lists for the screen being built. postUpdater swaps them in.
      tempBtn = new Vector();
      tempPic = new Vector();
      fields = new Vector();

    // The ILF editor is recognised by a title ending in "Word  (...)" when the parent has no
    // database: the word must be followed by exactly two blanks before "(" and must be one of the
    // listed types. The underline is then removed from the second-last row.
    if(charArray[0][bound.width-1] == ')' && parent.dataBase.trim().length() == 0)
    {  // detect the ILF editor from the "(type)" word at the end of the title
      int openParen = -1;
      for(int k = bound.width-1; k >= 0; k--)
      {
        if(charArray[0][k] == '(')
        {  openParen = k; break; }
      }
      if(openParen >= 2)
      {
        int x1 = openParen-1;
        for(; x1 >= 0; x1--)
        {  if(charArray[0][x1] != ' ') { break; } }
        int x2 = x1;
        for(; x2 >= 0; x2--)
        {  if(charArray[0][x2] == ' ') { break; } }
        if(openParen-x1 == 3)
        {
           String typeWord = new String(charArray[0], x2+1, x1-x2);
           if(typeWord.equals("Menu") || typeWord.equals("Job") || typeWord.equals("Input") ||
            typeWord.equals("Output") || typeWord.equals("Update") || typeWord.equals("Query")
            || typeWord.equals("Inquiry") || typeWord.equals("Status") || typeWord.equals("Subroutine")
            || typeWord.equals("Action") || typeWord.equals("File"))
           { // enable ILF styling
             ilfEditor = true;
             for(int k = 0; k < bound.width; k++)
             { charAttributes[bound.height-2][k] &= ~Document.CHR_ULINE;
              }
           }
        }
      }
     }

     printOnScreen = false;

    // In the main box, which holds the panel, a title starting with " Page " at column 1 switches
    // to print-on-screen. The panel's print flag follows the check cell in the title row.
    if(parent.guiEnabled && posPanel != null && bound.width > 8 && charArray[0][1] == ' ' &&
     charArray[0][2] == 'P' && charArray[0][3] == 'a' && charArray[0][4]
     == 'g' && charArray[0][5] == 'e' && charArray[0][6] == ' ')
    {
      // In the main box, the panel's print flag is brought in line with the yes/no cell in the
      // title.
      printOnScreen = true;
      if(isPrintSelected() && !posPanel.getPrintFlag())
      { posPanel.setPrintFlag(true); }
      else if(!isPrintSelected() && posPanel.getPrintFlag())
      { posPanel.setPrintFlag(false); }
    }
    if(posPanel != null)
    {
      if(printOnScreen)
      { posPanel.setVisible(true); }
      else
      { posPanel.setVisible(false); }
    }
         for ( j = scans.size(); j > 0; j-- )
         {
            try
            {
               AppxButton scanBtn = (AppxButton)(scans.elementAt( j-1 ));
               scanBtn.setVisible( false );
               remove( scanBtn );
               scans.removeElementAt( j-1 );
            }
            catch ( Exception e )
            {
               System.err.println("scan remove failed " + j);
            }
         }
		// Dots at title columns 44 and 48 also select the ILF editor, with a scroller from row 1
		// to six rows above the bottom.
		if(bound.width > 48 && charArray[0][44] == '.' && charArray[0][48] == '.') {
			ilfEditor = true;
			setScroller(new Rectangle(0, 1, bound.width, bound.height-6));
		}
         updateScroller();

        // A title reversed at its last cell gets a close box, unless the first title cell has the
        // 0x8000000 bit, plus a check box in the web look. Both are enabled only in the focus box
        // outside the image editor. Otherwise both are removed.
        if(parent.guiEnabled && hasTitle() &&
         (charAttributes[0][bound.width - 1] & Document.CHR_REVERSE) != 0)
        {
         if((charAttributes[0][0] & 0x8000000L) == 0)
         {
                   if(closeBox == null)
                   {
                     closeBox = new AppxButton( this , 1 , 1 , AppxButton.CLOSE );
                     closeBox.addActionListener( parent );
                     closeBox.addKeyListener( parent );
                     add( closeBox );
                   }
                   closeBox.setVisible( true );
                   if( isFocusBox && !parent.imageEditor ) { closeBox.setEnabled( true ); }
                   else { closeBox.setEnabled( false ); }

		  if( parent.isWebLook() )
                  {
                     if(checkBox == null)
                     {
                        checkBox = new AppxButton( this , 1 , 1 , AppxButton.CHECK );
                       checkBox.addActionListener( parent );
                       checkBox.addKeyListener( parent );
                       add( checkBox );
                     }
                         checkBox.setVisible( true );
                     if( isFocusBox && !parent.imageEditor ) { checkBox.setEnabled( true ); }
                         else { checkBox.setEnabled( false ); }
                }
         }
        }
        else
        {
          if(closeBox != null) { closeBox.setVisible( false ); remove( closeBox ); closeBox= null; }
          if(checkBox != null) { checkBox.setVisible( false ); remove( checkBox ); checkBox= null; }
        }

         // Heading scan: within runs of equal attributes (ignoring the tab and underline bits),
         // "==" pairs or underlined cells mark a header underline. Once set, noSep stays set for
         // the rest of this pass.
         headingDepth = 0;
	 boolean noSep = false;

         if( parent.guiEnabled )
         {
            for(y = 0; y < bound.height; y++)
            {
               for(x = 0; x < bound.width; x += runLen)
               {
                  runLen = 0;
                  long flag = charAttributes[y][x] | Document.CHR_TAB_BASE | Document.CHR_ULINE;

                  while((x + runLen < bound.width) &&
                     ((charAttributes[y][x + runLen] | Document.CHR_TAB_BASE | Document.CHR_ULINE) == flag))
                  {
                     if(charArray[y][x+runLen] < 0x20)
                     {  charArray[y][x+runLen] = 0x20; }
                     runLen++;
                  }

		  if(!printOnScreen && !ilfEditor) {
			  for(i = x; i < x+runLen-1; i++) 
			  {
				  if ((charArray[y][i] == '=' && charArray[y][i+1] == '=') ||
				   (charAttributes[y][i] & Document.CHR_ULINE) != 0)
					{	// found a title header underline
						// With "==" the heading text is on the row above; with underlining it is
						// on the same row.
						int row = y-1; 
						if ((charAttributes[y][i] & Document.CHR_ULINE) != 0) 
						{
							noSep = true;
							row++;
						}
						int ulStart = i;
						while(i < x+runLen-1 && (charArray[y][i+1] == '=' ||
						 (charAttributes[y][i+1] & Document.CHR_ULINE) != 0 ))
						{	i++;
						}
						boolean bDisp = true;
						// An "==" line not directly above scroller cells becomes a separator bar
						// and is not counted as a heading.
						if(!noSep && ((y == bound.height-1) ||
						 (charAttributes[y+1][ulStart] & Document.CHR_SCROLL) == 0))
						{	// not above a scroller: draw a separator line
							if(parent.guiEnabled) {
								seps.addElement(new Rectangle(ulStart, y, i-ulStart+1, 1));
							}
							bDisp = false;
						}

						// The "==" characters are blanked so that only the bar or heading frame
						// shows.
						if(parent.guiEnabled && !noSep)
						{
							for(int k = i-ulStart; k >= 0; k--)
							  charArray[y][ulStart+k] = 0x20;
						}
						if(y > 0 &&
							(charArray[row][ulStart] != 0x20 ||
							charArray[row][ulStart+1] != 0x20) && ( ulStart == 0 ||
							charArray[row][ulStart-1] == 0x20 ) )
						{
							String sz = new String(charArray[row], x, ulStart-x);
							if(ulStart > 0 && sz.trim().length() > 0)
							{
								try
								{
									// Sets bit 0x10000000 on the cell before a heading that
									// follows other text in the run; drawScroller draws a column
									// divider there.
									charAttributes[row][ulStart-1] |= 0x10000000L; }
								catch(Exception eee)
								{
									System.err.println("Exception="+eee);
								}
							}
							if(bDisp && headingDepth  < 1) { headingDepth = 1; }
							// check for second row
							if(y > 1 && charArray[row-1][ulStart] != 0x20 &&
							 (ulStart == 0 || charArray[row-1][ulStart-1] == 0x20 ) )
							{
								if(ulStart > 0) { charAttributes[row-1][ulStart-1] |= 0x10000000L; }
								if(bDisp && headingDepth < 2) { headingDepth = 2; }
							}
						}
					}
				}
			}
               }
            }

        // Moves the heading rows down one row so they sit directly above the scroller, blanking
        // the vacated top row. For example with the scroller at row 5 and depth 1, row 3 moves to
        // row 4.
        if( !noSep && scroller != null && headingDepth > 0 )
        {  // move the heading rows down so they sit right above the scroller
           for(int v = scroller.width-1; v >= 0; v--)
           {
        charArray[scroller.y-1][scroller.x+v] =
          charArray[scroller.y-2][scroller.x+v];
        charAttributes[scroller.y-1][scroller.x+v] =
          charAttributes[scroller.y-2][scroller.x+v];
        if(headingDepth > 1)
        {
          charArray[scroller.y-2][scroller.x+v] =
          charArray[scroller.y-3][scroller.x+v];
          charAttributes[scroller.y-2][scroller.x+v] =
          charAttributes[scroller.y-3][scroller.x+v];
          charArray[scroller.y-3][scroller.x+v] = 0x20;
          charAttributes[scroller.y-3][scroller.x+v] = 0l;
        }
        else
        {
          charArray[scroller.y-2][scroller.x+v] = 0x20;
                charAttributes[scroller.y-2][scroller.x+v] = 0l;
        }
           }
        }

        // Trailing title cells with no attributes take the first cell's attributes, so the title
        // bar colour reaches the right edge.
        if(hasTitle() && charAttributes[0][bound.width-1] == 0l)
        {  // extend the title attributes over the trailing cells without attributes
           for(x = bound.width-1; x >=0 ; x--)
           { if(charAttributes[0][x] == 0l)
   { charAttributes[0][x] = charAttributes[0][0];
           } else { break; }
      }
        }
         }
   }

/**
 * This routine will translate from row and column to an x and y position.
 */
   public Point xlate_rc( int y , int x , boolean bFld )
   {
         // With bFld the point is one cell plus 3 pixels right of and one cell below the cell's
         // text origin. Otherwise it is the top-left pixel of the field outline used by drawField.
         Point location= new Point();
         if( bFld )
         {
            location.x = x * parent.charWidth + getInsets().left;
            location.y = y * parent.charHeight + getInsets().top + 2;

            location.x += parent.charWidth+3;
            location.y += parent.charHeight;
      }
         else
         {
            location.x = x * parent.charWidth + getInsets().left - 3;
            location.y = y * parent.charHeight + getInsets().top + 2 - 1;
         }
         return location;
   }

  /**
   * Fired once by scrollBT. It hides the scrollbar in space-saver mode when the last mouse
   * position is outside the reveal area.
   */
  class ScrollbarTimer implements ActionListener
  {
    public void actionPerformed(ActionEvent ae)
    {
    if(scrollB.isVisible() && scrollB.isSpaceSaverMode() &&
            mouseLastPosition != null && !scrollBReg.contains( mouseLastPosition ))
    {
            scrollB.setVisible(false);
      repaint();
    }
  }
  }

  /**
   * Tracks the mouse over the box. In space-saver mode it shows the scrollbar when the mouse
   * enters the reveal area, stops the hide timer while inside and starts it outside.
   */
  static class ScrollbarMotionHider extends MouseMotionAdapter
  {
    private final Display d;
    ScrollbarMotionHider(Display d)
    {
      this.d = d;
    }
    public void mouseMoved( MouseEvent e )
    {
      d.mouseLastPosition = e.getPoint();
    if(d.scrollB.isActive() && d.scrollB.isSpaceSaverMode())
    {
            if( !d.scrollB.isVisible() && d.scrollBReg.contains( e.getPoint() ) )
            { d.scrollB.setVisible(true);
         d.repaint();
      }
            if( d.scrollBReg != null && d.scrollBReg.contains( e.getPoint() ) )
                { d.scrollBT.stop(); }
      else { d.scrollBT.start(); }
    }
    }
  }
  /**
   * Leaving the box starts the hide timer.
   */
  static class ScrollbarHider extends MouseAdapter
  {
    private final Display d;
    ScrollbarHider(Display d)
    {
      this.d = d;
    }
    public void mouseExited( MouseEvent e )
    {
      if(d.scrollB.isActive() && d.scrollB.isSpaceSaverMode()) { d.scrollBT.start(); }
    }
  }
  /**
   * Entering the scrollbar stops the hide timer so it stays visible while in use.
   */
  static class ScrollbarMouseListener extends MouseAdapter
  {
    private final Display d;
    ScrollbarMouseListener(Display d)
    {
      this.d = d;
    }
    public void mouseEntered( MouseEvent e )
    {
      if(d.scrollB.isActive() && d.scrollB.isSpaceSaverMode()) { d.scrollBT.stop(); }
    }
  }

}
