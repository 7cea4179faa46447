package com.raltania.geode;

import java.io.Serializable;
import java.util.Arrays;

/* a row key or a column name: equal and hashed by the content of its bytes */
public class RaltaniaTableKey implements Serializable {

  private static final long serialVersionUID = 1L;

  private final byte[] keyBytes;

  public RaltaniaTableKey(byte[] keyBytes) {
    // The array is kept, not copied, so changing it after use as a key changes this key's hash.
    this.keyBytes = keyBytes;
  }

  public byte[] getKeyBytes() {
    return keyBytes;
  }

  @Override
  public boolean equals(Object other) {
    // Arrays use identity equality by default, so content comparison lets separately built keys
    // find the same entry.
    return other instanceof RaltaniaTableKey
        && Arrays.equals(keyBytes, ((RaltaniaTableKey) other).keyBytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(keyBytes);
  }
}
