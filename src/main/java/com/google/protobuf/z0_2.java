/*
 * Exposes the remaining bytes of a ByteBuffer as a byte string, sliced once in the constructor so
 * index 0 is the buffer's position at that time and size is its remaining count. Most reads use
 * absolute gets or fresh slices instead of moving the stored buffer's position; B wraps subranges
 * cut by P as new instances.
 */
package com.google.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/** A byte string backed by a {@link ByteBuffer}. */
public final class z0_2 extends h_2.i_2 {
  public final ByteBuffer e;

  public z0_2(ByteBuffer buffer) {
    z_2.b(buffer, "buffer");
    // Use native byte order.
    this.e = buffer.slice().order(ByteOrder.nativeOrder());
  }

  @Override
  public h_2 B(int beginIndex, int endIndex) {
    ByteBuffer slice;
    try {
      slice = P(beginIndex, endIndex);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw new ArrayIndexOutOfBoundsException(e.getMessage());
    }

    return new z0_2(slice);
  }

  @Override
  public String H(Charset charset) {
    final byte[] bytes;
    final int offset;
    final int length;
    if (e.hasArray()) {
      // Operate directly on the underlying byte[].
      bytes = e.array();
      // Heap buffers are decoded in place, without a copy: array offset 4 and position 2 start
      // decoding at array index 6.
      offset = e.arrayOffset() + e.position();
      length = e.remaining();
    } else {
      bytes = C();
      offset = 0;
      length = bytes.length;
    }
    return new String(bytes, offset, length, charset);
  }

  @Override
  public void O(com.google.protobuf.g_2 output) {
    output.a(e.slice());
  }

  /**
   * Requires position <= begin <= end <= limit; with limit 10, P(2, 5) yields a 3-byte view and
   * P(5, 2) throws.
   */
  public final ByteBuffer P(int beginIndex, int endIndex) {
    if (beginIndex < e.position()
        || endIndex > e.limit()
        || beginIndex > endIndex) {
      throw new IllegalArgumentException(
          String.format("Invalid indices [%d, %d]", beginIndex, endIndex));
    }

    ByteBuffer tmp = e.slice();
    b0_2.b(tmp, beginIndex - e.position());
    b0_2.a(tmp, endIndex - e.position());
    return tmp;
  }

  @Override
  public ByteBuffer e() {
    return e.asReadOnlyBuffer();
  }

  @Override
  public int z(int h, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      h = h * 31 + e.get(i);
    }
    return h;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof h_2)) {
      return false;
    } else {
      h_2 otherString = (h_2) other;
      // Sizes are compared first, and two empty strings are equal without reading either buffer.
      if (size() != otherString.size()) {
        return false;
      }
      if (size() == 0) {
        return true;
      }
      if (other instanceof z0_2) {
        // ByteBuffer.equals compares remaining contents, so equal bytes in different memory
        // compare equal.
        return e.equals(((z0_2) other).e);
      }
      return e.equals(otherString.e());
    }
  }

  @Override
  public void r(
      byte[] target, int sourceOffset, int targetOffset, int numberToCopy) {
    ByteBuffer slice = e.slice();
    b0_2.b(slice, sourceOffset);
    slice.get(target, targetOffset, numberToCopy);
  }

  @Override
  public byte f(int index) {
    try {
      return e.get(index);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw new ArrayIndexOutOfBoundsException(e.getMessage());
    }
  }

  @Override
  public byte s(int index) {
    return f(index);
  }

  @Override
  public int size() {
    return e.remaining();
  }

  @Override
  public boolean u() {
    return t1_2.r(e);
  }

  @Override
  public com.google.protobuf.i_2 x() {
    return com.google.protobuf.i_2.i(e, true);
  }
}
