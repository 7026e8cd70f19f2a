package lib.common.utils;

/**
 * The name some callers use for {@link JsonUtils}.
 */
public class JsonUtil extends JsonUtils {
}
