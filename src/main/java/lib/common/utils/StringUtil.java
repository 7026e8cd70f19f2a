package lib.common.utils;

/**
 * The name some callers use for {@link StringUtils}.
 */
public class StringUtil extends StringUtils {
}
