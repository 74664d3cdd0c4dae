package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable set of request headers for a connection. newBuilder gives a copy to change.
 */
public class Connection {
    private final Map<String, String> headers;

    private Connection(Map<String, String> headers) {
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Builder newBuilder() {
        return new Builder(headers);
    }

    public static class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder() {
        }

        private Builder(Map<String, String> headers) {
            this.headers.putAll(headers);
        }

        /**
         * Sets the header, replacing any value it had.
         */
        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Connection build() {
            return new Connection(headers);
        }
    }
}
