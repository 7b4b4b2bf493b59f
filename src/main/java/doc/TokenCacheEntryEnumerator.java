package doc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
* Enumerates the token strings of a TokenCacheEntry; each enumeration has its own position.
*/
class TokenCacheEntryEnumerator implements Enumeration {
  private TokenCacheEntry entry;
  private int idx = 0;
  
  TokenCacheEntryEnumerator(TokenCacheEntry entry) {
    this.entry = entry;
  }
  
  // The count, not the array length, bounds the walk: a failed load leaves no array and count 0.
  public boolean hasMoreElements() {
    return idx < entry.getElementCount();
  }
  
  public Object nextElement() {
    // Keeps Enumeration's contract: past the end it throws rather than returning null.
    if (!hasMoreElements())
      throw new NoSuchElementException();
    // The element at the current position is returned, then the position moves on.
    return entry.getElementData(idx++);
  }
  
}
