/*
 * Converts sync, registration and credential objects to and from JSON with Gson, building a fresh
 * Gson on every call. fromJson registers only deserializers and toJson only serializers, and each
 * is bound to one exact class. The custom adapters read and write fixed key names, so the naming
 * style only affects classes that Gson maps by reflection. Nested values go back through the
 * context, so a FetchResponse's txns reach the Transaction deserializer and a TableSchema's
 * Columns reach the column deserializer. toExposedJson uses no adapters and keeps only fields
 * marked with Expose.
 */
package unnamed;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

public class GsonUtils {

	/**
	 * UpperCamelCase makes Gson map a field such as farmGuid to the key FarmGuid. None, like null,
	 * keeps the declared name.
	 */
	public static enum NamingStyle {
		UpperCamelCase,
		None
	}

	// accepts either the ordinal or the constant name
	private static JsonDeserializer<AuthStatus> authStatusDeserializer = new JsonDeserializer<AuthStatus>() {

		@Override
		public AuthStatus deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			// A number is matched against the ordinals, so 1 gives the second constant. A string
			// such as "1" also parses as a number. A non-numeric string makes getAsInt throw, and
			// the catch then looks the constant up by its exact name; an unknown name throws from
			// valueOf.
			try {
				final int n = json.getAsInt();
				
				for(AuthStatus status : AuthStatus.values()) {
			    	  
					if(status.ordinal() == n) 
						return status;
				}
				
				
			} catch(Exception ex) {
						
				return AuthStatus.valueOf(json.getAsString());	
					
			} 
			
			// Reached only for a number that matches no ordinal, such as -1.
			return null; 
					
		}
		
	};
	
	/**
	 * Reads the seven keys that farmDeviceSerializer writes. Every key must be present, because an
	 * absent key makes get return null and the chained call throws. The GUIDs must parse as UUIDs,
	 * and Status must be an exact constant name.
	 */
	private static JsonDeserializer<RegistrationInfo> farmDeviceDeserializer = new JsonDeserializer<RegistrationInfo>() {

		@Override
		public RegistrationInfo deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null;
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			RegistrationInfo r = new RegistrationInfo();
			r.setFarmGuid(UUID.fromString(obj.get("FarmGuid").getAsString()));
			r.setDeviceGuid(UUID.fromString(obj.get("DeviceGuid").getAsString()));
			r.setDeviceName(obj.get("DeviceName").getAsString());
			r.setDevicePin(obj.get("DevicePin").getAsString());
			r.setUsername(obj.get("Username").getAsString());
			r.setPassword(obj.get("Password").getAsString());
			r.setStatus(RegistrationStore.Status.valueOf(obj.get("Status").getAsString()));
			
			return r;
		
		}
		
	};
	
	/**
	 * The keys are lower case and written by hand, so the naming style does not apply to them.
	 * Each message goes through the context and so through txnSerializer. An empty message list
	 * gives an empty txns array.
	 */
	private static JsonSerializer<SyncHttpClient.SendRequest> txnBatchSerializer = new JsonSerializer<SyncHttpClient.SendRequest>() {

		@Override
		public JsonElement serialize(SyncHttpClient.SendRequest src, Type typeOfSrc,
				JsonSerializationContext context) {
			
			JsonObject obj = new JsonObject();
			obj.addProperty("farmguid", src.farmGuid);
			obj.addProperty("subid", src.subscriptionId);
			
			JsonArray list = new JsonArray();
			// The array is attached before it is filled. Later adds still appear because the
			// object holds this same array.
			obj.add("txns", list);
			
			for(Transaction txn : src.messages) {
				
				list.add(context.serialize(txn));
			}
			
			return obj;
		}

	};
	
	/**
	 * Only the token is written, under Password, which is the one key that passwordDeserializer
	 * reads back into setToken.
	 */
	private static JsonSerializer<CachedCredentials> passwordSerializer = new JsonSerializer<CachedCredentials>() {

		@Override
		public JsonElement serialize(CachedCredentials source, Type typeOfSrc,
				JsonSerializationContext context) {
			
			JsonObject obj = new JsonObject();
			obj.addProperty("Password", source.getToken());
			return obj;
		}
		
	};
	
	private static JsonDeserializer<CachedCredentials> passwordDeserializer = new JsonDeserializer<CachedCredentials>() {

		@Override
		public CachedCredentials deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null;
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			CachedCredentials result = new CachedCredentials();
			result.setToken(obj.get("Password").getAsString());
			
			return result;
		}
		
	};
		
	/**
	 * Writes the keys that txnDeserializer reads, so a Transaction survives a round trip. The
	 * context serializes the field-name and value lists as JSON arrays in list order.
	 */
	private static JsonSerializer<Transaction> txnSerializer = new JsonSerializer<Transaction>() {

		@Override
		public JsonElement serialize(Transaction src, Type typeOfSrc,
				JsonSerializationContext context) {
			
			JsonObject obj = new JsonObject();
			obj.addProperty("obqid", src.getId());
			obj.addProperty("priority", src.getPriority());
			obj.addProperty("table", src.getTable());
			obj.addProperty("txnType", src.getType());
			obj.addProperty("txnguid", src.getGuid());
			
			obj.add("fn", context.serialize(src.getFieldNames()));
			obj.add("fv", context.serialize(src.getValues()));
			
			return obj;
		}
		
	};
	
	/**
	 * Status is written with toString and read back with valueOf, so the round trip holds only
	 * while toString returns the constant name. A null GUID or status throws here.
	 */
	private static JsonSerializer<RegistrationInfo> farmDeviceSerializer = new JsonSerializer<RegistrationInfo>() {

		@Override
		public JsonElement serialize(RegistrationInfo source, Type typeOfSrc,
				JsonSerializationContext context) {
			
			final JsonObject obj = new JsonObject();
			obj.addProperty("FarmGuid", source.getFarmGuid().toString());
			obj.addProperty("DeviceGuid", source.getDeviceGuid().toString());
			obj.addProperty("DeviceName", source.getDeviceName());
			obj.addProperty("DevicePin", source.getDevicePin());
			obj.addProperty("Username", source.getUsername());
			obj.addProperty("Password", source.getPassword());
			obj.addProperty("Status", source.getStatus().toString());
			return obj;
		}
		
	};
	
	/**
	 * Only the Table key is read. It goes through the context, so tableDeserializer builds the
	 * schema, and any other keys are ignored.
	 */
	private static JsonDeserializer<SyncHttpClient.SchemaResponse> tableResponseDeserializer = new JsonDeserializer<SyncHttpClient.SchemaResponse>() {

		@Override
		public SyncHttpClient.SchemaResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null;
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			SyncHttpClient.SchemaResponse result = new SyncHttpClient.SchemaResponse();
			
			result.setSchema
				(context.deserialize(
					obj.get("Table"), 
					TableSchema.class)
				);
			
			return result;
		}
		
	};
	
	/**
	 * The table's "Name" becomes the schema name. Each "Columns" entry becomes a SyncRecord in array
	 * order, and an empty array gives an empty list, not null.
	 */
	private static JsonDeserializer<TableSchema> tableDeserializer = new JsonDeserializer<TableSchema>() {

		@Override
		public TableSchema deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null;
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			TableSchema result = new TableSchema();
			// Name and Columns must both be present, or the chained getAs call on a null element
			// throws.
			result.setName(obj.get("Name").getAsString());
			result.setItems(new ArrayList<SyncRecord>());
			
			final JsonArray columns = obj.get("Columns").getAsJsonArray();
			
			for(JsonElement c : columns) {
				
				result.getItems().add(context.deserialize(
						c,
						SyncRecord.class
					));
				
			}
			
			return result;
		}
		
	};
		
	/**
	 * Column keys map onto the setters of the same names: DataType, IsIndexed, IsPrimaryKey and
	 * Size.
	 */
	private static JsonDeserializer<SyncRecord> columnDeserializer = new JsonDeserializer<SyncRecord>() {

		@Override
		public SyncRecord deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null;
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			SyncRecord result = new SyncRecord();
			result.setName(obj.get("Name").getAsString());
			result.setDataType(obj.get("DataType").getAsString());
			result.setIndexed(obj.get("IsIndexed").getAsBoolean());
			result.setPrimaryKey(obj.get("IsPrimaryKey").getAsBoolean());
			// A JSON null Size gives a null size. An absent Size key makes get return null and
			// throws.
			result.setSize(obj.get("Size").isJsonNull() ? null : obj.get("Size").getAsInt());
			
			return result;
		}
		
	};
	
	private static JsonDeserializer<SyncHttpClient.FetchResponse> txnPageDeserializer = new JsonDeserializer<SyncHttpClient.FetchResponse>() {

		@Override
		public SyncHttpClient.FetchResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			if(json == null) return null;
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			SyncHttpClient.FetchResponse result = new SyncHttpClient.FetchResponse();
			// eof is inverted: eof true, the last page, gives hasMore false, and eof false gives
			// hasMore true.
			result.hasMore = !obj.get("eof").getAsBoolean();
			result.messages = new ArrayList<Transaction>();
			
			// Each entry goes through the context, so the Transaction deserializer registered in
			// fromJson applies.
			final JsonArray array = obj.get("txns").getAsJsonArray();
			
			for(JsonElement n : array) {
				
				result.messages.add(context.deserialize(n, Transaction.class));
			}
			
			return result;

		}
		
	};

	/**
	 * Every key must be present. JSON nulls inside fn and fv become null list entries instead of
	 * being skipped, so names and values stay aligned by index. For example, fn ["Name","Notes"]
	 * with fv ["Cow",null] gives Notes a null value. The entries are added to the lists that the
	 * getters return.
	 */
	private static JsonDeserializer<Transaction> txnDeserializer = new JsonDeserializer<Transaction>() {

		@Override
		public Transaction deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			final JsonObject obj = json.getAsJsonObject();
			
			Transaction txn = new Transaction();
			// obqid and priority are read with getAsInt, so a numeric string such as "7" also
			// parses.
			txn.setId(obj.get("obqid").getAsInt());
			txn.setPriority(obj.get("priority").getAsInt());
			txn.setTable(obj.get("table").getAsString());
			txn.setType(obj.get("txnType").getAsString());
			txn.setGuid(obj.get("txnguid").getAsString());
			
			final JsonArray names = obj.get("fn").getAsJsonArray();
			
			for(JsonElement n : names) {
				txn.getFieldNames().add(n.isJsonNull() ? null : n.getAsString());
			}
			
			final JsonArray values = obj.get("fv").getAsJsonArray();
			
			for(JsonElement v : values) {
				txn.getValues().add(v.isJsonNull() ? null : v.getAsString());
			}
			
			return txn;
		}
		
	};
	
	/**
	 * Expects a JSON array. Each element goes through the context to nameValueDeserializer, and
	 * any element that comes back null is left out, so the list can be shorter than the array.
	 */
	private static JsonDeserializer<NameValueList> nameValueListDeserializer = new JsonDeserializer<NameValueList>() {

		@Override
		public NameValueList deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null; 
			
			final JsonArray array = json.getAsJsonArray();
			
			if(array == null) return null;
			
			NameValueList list = new NameValueList();
			
			for(JsonElement el : array) {
				
				NameValuePair p = context.deserialize(el, NameValuePair.class);
			
				if(p != null)
				  list.add(p);
			}
					
			return list;					
		}
		
	};
	
	private static JsonDeserializer<NameValuePair> nameValueDeserializer = new JsonDeserializer<NameValuePair>() {

		@Override
		public NameValuePair deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			
			if(json == null) return null; 
			
			final JsonObject obj = json.getAsJsonObject();
			
			if(obj == null) return null;
			
			NameValuePair nv = new NameValuePair();
			// Key and Value must be present and non-null, because getAsString on a JSON null
			// throws instead of returning null.
			nv.setKey(obj.get("Key").getAsString());
			nv.setValue(obj.get("Value").getAsString());
			return nv;
			
		}
		
	};
	
	private static JsonSerializer<NameValuePair> nameValueSerializer = new JsonSerializer<NameValuePair>() {

		@Override
		public JsonElement serialize(NameValuePair src, Type typeOfSrc,
				JsonSerializationContext context) {
			JsonObject obj = new JsonObject();
			obj.addProperty("Key", src.getKey());
			obj.addProperty("Value", src.getValue());
			return obj;
		}
		
	};
	
	/**
	 * A null list becomes [] rather than JSON null. Each pair goes through the context, so it is
	 * written with nameValueSerializer's Key and Value keys, which are the ones
	 * nameValueDeserializer reads.
	 */
	private static JsonSerializer<NameValueList> nameValueListSerializer = new JsonSerializer<NameValueList>() {

		@Override
		public JsonElement serialize(NameValueList src, Type typeOfSrc,
				JsonSerializationContext context) {

			final JsonArray array = new JsonArray();
			
			if(src != null) {
				
				for(NameValuePair nv : src) {
					final JsonElement el = context.serialize(nv, NameValuePair.class);
					if(el != null) array.add(el);
				}
			}
			
			return array;
			
		}
	};
	
	public static <T> T fromJson(Class<T> type, String json) {
		
		// The one-argument form defaults to UpperCamelCase; toJson has no such default.
		return fromJson(type, json, NamingStyle.UpperCamelCase);
	}
	
	public static <T> T fromJson(Class<T> type, String json, NamingStyle namingStyle) {
		
		GsonBuilder builder = new GsonBuilder();
		
		// A null style is treated like None.
		if(namingStyle != null) {
			if(namingStyle == NamingStyle.UpperCamelCase) {
				builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
			}
		}

		// Dates carry milliseconds and a zone offset. All three methods use this pattern, so dates
		// written here read back.
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
		              
		// registerTypeAdapter binds each adapter to exactly this class and not to its subclasses.
		builder.registerTypeAdapter(AuthStatus.class, authStatusDeserializer);
		builder.registerTypeAdapter(SyncHttpClient.FetchResponse.class, txnPageDeserializer);
		builder.registerTypeAdapter(Transaction.class, txnDeserializer);
		builder.registerTypeAdapter(SyncHttpClient.SchemaResponse.class, tableResponseDeserializer);
		builder.registerTypeAdapter(TableSchema.class, tableDeserializer);
		builder.registerTypeAdapter(SyncRecord.class, columnDeserializer);
		builder.registerTypeAdapter(RegistrationInfo.class, farmDeviceDeserializer);
		builder.registerTypeAdapter(CachedCredentials.class, passwordDeserializer);
		builder.registerTypeAdapter(NameValueList.class, nameValueListDeserializer);
		builder.registerTypeAdapter(NameValuePair.class, nameValueDeserializer);
		
		final Gson gson = builder.create();		
		// Nothing is cached between calls, so every call pays the cost of building the Gson.
		return gson.fromJson(json, type);
		
	}
	
	/**
	 * Keeps only fields marked with Expose and registers no adapters or naming policy, so key
	 * names stay as declared.
	 */
	public static String toExposedJson(Object item) {

		GsonBuilder builder = new GsonBuilder();
		
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
		
        builder.excludeFieldsWithoutExposeAnnotation();        
		
		final Gson gson = builder.create();
		return gson.toJson(item);
	}
	
	/**
	 * A null or None style keeps the declared names. The registered serializers ignore the style,
	 * so a Transaction's keys such as obqid stay the same either way.
	 */
	public static String toJson(Object item, NamingStyle namingStyle) {

		GsonBuilder builder = new GsonBuilder();
		
		if(namingStyle != null) {
			if(namingStyle == NamingStyle.UpperCamelCase) {
				builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        	}
		}
		
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
		
		builder.registerTypeAdapter(SyncHttpClient.SendRequest.class, txnBatchSerializer);
		builder.registerTypeAdapter(Transaction.class, txnSerializer);
		builder.registerTypeAdapter(RegistrationInfo.class, farmDeviceSerializer);
		builder.registerTypeAdapter(CachedCredentials.class, passwordSerializer);
		builder.registerTypeAdapter(NameValuePair.class, nameValueSerializer);
		builder.registerTypeAdapter(NameValueList.class, nameValueListSerializer);
		
		
		final Gson gson = builder.create();
		return gson.toJson(item);
		
	}

}
