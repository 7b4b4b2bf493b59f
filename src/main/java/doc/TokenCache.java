/*
 * Keeps one TokenCacheEntry per token group, loading it on first request from the disk cache or
 * else from the server through the IOHandler.
 */
package doc;

import comm.IOHandler;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* Maintains a cache of defined tokens on the client
*/
public class TokenCache {
  Hashtable groups;
  IOHandler io;
  
  public TokenCache(IOHandler io) {
    this.io = io;
    groups = new Hashtable();
  }
  
  public Enumeration getTokenElements(String ap, String ver, String cacheId, String cacheSig, int group) {
    Integer groupInt = new Integer(group);
    TokenCacheEntry tce = null;
    // Only the group keys the table, so later calls reuse the first entry whatever their other
    // arguments; it is stored even if both loads fail.
    if (!groups.containsKey(groupInt)) {
      tce = new TokenCacheEntry(group, ap, ver, cacheId, cacheSig);
      if (!tce.loadFromCache())
        tce.loadFromServer(io);
      groups.put(groupInt, tce);
    } else {
      tce = (TokenCacheEntry) groups.get(groupInt);
    }
    if (tce == null)
      return null;
    
    return tce.getTokenElements();
  }
  
}
