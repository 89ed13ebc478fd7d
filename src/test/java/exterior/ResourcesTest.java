/*
 * Checks two helpers of Resources that need no running MIDlet: packing ints big-endian into a byte
 * buffer, and interval timers kept per slot.
 */
package exterior;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of Resources that need no host: the record store's int layout and the frame timers.
 */
public class ResourcesTest {
	@Test
	public void intsAreWrittenBigEndianAndReadBack() {
		// 300 is 0x012C, so offsets 4 to 7 hold 0, 0, 1, 0x2C and the first four bytes stay zero.
		byte[] buffer = new byte[8];
		Resources.writeInt(300, buffer, 4);
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 1, 0x2C }, buffer);
		assertEquals(300, Resources.readInt(buffer, 4));

		Resources.writeInt(-2, buffer, 0);
		assertEquals(-2, Resources.readInt(buffer, 0));
		Resources.writeInt(0x7F80FF01, buffer, 0);
		assertEquals(0x7F80FF01, Resources.readInt(buffer, 0));
	}

	@Test
	public void aTimerArmsOnItsFirstCallThenFiresOncePerIntervalOnItsOwn() throws InterruptedException {
		// Resetting the count gives fresh timers. A first call only arms its slot, even with a
		// zero interval, and a timer that fires starts its next interval at once.
		Resources.setTimerCount(2);
		assertFalse(Resources.isIntervalElapsed(1, 500));
		assertFalse(Resources.isIntervalElapsed(1, 500));
		Thread.sleep(600);
		assertTrue(Resources.isIntervalElapsed(1, 500));
		assertFalse(Resources.isIntervalElapsed(1, 500));
		assertFalse(Resources.isIntervalElapsed(0, 500));

		Resources.setTimerCount(2);
		assertFalse(Resources.isIntervalElapsed(1, 0));
	}
}
