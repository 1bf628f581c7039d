/*
 * Holds an int memory value fixed at construction.
 */
package unnamed;

public class MemoryInfo {


    private int memory;

    public MemoryInfo(int memory) {
        this.memory = memory;
    }

    public int getMemory() {
        return memory;
    }
}
