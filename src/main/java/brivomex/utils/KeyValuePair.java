package brivomex.utils;

/**
 * A column name and the value it must hold, used to build lookups.
 */
public class KeyValuePair {

    private final String key;
    private final Object value;

    /**
     * Both fields are final, so the pair never changes after construction.
     */
    public KeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
