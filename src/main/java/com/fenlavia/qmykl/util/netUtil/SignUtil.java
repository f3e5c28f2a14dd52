/*
 * Holds static text helpers for request values: one strips characters in fixed Unicode ranges from
 * a string, and one makes a random hex nonce.
 */
package com.fenlavia.qmykl.util.netUtil;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SignUtil {

    public static String mapToString(Context mContext, Map<String, String> map) {
        Map<String, String> tempMap = new HashMap<>();

        Set<String> keySet = map.keySet();

        for (String key : keySet) {
            String value = map.get(key);
            if(!TextUtils.isEmpty(value)) {
                String filter = filterEmoji(value);
                tempMap.put(key, filter);
            }
        }

        return "";
    }

    /**过滤emoji 或者 其他非文字类型的字符*/
    public static String filterEmoji(String source) {

        // A null source comes back as null.
        if (source == null) {
            return source;
        }
        // The pattern is compiled on every call; if any match is found, replaceAll removes all of
        // them, otherwise the input is returned unchanged.
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            source = emojiMatcher.replaceAll("");
            return source ;
        }
        return source;
    }

    /**
     * A UUID's 36-character text loses its four hyphens, leaving 32 hex digits.
     */
    public static String generateNonceStr() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
