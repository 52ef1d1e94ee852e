package group.rober.pdman.kit;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class JSONKit {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Writes the bean properties of object as JSON, in their declaration order.
     */
    public static String toJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("object to json error", e);
        }
    }

}
