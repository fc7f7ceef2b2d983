package com.example.mbcorderapp.json;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONHelper {
	private static ObjectMapper mapper = new ObjectMapper();

	static {
		// Fields only, so the keys are the beans' @JsonProperty names and no getter adds its own.
		mapper.setVisibilityChecker(mapper.getSerializationConfig().getDefaultVisibilityChecker()
				.withGetterVisibility(Visibility.NONE)
				.withIsGetterVisibility(Visibility.NONE)
				.withFieldVisibility(Visibility.ANY));
	}

	/**
	 * Returns the object as JSON text, or null when it cannot be written.
	 */
	public static String toJson(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
