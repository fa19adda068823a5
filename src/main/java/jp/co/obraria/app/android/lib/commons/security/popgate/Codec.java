package jp.co.obraria.app.android.lib.commons.security.popgate;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The encoding identifiers are sent with: URL-safe Base64 of the UTF-8 bytes. */
public class Codec {
	public static String encode(String str) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
