/*
 * Converts protocol objects to and from JSON with one shared Gson whose only custom part is a
 * factory for IData types. Writing adds each object's class name, and reading looks that name up
 * with Class.forName and builds that class. This is how lists and fields typed as IData come back
 * as their concrete classes.
 */
package com.lenovo.legc.protocolv3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes protocol objects as JSON. Every {@link IData} is written with its class name
 * under "className", which is how the reader rebuilds the concrete class, at the top and in
 * nested fields and lists alike.
 */
public class DataHelper {

	/**
	 * Write replaces any existing field of this name, as in PGroup, with the value of
	 * getClassName.
	 */
	private static final String CLASS_NAME = "className";

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapterFactory(new IDataAdapterFactory()).create();

	/**
	 * Gson returns null for a null or empty text; parse and cast failures keep only their message.
	 */
	public static IData fromData(String json) throws DataDeserializeException {
		try {
			return GSON.fromJson(json, IData.class);
		} catch (RuntimeException e) {
			throw new DataDeserializeException(e.getMessage());
		}
	}

	public static List<IData> fromDataList(String json) throws DataDeserializeException {
		try {
			return GSON.fromJson(json, new TypeToken<ArrayList<IData>>() {}.getType());
		} catch (RuntimeException e) {
			throw new DataDeserializeException(e.getMessage());
		}
	}

	/** Plain JSON of a map of names to lists of texts. */
	public static Map<String, ArrayList<String>> fromDataMap(String json) throws DataDeserializeException {
		try {
			return GSON.fromJson(json, new TypeToken<Map<String, ArrayList<String>>>() {}.getType());
		} catch (RuntimeException e) {
			throw new DataDeserializeException(e.getMessage());
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	private static class IDataAdapterFactory implements TypeAdapterFactory {

		@Override
		public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
			// Returning null lets Gson fall back to its usual adapters for every non-IData type.
			if (!IData.class.isAssignableFrom(type.getRawType())) {
				return null;
			}
			// Handing this factory to getDelegateAdapter skips it, so delegate gets the next
			// adapter (here Gson's reflective one) instead of recursing into this one.
			final TypeAdapterFactory skipPast = this;
			final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>() {

				@Override
				public void write(JsonWriter out, T value) throws IOException {
					if (value == null) {
						out.nullValue();
						return;
					}
					// Using the runtime class writes all fields of, say, a PGroup held in a
					// List<IData>.
					JsonObject object = delegate(value.getClass()).toJsonTree(value).getAsJsonObject();
					object.addProperty(CLASS_NAME, ((IData) value).getClassName());
					elements.write(out, object);
				}

				@Override
				@SuppressWarnings("unchecked")
				public T read(JsonReader in) throws IOException {
					JsonElement element = elements.read(in);
					if (element == null || element.isJsonNull()) {
						return null;
					}
					// Without a className the declared type is built, which suits concrete field
					// types such as PUser.
					Class<?> target = type.getRawType();
					JsonElement name = element.getAsJsonObject().get(CLASS_NAME);
					if (name != null) {
						try {
							target = Class.forName(name.getAsString());
						} catch (ClassNotFoundException e) {
							throw new JsonParseException("unknown class " + name.getAsString());
						}
						// Rejects a named class that is not a subtype of the requested type.
						if (!type.getRawType().isAssignableFrom(target)) {
							throw new JsonParseException(target.getName() + " is no " + type.getRawType().getName());
						}
					}
					return (T) delegate(target).fromJsonTree(element);
				}

				@SuppressWarnings("unchecked")
				private TypeAdapter<Object> delegate(Class<?> clazz) {
					return (TypeAdapter<Object>) gson.getDelegateAdapter(skipPast, TypeToken.get(clazz));
				}
			};
		}
	}
}
