package unnamed;

import java.util.LinkedHashMap;

/** A map from strings that keeps insertion order. */
public class StringKeyMap<V> extends LinkedHashMap<String, V> {
}
