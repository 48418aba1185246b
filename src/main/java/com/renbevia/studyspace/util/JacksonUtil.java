/*
 * Converts between JSON text and Java objects with one shared Jackson ObjectMapper. Each method
 * returns null for null or empty input and for any parse or write error, logging the error through
 * LogUtil.E instead of throwing.
 */
package com.renbevia.studyspace.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class JacksonUtil {

    /**
     * One mapper is reused by all calls rather than built per conversion.
     */
    private static ObjectMapper MAPPER = new ObjectMapper();

	/**
     * 支持传入string或者object
     */

    public static String object2Json(Object obj) {
        if (obj == null)
            return null;
        try {
            // A String argument is serialized as a JSON string value, e.g. abc becomes "abc" with
            // quotes.
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            LogUtil.E(e);
            return null;
        }
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * The TypeReference keeps the element type, so elements are built as T instead of the generic
     * maps a raw List.class would give.
     */
    public static <T> List<T> json2List(String json, TypeReference<List<T>> typeReference) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, typeReference);
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    public static JsonNode readTree(String json) {
        if (isEmpty(json)) {
            return null;
        }

        try {
            return MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            LogUtil.E(e);
            return null;
        }
    }

    private static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }
}
