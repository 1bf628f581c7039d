/*
 * Holds one FileGroupInfo reference, which is null until assigned.
 */
package unnamed;

public class FileInfoHolder {
    public FileGroupInfo info = null;
}
