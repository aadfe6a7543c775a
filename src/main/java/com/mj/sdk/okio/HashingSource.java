package com.mj.sdk.okio;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A source that uses a message digest function to compute a hash of data read
 * from another source.
 *
 * <p>Use this to read a source like normal, but get a hash of its contents
 * after exhausting it; useful for verification.
 */
public final class HashingSource extends ForwardingSource {
  private final MessageDigest messageDigest;

  /** Returns a source that computes a MD5 hash of the bytes it has processed. */
  public static HashingSource md5(Source source) {
    return new HashingSource(source, "MD5");
  }

  /** Returns a source that computes a SHA-1 hash of the bytes it has processed. */
  public static HashingSource sha1(Source source) {
    return new HashingSource(source, "SHA-1");
  }

  /** Returns a source that computes a SHA-256 hash of the bytes it has processed. */
  public static HashingSource sha256(Source source) {
    return new HashingSource(source, "SHA-256");
  }

  private HashingSource(Source source, String algorithm) {
    super(source);
    try {
      this.messageDigest = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      // MD5, SHA-1 and SHA-256 are required on every Java platform, so the factories never reach
      // this.
      throw new AssertionError();
    }
  }

  @Override public long read(Buffer sink, long byteCount) throws IOException {
    // Read from the upstream source by delegating to super. If we have data to hash update the
    // digest; otherwise return without updating the digest.
    long result = super.read(sink, byteCount);

    if (result != -1L) {
      // The new bytes are the last result bytes of sink; e.g. size 15 after reading 5 gives start
      // 10.
      long start = sink.size - result;

      // Walk back from the tail to the segment that holds the first new byte.
      long offset = sink.size;
      Segment segment = sink.head;
      while (offset > start) {
        segment = segment.prev;
        offset -= (segment.limit - segment.pos);
      }

      // Compute the message digest.
      while (offset < sink.size) {
        // Only the first segment can start mid-way: with an 8-byte tail segment, offset is 7 and
        // hashing begins 3 bytes past pos. Later segments are hashed whole.
        int pos = (int) (segment.pos + start - offset);
        messageDigest.update(segment.data, pos, segment.limit - pos);
        offset += (segment.limit - segment.pos);
        segment = segment.next;
        start = offset;
      }
    }

    return result;
  }

  /** Returns the digest of bytes read thus far. */
  public ByteString hash() {
    // digest() also resets the digest, so later reads start a fresh hash.
    return ByteString.of(messageDigest.digest());
  }
}
