/*
 * Categories assigned to scanned files and path filters.
 */
package unnamed;

import java.io.Serializable;

public enum FileType implements Serializable {
    IMAGE,
    VIDEO,
    VOICE,
    AUDIO,
    CACHE,
    DOCUMENT;
}
