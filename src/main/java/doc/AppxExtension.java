package doc;

/**
* An object the host creates on the client by class name (see Document). The handle is set
* before the document; getSelectedIndex is 1-based, 0 meaning none.
*/
public interface AppxExtension {

  public void cleanup();

  /**
   * The handle names this object in host messages such as object events.
   */
  public int getHandle();

  public int getSelectedIndex();

  public void setDocument(Document doc);

  public void setHandle(int handle);

}
