/*
 * Holds the element strings of one token group, filled from a local cache file or a server token
 * message. The file has a lowercased header of ap, ver, cacheId, cacheSig and count joined by
 * commas, then one trimmed element per line; loadFromServer rewrites it after each fetch, and
 * loadFromCache accepts it only when the stored signature matches.
 */
package doc;

import comm.IOHandler;
import comm.msg.MToken;
import comm.msg.MTokenItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TokenCacheEntry {
  private String cacheId;
  private String cacheSig;

  private String ap;
  private String ver;
  
  private int[] ids;
  private String[] elements;
  private int elementCount;
  private int elementMax;
  private int group;
  
  public TokenCacheEntry() {
    
  }
  
  public TokenCacheEntry(int group, String ap, String ver, String id, String sig) {
    this.ap = ap;
    this.ver = ver;
    cacheId = id;
    cacheSig = sig;
    this.group = group;
  }
  
  public int getElementCount() {
    return elementCount;
  }

  public Object getElementData(int idx) {
    return elements[idx];
  }
  
  public int getGroup() {
    return group;
  }
  
  public Enumeration getTokenElements() {
    return new TokenCacheEntryEnumerator(this);
  }
  
  /**
   * Names and the group are joined without separators and lowercased; the canonical path check
   * keeps the file inside cache/tokens.
   */
  private File cacheFile() throws IOException {
    File base = new File("cache/tokens");
    // For ap Ab, ver 10, cacheId Tok and group 3 the file is cache/tokens/ab10tok3; setGroup
    // changes this name.
    File file = new File(base, (ap + ver + cacheId + group).toLowerCase());
    String basePath = base.getCanonicalPath() + File.separator;
    if (!file.getCanonicalPath().startsWith(basePath))
      throw new IOException("token cache name outside cache folder");
    return file;
  }
  
  public boolean loadFromCache() {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(cacheFile()));
    } catch (Exception e) {
      return false;
    }
    
    try {
      String line = in.readLine();
      StringTokenizer st = new StringTokenizer(line, ",");
      String filAp = (String) st.nextElement();
      String filVer = (String) st.nextElement();
      String filId = (String) st.nextElement();
      String filSig = (String) st.nextElement();
      String filCount = (String) st.nextElement();
      int elemCount = Integer.parseInt(filCount);
      // make sure the signatures match
      if (!filSig.equals(cacheSig.toLowerCase())) {
        in.close();
        return false;
      }
      // read in the tokens into arrays; a truncated file fails the load
      elements = new String[elemCount];
      elementCount = elemCount;
      for (int i = 0; i < elemCount; i++) {
        line = in.readLine();
        elements[i] = line.trim();
      }
      in.close();
      return true;
    } catch (Exception e) {
      // Reached on a header with fewer than five fields, a non-numeric count, or too few element
      // lines through trim on null; the count is zeroed so getElementCount reports nothing.
      elementCount = 0;
      try { in.close(); } catch (IOException x) { }
      return false;
    }
  }
  
  public boolean loadFromServer(IOHandler io) {
    MToken mt = io.getToken(group, 0, 0);
    // The server is asked before group 0 is rejected, so group 0 never loads.
    if (mt == null || group == 0)
      return false;
    Vector mti = mt.getTokenBlock();
    // Elements are taken by index from the block, in order, up to the message's count.
    int count = mt.getTokenCount();
    elements = new String[count];
    elementCount = 0;
    for (int i = 0; i < count; i++) {
      MTokenItem item = (MTokenItem) mti.elementAt(i);
      elements[i] = item.getVal();
      elementCount++;
    }
    saveToCache();
    return true;
  }
  
  public void saveToCache() {
    BufferedWriter out = null;
    try {
      // Any exception, including a name outside the folder, is swallowed after closing the writer,
      // so a failed save never stops loadFromServer from returning true.
      cacheFile().getParentFile().mkdirs();
      out = new BufferedWriter(new FileWriter(cacheFile()));
      out.write((ap + "," + ver + "," + cacheId + "," + cacheSig + "," + elementCount).toLowerCase());
      out.newLine();
      Enumeration te = getTokenElements();
      while (te.hasMoreElements()) {
        out.write(te.nextElement().toString().trim());
        out.newLine();
      }
      out.close();
    } catch (Exception e) {
      try { if (out != null) out.close(); } catch (IOException x) { }
    }
  }
  
  public void setGroup(int newGroup) {
    group = newGroup;
  }
  
}
