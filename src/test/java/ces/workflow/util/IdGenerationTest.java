/*
 * Generates 1001 ids in a tight loop, many within one millisecond, and requires each to exceed the
 * previous.
 */
package ces.workflow.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdGenerationTest {

	@Test
	public void idsKeepIncreasingWhenMoreThanAHundredComeInOneMillisecond() {
		long last = IdGeneration.generateId(Object.class);
		for (int i = 0; i < 1000; i++) {
			long next = IdGeneration.generateId(Object.class);
			assertTrue(last + " then " + next, next > last);
			last = next;
		}
	}
}
