package lib.common.utils;

/**
 * The name some callers use for {@link DateUtils}.
 */
public class TimeFormatUtils extends DateUtils {
}
