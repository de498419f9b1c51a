/*
 * Wraps JSON text as a UTF-8 string entity with the application/json content type.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * A UTF-8 JSON request entity.
 */
final class JsonEntity extends StringEntity {
    JsonEntity(String json) throws UnsupportedEncodingException {
        super(json, "UTF-8");
        setContentType("application/json");
    }
}
