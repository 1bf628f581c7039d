/*
 * Pairs used and total memory longs fixed at construction; no ratio or free amount is derived
 * here.
 */
package unnamed;

public class MemoryUsage {
	long usedMem = 0;
	long totalMem = 0;

	public MemoryUsage(long used, long total) {
		this.usedMem = used;
		this.totalMem = total;
	}

	public long gettotalmem() {
		return totalMem;
	}

	public long getusedmem() {
		return usedMem;
	}
}
