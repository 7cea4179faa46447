package com.raltania.geode;

import java.util.Comparator;

/* orders row keys as unsigned bytes, a prefix before the longer key */
public class Bytes {

  public static int compareTo(byte[] left, byte[] right) {
    for (int idx = 0; idx < left.length && idx < right.length; idx++) {
      // Masking reads each byte as 0 to 255, so 0x80 sorts after 0x7f rather than as -128.
      int diff = (left[idx] & 0xff) - (right[idx] & 0xff);
      if (diff != 0) {
        return diff;
      }
    }
    // When all shared bytes match, the shorter key sorts first, so {0x80} comes before {0x80,
    // 0x01}.
    return left.length - right.length;
  }

  public static class ByteArrayComparator implements Comparator<byte[]> {

    @Override
    public int compare(byte[] left, byte[] right) {
      return compareTo(left, right);
    }
  }
}
