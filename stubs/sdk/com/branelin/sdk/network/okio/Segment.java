package com.branelin.sdk.network.okio;

/**
 * Stand-in for Okio 1.x's package-private Segment (relocated here with SegmentPool): one 8192-byte
 * buffer piece in a linked list. Only what SegmentPool uses, plus the buffer it pools.
 */
final class Segment {
    static final int SIZE = 8192;

    final byte[] data = new byte[SIZE];
    int pos;
    int limit;
    boolean shared;
    Segment next;
    Segment prev;
}
