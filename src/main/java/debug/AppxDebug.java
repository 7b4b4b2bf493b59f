/*
 * Writes debug lines and hex dumps of traffic bytes through CharView.logPrint. Messages pass a
 * bit-mask filter; bytes are buffered sixteen per line in static state shared by every caller,
 * with each dump headed by its direction. A change of direction, or any log call, flushes the
 * partial line and a byte total and restarts offsets at zero.
 */
package debug;

import view.CharView;

public abstract class   AppxDebug {

  static public final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.8 2000/01/26 19:54:07 devuser Exp $";


  static public final boolean debugEnabled = false;
  
  static public final boolean debugBytes   = false;
  
  /**
   * The default mask covers all eight category bits defined below.
   */
  static public int debugMask = 0x000000FF;
  
  static public final int     T_CLASS_CREATION = 0x00000001;
  
  static public final int     SERVER_REQUEST   = 0x00000002;
  
  static public final int     FIRE_OBJECT_EVENT            = 0x00000004;

  static public final int     TOKEN_SCAN_LIST  = 0x00000008;

  static public final int     GET_FILE_LIST    = 0x00000010;

  static public final int     GET_FIELD_LIST   = 0x00000020;

  static public final int     BITS_SEND        = 0x00000040;

  static public final int     BITS_RECV        = 0x00000080;
  
  
  static private int totalBytes,
                     bytePtr = 0,
                     offset = 0;
  
  static private boolean reading = false,
                         writing = false;
  
  static private byte[] bytes = new byte[16];


  /**
   * Runs only while a dump is open; prints any partial line and the count since the dump began,
   * then resets offset so the next dump starts at 00000000.
   */
  static private void  flushBytes() {
    if (bytePtr > 0)
      printLine();
    
    String str = "[[ bytes logged = " + totalBytes + " ]]";
    print(str + "\n");
    totalBytes = 0;
    offset = 0;
  }


  static public void  log(int debugType, String str) {
    if (reading || writing)
      flushBytes();
    reading = false;
    writing = false;
    
    // A message passes only when every bit of debugType is in debugMask; the pending dump is
    // flushed even for filtered messages.
    if ((debugType & debugMask) != debugType)
      return;
    String logMessage = Thread.currentThread()
                              + ": "
                              + str;
    print(logMessage + "\n");
  }


  static public void  logInByte(byte value) {
    if (writing) {
      flushBytes();
      writing = false;
    }
    if (!reading) {
      print("***** Reading Bytes <<<<<\n");
      reading = true;
    }
    printByte(value);
  }


  static public void  logInBytes(byte[] value) {
    logInBytes(value, 0, value.length);
  }


  static public void  logInBytes(byte[] value, int offset, int length) {
    for (int i = 0; i < length; i++)
      logInByte(value[offset + i]);
  }


  static public void  logOutByte(byte value) {
    if (reading) {
      flushBytes();
      reading = false;
    }
    if (!writing) {
      print("***** Writing Bytes >>>>>\n");
      writing = true;
    }
    printByte(value);
  }


  static public void  logOutBytes(byte[] value) {
    logOutBytes(value, 0, value.length);
  }


  static public void  logOutBytes(byte[] value, int offset, int length) {
    for (int i = 0; i < length; i++)
      logOutByte(value[offset + i]);
  }


  static private void  print(String str) {
    CharView.logPrint(str);
  }


  static private void  printByte(byte value) {
    bytes[bytePtr++] = value;
    totalBytes++;
    
    if (bytePtr == 16) {
      printLine();
    }
  }


  static private void  printLine() {
    // Zero-padded to eight hex digits: after two full lines this prints 00000020.
    String str = Integer.toHexString(offset);
    while (str.length() < 8)
      str = "0" + str;
    print(str + ": ");
    
    for (int i = 0; i < 16; i++) {
      // Unfilled slots of a partial line print as .. here and as ~ in the text column.
      String byteStr = "..";
      if (i < bytePtr) {
        // Integer.toHexString sign-extends negative bytes, so -128 gives ffffff80 and is cut to
        // 80; 10 gives a and is padded to 0a.
        byteStr = Integer.toHexString(bytes[i]);
        if (byteStr.length() < 2)
          byteStr = "0" + byteStr;
        if (byteStr.length() > 2)
          byteStr = byteStr.substring(byteStr.length() - 2);
      }
      print(byteStr + " ");
    }
    
    print("|");
    for (int i = 0; i < 16; i++) {
      if (i < bytePtr) {
        if (Character.isISOControl((char) bytes[i]))
          print("~");
        else
          print(new String(bytes, i, 1));
      } else {
        print("~");
      }
    }
    print("|\n");
    
    bytePtr = 0;
    offset += 16;
  }


  static private void  println(String str) {
    print(str + "\n");
  }


}
