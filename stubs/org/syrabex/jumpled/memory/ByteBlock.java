// Stand-in for the 6502 program builder's byte blocks (no 6502 code is generated or emulated):
// a run of bytes that does not change once made.
package org.syrabex.jumpled.memory;

public final class ByteBlock {

  /** One byte of a block, 0 to 255. */
  public static final class UByte {
    private final int value_;

    UByte(int value) {
      this.value_ = value & 0xFF;
    }

    public int asInt() {
      return value_;
    }
  }

  private final byte[] bytes_;

  public ByteBlock(byte[] bytes) {
    this.bytes_ = bytes.clone();
  }

  public int size() {
    return bytes_.length;
  }

  public UByte getByteAt(int index) {
    return new UByte(bytes_[index]);
  }

  /** The bytes from start up to end as two-digit hex numbers, sixteen a line. */
  public String toHumanReadableImplicit(int start, int end) {
    StringBuilder text = new StringBuilder();
    for (int i = start; i < end; i++) {
      text.append(i == start ? "" : (i - start) % 16 == 0 ? "\n" : " ").append(String.format("%02X", bytes_[i] & 0xFF));
    }
    return text.toString();
  }
}
