package unnamed;

/**
 * Checks arguments before a request is built. Each check throws IllegalArgumentException on a
 * null or empty value, and on a null or empty element of a list; the callers answer that with
 * INVALID_ARGUMENT and send nothing.
 */
public final class ArgValidator {
    private ArgValidator() {
    }

    public static void validate(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("empty value");
        }
    }

    public static void validate(String[] values) {
        checkArray(values);
        for (String value : values) {
            validate(value);
        }
    }

    public static void validate(int[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("empty list");
        }
    }

    public static void checkArray(Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("empty list");
        }
        for (Object value : values) {
            if (value == null) {
                throw new IllegalArgumentException("null element");
            }
        }
    }
}
