/*
 * Holds a zero-based row and column pair and moves it on the wire as two 4-byte ints counted from
 * one.
 */
package comm.msg;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class    MRCBlock extends Message {

  static public final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MRCBlock.java,v 1.4 1998/12/01 21:15:04 devuser Exp $";

  static public final byte type      = (byte) 0x28;
  
  public int row;
  public int column;


  public           MRCBlock() {
  }


  public           MRCBlock(int row, int column) {
    this.row = row;
    this.column = column;
  }


  /**
   * Width maps to column and height to row.
   */
  public           MRCBlock(Dimension size) {
    row = size.height;
    column = size.width;
  }


  public boolean   equals(MRCBlock other) {
    return row == other.row && column == other.column;
  }


  public int     length() {
    return 8;
  }


  /**
   * Wire values are one-based; subtracting here and adding in write keeps a read then write
   * round-trip exact, so a received 1 is stored as 0.
   */
  public void    read(DataInputStream stream) throws IOException {
    row = stream.readInt() - 1;
    
    column = stream.readInt() - 1;
  }


  /**
   * Pads to fixed width: row 5, column 7 gives [ 5,  7] and column 42 gives [ 5, 42].
   */
  public String  toString() {
    String result = "[";
    
    if (row < 10)
      result += " ";
    result += row + ",";
    
    if (column < 10)
      result += "  ";
    else
    if (column < 100)
      result += " ";
    
    result += column + "]";
    
    return result;
  }


  public void    write(DataOutputStream stream) throws IOException {
    stream.writeInt(row + 1);
    
    stream.writeInt(column + 1);
  }


}
