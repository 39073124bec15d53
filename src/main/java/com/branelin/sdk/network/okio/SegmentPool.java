/*
 * Keeps a shared, locked free list of Segment objects so take() can reuse one instead of
 * allocating, while recycle() accepts only unlinked, unshared segments, counting each as 8192
 * bytes up to a 65536-byte cap.
 */
package com.branelin.sdk.network.okio;

final class SegmentPool
{
	static final  long     MAX_SIZE = 65536L;
	static        Segment  next;
	static        long     byteCount;

	private SegmentPool()
	{
	}

	static Segment take()
	{
		synchronized (SegmentPool.class)
		{
			if (next != null)
			{
				Segment result = next;
				next = result.next;
				result.next = null;
				byteCount -= 8192L;
				return result;
			}
		}

		return new Segment();
	}

	static void recycle(Segment segment)
	{
		if (segment.next != null || segment.prev != null)
		{
			throw new IllegalArgumentException();
		}
		if (segment.shared)
		{
			return;
		}
		synchronized (SegmentPool.class)
		{
			// With eight segments pooled, 8 × 8192 = 65536, so a ninth would pass the cap and is
			// simply not kept.
			if (byteCount + 8192L > 65536L)
			{
				return;
			}
			byteCount += 8192L;
			segment.next = next;
			segment.limit = 0;
			segment.pos = 0;
			next = segment;
		}
	}
}
