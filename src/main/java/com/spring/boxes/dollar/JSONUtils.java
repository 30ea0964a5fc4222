/*
 * Parses JSON strings into one class or a typed collection through a single static ObjectMapper.
 * Both public overloads turn their Class arguments into a JavaType and pass it to the private
 * reader, so every parse shares one mapper and one error path.
 */
package com.spring.boxes.dollar;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.Collection;

/**
 * One shared ObjectMapper for the stored JSON; stored values may carry fields a class lacks.
 */
public class JSONUtils {

    /**
     * Unknown properties are skipped rather than rejected, so {"title":"T","extra":1} still maps
     * onto a class that has only a title.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getInstance() {
        return OBJECT_MAPPER;
    }

    public static <T> T fromJSON(String json, Class<T> valueType) {
        return fromJSON(json, OBJECT_MAPPER.constructType(valueType));
    }

    @SuppressWarnings("rawtypes")
    public static <C extends Collection<E>, E> C fromJSON(String json, Class<? extends Collection> collectionType, Class<E> elementType) {
        return fromJSON(json, OBJECT_MAPPER.getTypeFactory().constructCollectionType(collectionType, elementType));
    }

    private static <T> T fromJSON(String json, JavaType javaType) {
        try {
            return OBJECT_MAPPER.readValue(json, javaType);
        } catch (JsonProcessingException e) {
            // Wrapping the checked parse error lets callers use these methods without try blocks.
            throw new UncheckedIOException(e);
        }
    }
}
