// Stand-in for the maker's CSM ad format type: only held as a value, never read.
package unnamed;

public enum CsmAdFormat {
}
