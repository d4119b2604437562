package app.text;

import app.util.StringUtils;

public final class Strings extends StringUtils {
}
