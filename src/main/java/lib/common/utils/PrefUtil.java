package lib.common.utils;

/**
 * The name some callers use for {@link SpUtils}.
 */
public class PrefUtil extends SpUtils {
}
