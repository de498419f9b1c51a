package unnamed;

/**
 * A name and its value.
 */
public final class StringPair<K, V> {
    public final K name;
    public final V value;

    public StringPair(K name, V value) {
        this.name = name;
        this.value = value;
    }
}
