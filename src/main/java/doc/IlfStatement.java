package doc;

/**
* The opcode of an ILF statement verb, which selects where Display.stringDrop writes a dropped
* reference. The host's opcode numbering is not known to the client, so the table holds only the
* verbs the client itself names; any other verb gives -1, which no drop layout handles.
*/
public class IlfStatement {
  private int opCode;
  
  public IlfStatement(String verb) {
    // Verbs are matched exactly, case included; a null verb throws NullPointerException.
    if (verb.equals("") || verb.equals("*") || verb.equals("**"))
      opCode = 0;   // blank line or comment: free text at the drop column
    else if (verb.equals("LABEL") || verb.equals("GOTO") || verb.equals("GOSUB"))
      opCode = 31;  // single name at column 15
    else
      opCode = -1;
  }
  
  /**
   * -1 means that no drop layout applies.
   */
  public int getOpCode() {
    return opCode;
  }
  
}
