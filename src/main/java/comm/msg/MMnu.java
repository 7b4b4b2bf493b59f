/*
 * Reads a menu item description from a stream: a flag byte, an ignored byte, a signed 16-bit
 * payload length, then that many bytes of text. read stores the header fields and payload, then
 * parseData resets the menu fields to defaults and fills those named by the payload's @-separated
 * KEY=value tokens. Callers read the parsed public fields after read returns; write sends nothing.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class MMnu extends Message {

  static public final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MMnu.java,v 1.3 2000/05/03 21:44:34 devuser Exp $";
  
  public byte[] data;
  public String menuLabel, menuTooltip, menuCommand;
  
  /**
   * disable comes from the header flag byte, while menuDisable comes from an SE= token, so the two
   * are set independently.
   */
  public boolean disable, menuDisable;
  public boolean menuUsageMenu, menuUsageToolbar, menuUsagePopup;
  public boolean menuSepBefore, menuSepAfter;
  
  public int dataLen;
  
  public char menuShortcut;
  
  public Integer menuColorFg, menuColorBg;
  
  public String menuIconEnabled,
                menuIconDisabled,
                menuIconRollover;
  
  public String menuSetHorizTextPos,
                menuSetVertTextPos,
                menuSetHorizAlign,
                menuSetVertAlign;
  
  /**
   * SWU= values are bit sets over these masks, so SWU=5 sets menuUsageMenu and menuUsagePopup but
   * not menuUsageToolbar.
   */
  static public final int WIDGET_USAGE_MENU    = 0x01;
  static public final int WIDGET_USAGE_TOOLBAR = 0x02;
  static public final int WIDGET_USAGE_POPUP   = 0x04;
  /**
   * These share values with the usage masks but are tested only against SSU= tokens, so SSU=3 sets
   * both separator flags.
   */
  static public final int WIDGET_SEP_BEFORE    = 0x01;
  static public final int WIDGET_SEP_AFTER     = 0x02;



  /**
   * Fixed header size, flag byte plus skipped byte plus two-byte length, 1 + 1 + 2 = 4; the
   * payload is not counted.
   */
  public int     length() {
    return 4;
  }

  /**
   * Resetting first means a key absent from this payload keeps its default rather than a value
   * from an earlier message.
   */
  private void parseData() {
    // set up defaults
    menuLabel = null;
    menuTooltip = null;
    menuShortcut = ' ';
    menuCommand = "";
    menuDisable = false;
    menuUsageMenu = false;
    menuUsageToolbar = false;
    menuUsagePopup = false;
    menuSepBefore = false;
    menuSepAfter = false;
    menuColorFg = null;
    menuColorBg = null;
    menuIconEnabled = null;
    menuIconDisabled = null;
    menuIconRollover = null;
    menuSetHorizTextPos = null;
    menuSetVertTextPos = null;
    menuSetHorizAlign = null;
    menuSetVertAlign = null;

    // parse the @ delimted data
    if (dataLen > 0) {
      // StringTokenizer drops empty tokens, so leading or doubled @ signs yield nothing, and
      // unknown keys fall through every branch. For ST=Open@SAC=open the label becomes Open and
      // the command open.
      StringTokenizer st = new StringTokenizer(new String(data), "@");
      while (st.hasMoreTokens()) {
        String tok = st.nextToken();
        // ST= never swallows STTT= tokens, whose third character is T, not =.
        if (tok.startsWith("ST=")) {
          menuLabel = tok.substring(3);
        } else if (tok.startsWith("STTT=")) {
          menuTooltip = tok.substring(5);
        } else if (tok.startsWith("SFC=")) {
          // A non-numeric colour value throws NumberFormatException, which escapes read unchecked.
          menuColorFg = new Integer(tok.substring(4));
        } else if (tok.startsWith("SBC=")) {
          menuColorBg = new Integer(tok.substring(4));
        } else if (tok.startsWith("SMN=")) {
          // "SMN=" with nothing after it leaves no shortcut.
          if (tok.length() > 4)
            menuShortcut = tok.charAt(4);
        } else if (tok.startsWith("SAC=")) {
          menuCommand = tok.substring(4);
        } else if (tok.startsWith("SE=")) {
          // Only an F right after SE= disables the item; any other character keeps the false
          // default.
          if (tok.charAt(3) == 'F')
            menuDisable = true;
        } else if (tok.startsWith("SWU=")) {
          int usage = Integer.parseInt(tok.substring(4));
          if ((usage & WIDGET_USAGE_MENU) == WIDGET_USAGE_MENU)
            menuUsageMenu = true;
          if ((usage & WIDGET_USAGE_TOOLBAR) == WIDGET_USAGE_TOOLBAR)
            menuUsageToolbar = true;
          if ((usage & WIDGET_USAGE_POPUP) == WIDGET_USAGE_POPUP)
            menuUsagePopup = true;
        } else if (tok.startsWith("SSU=")) {
          int style = Integer.parseInt(tok.substring(4));
          if ((style & WIDGET_SEP_BEFORE) == WIDGET_SEP_BEFORE)
            menuSepBefore = true;
          if ((style & WIDGET_SEP_AFTER) == WIDGET_SEP_AFTER)
            menuSepAfter = true;
        } else if (tok.startsWith("SI=")) {
          menuIconEnabled = tok.substring(3);
        } else if (tok.startsWith("SDI=")) {
          menuIconDisabled = tok.substring(4);
        } else if (tok.startsWith("SRI=")) {
          menuIconRollover = tok.substring(4);
        } else if (tok.startsWith("SHTP=")) {
          menuSetHorizTextPos = tok.substring(5); 
        } else if (tok.startsWith("SVTP=")) {
          menuSetVertTextPos = tok.substring(5);
        } else if (tok.startsWith("SHA=")) {
          menuSetHorizAlign = tok.substring(4);
        } else if (tok.startsWith("SVA=")) {
          menuSetVertAlign = tok.substring(4);
        }
      }
    }
  }


  public void    read(DataInputStream stream) throws IOException {
    byte present = stream.readByte();
            stream.readByte();
    // readShort is signed, so a length above 32767 arrives negative and, like zero, skips the
    // payload read.
    dataLen = stream.readShort();
    
    if (dataLen > 0) {
      data = new byte[dataLen];
      stream.readFully(data);
    }
    
    if (present == 'T')
      disable = true;
    else
      disable = false;
    
    parseData();
  }


  public String  toString() {
    StringBuffer s = new StringBuffer();
    
    s.append("MMnu[");
    s.append("disable=");
    s.append(disable);
    s.append(", ");
    s.append("data=[");
    // Prints nothing if no payload was ever read.
    s.append(data == null ? "" : new String(data));
    s.append("]");
    
    return s.toString();
  }


  public void    write(DataOutputStream stream) throws IOException {
    // not implemented
  }


}
