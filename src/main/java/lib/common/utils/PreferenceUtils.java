package lib.common.utils;

/**
 * The name some callers use for {@link SpUtils}.
 */
public class PreferenceUtils extends SpUtils {
}
