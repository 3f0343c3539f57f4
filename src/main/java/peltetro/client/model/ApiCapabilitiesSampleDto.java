/*
 * Holds one sample record whose fields are mapped to JSON keys through Gson's SerializedName
 * annotations, each key also exposed as a public string constant. Values enter through plain
 * setters, chaining setters that return the same instance, or the add-item methods for the two
 * string lists, and leave through getters that return the stored references directly. The type
 * families, such as UUID, Boolean, Integer, Long, Double, OffsetDateTime, TimeSpan, enum, byte
 * array, string list and String, each come in plain, nullable and null-named variants. Every field
 * takes part in toString, equals and hashCode, and the byte arrays are compared and hashed by
 * content.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * Has no explicit constructor, so the default no-argument one runs the field initializers, leaving
 * the two string lists empty and every other field null until something assigns them.
 */
public class ApiCapabilitiesSampleDto {
  /**
   * Each public constant holds the JSON key used in the SerializedName annotation right below it,
   * so code that builds or reads raw JSON can refer to the key without repeating the literal.
   */
  public static final String SERIALIZED_NAME_AS_ARRAY_BYTE = "asArrayByte";
  /**
   * The annotation value must stay equal to the constant; renaming the Java field alone does not
   * change the JSON key.
   */
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_BYTE)
  private byte[] asArrayByte;

  public static final String SERIALIZED_NAME_AS_ARRAY_BYTE_NULL = "asArrayByteNull";
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_BYTE_NULL)
  private byte[] asArrayByteNull;

  public static final String SERIALIZED_NAME_AS_ARRAY_CHAR = "asArrayChar";
  /**
   * Starts as an empty mutable list rather than null, so getAsArrayChar on a new instance returns
   * an empty list and addAsArrayCharItem can append at once.
   */
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_CHAR)
  private List<String> asArrayChar = new ArrayList<>();

  public static final String SERIALIZED_NAME_AS_ARRAY_CHAR_NULL = "asArrayCharNull";
  /**
   * Also starts empty, not null, despite the name; null only appears here when a setter or the
   * chaining method assigns it.
   */
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_CHAR_NULL)
  private List<String> asArrayCharNull = new ArrayList<>();

  public static final String SERIALIZED_NAME_AS_BOOL = "asBool";
  @SerializedName(SERIALIZED_NAME_AS_BOOL)
  private Boolean asBool;

  public static final String SERIALIZED_NAME_AS_BYTE = "asByte";
  /**
   * Stored as an Integer with no range check, so a value such as 300 is kept as given even though
   * it does not fit in eight bits.
   */
  @SerializedName(SERIALIZED_NAME_AS_BYTE)
  private Integer asByte;

  public static final String SERIALIZED_NAME_AS_CHAR = "asChar";
  /**
   * Held as a String with no length check, so nothing limits it to a single character.
   */
  @SerializedName(SERIALIZED_NAME_AS_CHAR)
  private String asChar;

  public static final String SERIALIZED_NAME_AS_DATE_TIME = "asDateTime";
  @SerializedName(SERIALIZED_NAME_AS_DATE_TIME)
  private OffsetDateTime asDateTime;

  public static final String SERIALIZED_NAME_AS_DATE_TIME_NULLABLE = "asDateTimeNullable";
  @SerializedName(SERIALIZED_NAME_AS_DATE_TIME_NULLABLE)
  private OffsetDateTime asDateTimeNullable;

  public static final String SERIALIZED_NAME_AS_DATE_TIME_NULLABLE_NULL = "asDateTimeNullableNull";
  @SerializedName(SERIALIZED_NAME_AS_DATE_TIME_NULLABLE_NULL)
  private OffsetDateTime asDateTimeNullableNull;

  public static final String SERIALIZED_NAME_AS_DECIMAL = "asDecimal";
  /**
   * Stored as a binary Double, so a decimal such as 0.1 is held only approximately and equality on
   * it is exact double equality.
   */
  @SerializedName(SERIALIZED_NAME_AS_DECIMAL)
  private Double asDecimal;

  public static final String SERIALIZED_NAME_AS_DOUBLE = "asDouble";
  @SerializedName(SERIALIZED_NAME_AS_DOUBLE)
  private Double asDouble;

  public static final String SERIALIZED_NAME_AS_ENUM = "asEnum";
  /**
   * The explicit null has the same effect as the default for an object field; it only makes the
   * unset state visible here.
   */
  @SerializedName(SERIALIZED_NAME_AS_ENUM)
  private ApiCapabilitiesEnumDto asEnum = null;

  public static final String SERIALIZED_NAME_AS_ENUM_NULL = "asEnumNull";
  @SerializedName(SERIALIZED_NAME_AS_ENUM_NULL)
  private ApiCapabilitiesEnumDto asEnumNull = null;

  public static final String SERIALIZED_NAME_AS_GUID = "asGuid";
  /**
   * Stored as a java.util.UUID, so equality and hashing use the UUID's value.
   */
  @SerializedName(SERIALIZED_NAME_AS_GUID)
  private UUID asGuid;

  public static final String SERIALIZED_NAME_AS_INT = "asInt";
  @SerializedName(SERIALIZED_NAME_AS_INT)
  private Integer asInt;

  public static final String SERIALIZED_NAME_AS_LONG = "asLong";
  @SerializedName(SERIALIZED_NAME_AS_LONG)
  private Long asLong;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BOOL = "asNullableBool";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BOOL)
  private Boolean asNullableBool;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BOOL_NULL = "asNullableBoolNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BOOL_NULL)
  private Boolean asNullableBoolNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BYTE = "asNullableByte";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BYTE)
  private Integer asNullableByte;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BYTE_NULL = "asNullableByteNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BYTE_NULL)
  private Integer asNullableByteNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_CHAR = "asNullableChar";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_CHAR)
  private String asNullableChar;

  public static final String SERIALIZED_NAME_AS_NULLABLE_CHAR_NULL = "asNullableCharNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_CHAR_NULL)
  private String asNullableCharNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DECIMAL = "asNullableDecimal";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DECIMAL)
  private Double asNullableDecimal;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DECIMAL_NULL = "asNullableDecimalNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DECIMAL_NULL)
  private Double asNullableDecimalNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DOUBLE = "asNullableDouble";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DOUBLE)
  private Double asNullableDouble;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DOUBLE_NULL = "asNullableDoubleNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DOUBLE_NULL)
  private Double asNullableDoubleNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_GUID = "asNullableGuid";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_GUID)
  private UUID asNullableGuid;

  public static final String SERIALIZED_NAME_AS_NULLABLE_GUID_NULL = "asNullableGuidNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_GUID_NULL)
  private UUID asNullableGuidNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_INT = "asNullableInt";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_INT)
  private Integer asNullableInt;

  public static final String SERIALIZED_NAME_AS_NULLABLE_INT_NULL = "asNullableIntNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_INT_NULL)
  private Integer asNullableIntNull;

  public static final String SERIALIZED_NAME_AS_NULLABLE_LONG = "asNullableLong";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_LONG)
  private Long asNullableLong;

  public static final String SERIALIZED_NAME_AS_NULLABLE_LONG_NULL = "asNullableLongNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_LONG_NULL)
  private Long asNullableLongNull;

  public static final String SERIALIZED_NAME_AS_STRING = "asString";
  @SerializedName(SERIALIZED_NAME_AS_STRING)
  private String asString;

  public static final String SERIALIZED_NAME_AS_STRING_EMPTY = "asStringEmpty";
  /**
   * No code here checks that this value is empty; it holds whatever string is assigned, including
   * null.
   */
  @SerializedName(SERIALIZED_NAME_AS_STRING_EMPTY)
  private String asStringEmpty;

  public static final String SERIALIZED_NAME_AS_STRING_NULL = "asStringNull";
  @SerializedName(SERIALIZED_NAME_AS_STRING_NULL)
  private String asStringNull;

  public static final String SERIALIZED_NAME_AS_TIME_SPAN = "asTimeSpan";
  /**
   * As with the enum fields, the explicit null matches the default, so a new instance reports no
   * duration here until one is set.
   */
  @SerializedName(SERIALIZED_NAME_AS_TIME_SPAN)
  private TimeSpan asTimeSpan = null;

  public static final String SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE = "asTimeSpanNullable";
  @SerializedName(SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE)
  private TimeSpan asTimeSpanNullable = null;

  public static final String SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE_NULL = "asTimeSpanNullableNull";
  @SerializedName(SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE_NULL)
  private TimeSpan asTimeSpanNullableNull = null;

  /**
   * Formats one field value for toString, indenting every line after the first so that a
   * multi-line nested toString stays aligned under its field label.
   */
  private String toIndentedString(Object o) {
    // Handles null first, since calling toString on a null reference would throw; the literal text
    // null is returned instead.
    if (o == null) {
      return "null";
    }
    // For example, a value whose toString is "a\nb" becomes "a\n    b", so its second line is
    // indented four spaces. For a byte array, toString is the array's default Object form, type
    // and hash, rather than its bytes.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Appends one string to asArrayChar and returns this, so calls can chain, e.g. new instance,
   * then addAsArrayCharItem("x") and addAsArrayCharItem("y") gives the list [x, y].
   */
  public ApiCapabilitiesSampleDto addAsArrayCharItem(String asArrayCharItem) {
    // A setter or the chaining method may have stored null here; a fresh empty list is made so the
    // add below does not throw, and any list passed in earlier is not reused.
    if (this.asArrayChar == null) {
      this.asArrayChar = new ArrayList<>();
    }
    // Adds to whatever list is held, including one a caller supplied, so that caller's list
    // changes too; a null item is added as given.
    this.asArrayChar.add(asArrayCharItem);
    // Returning the same instance lets this be mixed freely with the other chaining methods.
    return this;
  }

  /**
   * Get asArrayByte
   * @return asArrayByte
  */
  @Nullable
  public byte[] getAsArrayByte() {
    // Returns the stored array itself, so writing into the returned array changes this object's
    // contents and its equals and hashCode results.
    return asArrayByte;
  }

  /**
   * Get asArrayByteNull
   * @return asArrayByteNull
  */
  @Nullable
  public byte[] getAsArrayByteNull() {
    // Like the other byte array getter, this hands back the live array rather than a copy.
    return asArrayByteNull;
  }

  /**
   * Get asArrayChar
   * @return asArrayChar
  */
  @Nullable
  public List<String> getAsArrayChar() {
    // Returns the live list; adding to or removing from it changes this object directly, the same
    // as addAsArrayCharItem would.
    return asArrayChar;
  }

  /**
   * Get asArrayCharNull
   * @return asArrayCharNull
  */
  @Nullable
  public List<String> getAsArrayCharNull() {
    // Returns the live list or null; on a new instance this is an empty list, not null.
    return asArrayCharNull;
  }

  /**
   * Get asBool
   * @return asBool
  */
  @Nullable
  public Boolean getAsBool() {
    // Returns the boxed Boolean, which can be null, so unboxing it into a primitive boolean
    // without a check would throw.
    return asBool;
  }

  /**
   * Get asByte
   * @return asByte
  */
  @Nullable
  public Integer getAsByte() {
    // May return values outside the byte range, since the field is an Integer with no bounds
    // enforced.
    return asByte;
  }

  /**
   * Get asChar
   * @return asChar
  */
  @Nullable
  public String getAsChar() {
    return asChar;
  }

  /**
   * Get asDateTime
   * @return asDateTime
  */
  @Nullable
  public OffsetDateTime getAsDateTime() {
    return asDateTime;
  }

  /**
   * Get asDateTimeNullable
   * @return asDateTimeNullable
  */
  @Nullable
  public OffsetDateTime getAsDateTimeNullable() {
    return asDateTimeNullable;
  }

  /**
   * Get asDateTimeNullableNull
   * @return asDateTimeNullableNull
  */
  @Nullable
  public OffsetDateTime getAsDateTimeNullableNull() {
    return asDateTimeNullableNull;
  }

  /**
   * Get asDecimal
   * @return asDecimal
  */
  @Nullable
  public Double getAsDecimal() {
    // Returns the Double as stored; a null result means the value was never set or was cleared.
    return asDecimal;
  }

  /**
   * Get asDouble
   * @return asDouble
  */
  @Nullable
  public Double getAsDouble() {
    return asDouble;
  }

  /**
   * Get asEnum
   * @return asEnum
  */
  @Nullable
  public ApiCapabilitiesEnumDto getAsEnum() {
    // The Nullable annotation is only a marker; nothing here checks or replaces a null value.
    return asEnum;
  }

  /**
   * Get asEnumNull
   * @return asEnumNull
  */
  @Nullable
  public ApiCapabilitiesEnumDto getAsEnumNull() {
    return asEnumNull;
  }

  /**
   * Get asGuid
   * @return asGuid
  */
  @Nullable
  public UUID getAsGuid() {
    return asGuid;
  }

  /**
   * Get asInt
   * @return asInt
  */
  @Nullable
  public Integer getAsInt() {
    return asInt;
  }

  /**
   * Get asLong
   * @return asLong
  */
  @Nullable
  public Long getAsLong() {
    // Boxed Long; callers unboxing it must handle null first.
    return asLong;
  }

  /**
   * Get asNullableBool
   * @return asNullableBool
  */
  @Nullable
  public Boolean getAsNullableBool() {
    // Same stored type as asBool; the two differ only in key and field name.
    return asNullableBool;
  }

  /**
   * Get asNullableBoolNull
   * @return asNullableBoolNull
  */
  @Nullable
  public Boolean getAsNullableBoolNull() {
    return asNullableBoolNull;
  }

  /**
   * Get asNullableByte
   * @return asNullableByte
  */
  @Nullable
  public Integer getAsNullableByte() {
    return asNullableByte;
  }

  /**
   * Get asNullableByteNull
   * @return asNullableByteNull
  */
  @Nullable
  public Integer getAsNullableByteNull() {
    // Returns null unless a value was set, like every other getter for a field without an
    // initializer.
    return asNullableByteNull;
  }

  /**
   * Get asNullableChar
   * @return asNullableChar
  */
  @Nullable
  public String getAsNullableChar() {
    return asNullableChar;
  }

  /**
   * Get asNullableCharNull
   * @return asNullableCharNull
  */
  @Nullable
  public String getAsNullableCharNull() {
    return asNullableCharNull;
  }

  /**
   * Get asNullableDecimal
   * @return asNullableDecimal
  */
  @Nullable
  public Double getAsNullableDecimal() {
    return asNullableDecimal;
  }

  /**
   * Get asNullableDecimalNull
   * @return asNullableDecimalNull
  */
  @Nullable
  public Double getAsNullableDecimalNull() {
    return asNullableDecimalNull;
  }

  /**
   * Get asNullableDouble
   * @return asNullableDouble
  */
  @Nullable
  public Double getAsNullableDouble() {
    // Returns the stored Double; NaN and infinities are possible since no check limits them.
    return asNullableDouble;
  }

  /**
   * Get asNullableDoubleNull
   * @return asNullableDoubleNull
  */
  @Nullable
  public Double getAsNullableDoubleNull() {
    return asNullableDoubleNull;
  }

  /**
   * Get asNullableGuid
   * @return asNullableGuid
  */
  @Nullable
  public UUID getAsNullableGuid() {
    // Returns the same UUID reference that was set.
    return asNullableGuid;
  }

  /**
   * Get asNullableGuidNull
   * @return asNullableGuidNull
  */
  @Nullable
  public UUID getAsNullableGuidNull() {
    return asNullableGuidNull;
  }

  /**
   * Get asNullableInt
   * @return asNullableInt
  */
  @Nullable
  public Integer getAsNullableInt() {
    return asNullableInt;
  }

  /**
   * Get asNullableIntNull
   * @return asNullableIntNull
  */
  @Nullable
  public Integer getAsNullableIntNull() {
    return asNullableIntNull;
  }

  /**
   * Get asNullableLong
   * @return asNullableLong
  */
  @Nullable
  public Long getAsNullableLong() {
    return asNullableLong;
  }

  /**
   * Get asNullableLongNull
   * @return asNullableLongNull
  */
  @Nullable
  public Long getAsNullableLongNull() {
    return asNullableLongNull;
  }

  /**
   * Get asString
   * @return asString
  */
  @Nullable
  public String getAsString() {
    return asString;
  }

  /**
   * Get asStringEmpty
   * @return asStringEmpty
  */
  @Nullable
  public String getAsStringEmpty() {
    // Whatever string was stored, possibly null; emptiness is not enforced.
    return asStringEmpty;
  }

  /**
   * Get asStringNull
   * @return asStringNull
  */
  @Nullable
  public String getAsStringNull() {
    return asStringNull;
  }

  /**
   * Get asTimeSpan
   * @return asTimeSpan
  */
  @Nullable
  public TimeSpan getAsTimeSpan() {
    // Null on a new instance because of the explicit null initializer.
    return asTimeSpan;
  }

  /**
   * Get asTimeSpanNullable
   * @return asTimeSpanNullable
  */
  @Nullable
  public TimeSpan getAsTimeSpanNullable() {
    return asTimeSpanNullable;
  }

  /**
   * Get asTimeSpanNullableNull
   * @return asTimeSpanNullableNull
  */
  @Nullable
  public TimeSpan getAsTimeSpanNullableNull() {
    // Returns the stored TimeSpan reference or null.
    return asTimeSpanNullableNull;
  }

  public void setAsArrayByte(byte[] asArrayByte) {
    // Stores the caller's array reference, so later changes the caller makes to that array show up
    // here.
    this.asArrayByte = asArrayByte;
  }

  public void setAsArrayByteNull(byte[] asArrayByteNull) {
    this.asArrayByteNull = asArrayByteNull;
  }

  public void setAsArrayChar(List<String> asArrayChar) {
    // Replaces the list reference outright, including with null; a later addAsArrayCharItem then
    // builds a new list.
    this.asArrayChar = asArrayChar;
  }

  public void setAsArrayCharNull(List<String> asArrayCharNull) {
    // Same replacement rule as setAsArrayChar: passing null is allowed, and addAsArrayCharNullItem
    // recovers from it.
    this.asArrayCharNull = asArrayCharNull;
  }

  public void setAsBool(Boolean asBool) {
    this.asBool = asBool;
  }

  public void setAsByte(Integer asByte) {
    // No narrowing or validation; the Integer is stored exactly as given.
    this.asByte = asByte;
  }

  public void setAsChar(String asChar) {
    this.asChar = asChar;
  }

  public void setAsDateTime(OffsetDateTime asDateTime) {
    this.asDateTime = asDateTime;
  }

  public void setAsDateTimeNullable(OffsetDateTime asDateTimeNullable) {
    this.asDateTimeNullable = asDateTimeNullable;
  }

  public void setAsDateTimeNullableNull(OffsetDateTime asDateTimeNullableNull) {
    this.asDateTimeNullableNull = asDateTimeNullableNull;
  }

  public void setAsDecimal(Double asDecimal) {
    // Plain setters return nothing, unlike the chaining methods of the same name without the set
    // prefix.
    this.asDecimal = asDecimal;
  }

  public void setAsDouble(Double asDouble) {
    this.asDouble = asDouble;
  }

  public void setAsEnum(ApiCapabilitiesEnumDto asEnum) {
    this.asEnum = asEnum;
  }

  public void setAsEnumNull(ApiCapabilitiesEnumDto asEnumNull) {
    this.asEnumNull = asEnumNull;
  }

  public void setAsGuid(UUID asGuid) {
    this.asGuid = asGuid;
  }

  public void setAsInt(Integer asInt) {
    // Accepts null, which clears the value; any Integer is stored unchanged.
    this.asInt = asInt;
  }

  public void setAsLong(Long asLong) {
    this.asLong = asLong;
  }

  public void setAsNullableBool(Boolean asNullableBool) {
    this.asNullableBool = asNullableBool;
  }

  public void setAsNullableBoolNull(Boolean asNullableBoolNull) {
    this.asNullableBoolNull = asNullableBoolNull;
  }

  public void setAsNullableByte(Integer asNullableByte) {
    this.asNullableByte = asNullableByte;
  }

  public void setAsNullableByteNull(Integer asNullableByteNull) {
    this.asNullableByteNull = asNullableByteNull;
  }

  public void setAsNullableChar(String asNullableChar) {
    this.asNullableChar = asNullableChar;
  }

  public void setAsNullableCharNull(String asNullableCharNull) {
    this.asNullableCharNull = asNullableCharNull;
  }

  public void setAsNullableDecimal(Double asNullableDecimal) {
    this.asNullableDecimal = asNullableDecimal;
  }

  public void setAsNullableDecimalNull(Double asNullableDecimalNull) {
    this.asNullableDecimalNull = asNullableDecimalNull;
  }

  public void setAsNullableDouble(Double asNullableDouble) {
    this.asNullableDouble = asNullableDouble;
  }

  public void setAsNullableDoubleNull(Double asNullableDoubleNull) {
    this.asNullableDoubleNull = asNullableDoubleNull;
  }

  public void setAsNullableGuid(UUID asNullableGuid) {
    this.asNullableGuid = asNullableGuid;
  }

  public void setAsNullableGuidNull(UUID asNullableGuidNull) {
    this.asNullableGuidNull = asNullableGuidNull;
  }

  public void setAsNullableInt(Integer asNullableInt) {
    // Assigns directly with no check, so null or any int value is kept.
    this.asNullableInt = asNullableInt;
  }

  public void setAsNullableIntNull(Integer asNullableIntNull) {
    this.asNullableIntNull = asNullableIntNull;
  }

  public void setAsNullableLong(Long asNullableLong) {
    this.asNullableLong = asNullableLong;
  }

  public void setAsNullableLongNull(Long asNullableLongNull) {
    this.asNullableLongNull = asNullableLongNull;
  }

  public void setAsString(String asString) {
    // Stores the reference; since String is immutable, no later change can reach it through the
    // caller.
    this.asString = asString;
  }

  public void setAsStringEmpty(String asStringEmpty) {
    this.asStringEmpty = asStringEmpty;
  }

  public void setAsStringNull(String asStringNull) {
    this.asStringNull = asStringNull;
  }

  public void setAsTimeSpan(TimeSpan asTimeSpan) {
    // Stores the TimeSpan reference as given, null included.
    this.asTimeSpan = asTimeSpan;
  }

  public void setAsTimeSpanNullable(TimeSpan asTimeSpanNullable) {
    this.asTimeSpanNullable = asTimeSpanNullable;
  }

  public void setAsTimeSpanNullableNull(TimeSpan asTimeSpanNullableNull) {
    this.asTimeSpanNullableNull = asTimeSpanNullableNull;
  }

  /**
   * Builds a multi-line dump with one labelled line per field, each value passed through
   * toIndentedString.
   */
  @Override
  public String toString() {
    // Fields are listed grouped by type family, not in declaration order. Both byte arrays print
    // in their default Object form rather than their bytes, while the string lists print their
    // elements through List's own toString.
    return "class ApiCapabilitiesSampleDto {\n" +
            "    asGuid: " + toIndentedString(asGuid) + "\n"
            + "    asNullableGuid: " + toIndentedString(asNullableGuid) + "\n"
            + "    asNullableGuidNull: " + toIndentedString(asNullableGuidNull) + "\n"
            + "    asBool: " + toIndentedString(asBool) + "\n"
            + "    asNullableBool: " + toIndentedString(asNullableBool) + "\n"
            + "    asNullableBoolNull: " + toIndentedString(asNullableBoolNull) + "\n"
            + "    asByte: " + toIndentedString(asByte) + "\n"
            + "    asNullableByte: " + toIndentedString(asNullableByte) + "\n"
            + "    asNullableByteNull: " + toIndentedString(asNullableByteNull) + "\n"
            + "    asChar: " + toIndentedString(asChar) + "\n"
            + "    asNullableChar: " + toIndentedString(asNullableChar) + "\n"
            + "    asNullableCharNull: " + toIndentedString(asNullableCharNull) + "\n"
            + "    asInt: " + toIndentedString(asInt) + "\n"
            + "    asNullableInt: " + toIndentedString(asNullableInt) + "\n"
            + "    asNullableIntNull: " + toIndentedString(asNullableIntNull) + "\n"
            + "    asLong: " + toIndentedString(asLong) + "\n"
            + "    asNullableLong: " + toIndentedString(asNullableLong) + "\n"
            + "    asNullableLongNull: " + toIndentedString(asNullableLongNull) + "\n"
            + "    asDouble: " + toIndentedString(asDouble) + "\n"
            + "    asNullableDouble: " + toIndentedString(asNullableDouble) + "\n"
            + "    asNullableDoubleNull: " + toIndentedString(asNullableDoubleNull) + "\n"
            + "    asDecimal: " + toIndentedString(asDecimal) + "\n"
            + "    asNullableDecimal: " + toIndentedString(asNullableDecimal) + "\n"
            + "    asNullableDecimalNull: " + toIndentedString(asNullableDecimalNull) + "\n"
            + "    asDateTime: " + toIndentedString(asDateTime) + "\n"
            + "    asDateTimeNullable: " + toIndentedString(asDateTimeNullable) + "\n"
            + "    asDateTimeNullableNull: " + toIndentedString(asDateTimeNullableNull) + "\n"
            + "    asTimeSpan: " + toIndentedString(asTimeSpan) + "\n"
            + "    asTimeSpanNullable: " + toIndentedString(asTimeSpanNullable) + "\n"
            + "    asTimeSpanNullableNull: " + toIndentedString(asTimeSpanNullableNull) + "\n"
            + "    asArrayByte: " + toIndentedString(asArrayByte) + "\n"
            + "    asArrayByteNull: " + toIndentedString(asArrayByteNull) + "\n"
            + "    asArrayChar: " + toIndentedString(asArrayChar) + "\n"
            + "    asArrayCharNull: " + toIndentedString(asArrayCharNull) + "\n"
            + "    asString: " + toIndentedString(asString) + "\n"
            + "    asStringNull: " + toIndentedString(asStringNull) + "\n"
            + "    asStringEmpty: " + toIndentedString(asStringEmpty) + "\n"
            + "    asEnum: " + toIndentedString(asEnum) + "\n"
            + "    asEnumNull: " + toIndentedString(asEnumNull) + "\n"
            + "}";
  }

  /**
   * Works like addAsArrayCharItem but on asArrayCharNull: creates a list when the field is null,
   * appends the item and returns this for chaining.
   */
  public ApiCapabilitiesSampleDto addAsArrayCharNullItem(String asArrayCharNullItem) {
    // Needed because asArrayCharNull may have been set to null through its setter or chaining
    // method.
    if (this.asArrayCharNull == null) {
      this.asArrayCharNull = new ArrayList<>();
    }
    this.asArrayCharNull.add(asArrayCharNullItem);
    return this;
  }

  /**
   * Chaining variant of setAsArrayByte: stores the caller's array reference and returns this
   * instance.
   */
  public ApiCapabilitiesSampleDto asArrayByte(byte[] asArrayByte) {
    this.asArrayByte = asArrayByte;
    return this;
  }

  public ApiCapabilitiesSampleDto asArrayByteNull(byte[] asArrayByteNull) {
    this.asArrayByteNull = asArrayByteNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asArrayChar(List<String> asArrayChar) {
    // Replaces the list reference, null included, and returns this so further calls can follow on
    // the same object.
    this.asArrayChar = asArrayChar;
    return this;
  }

  public ApiCapabilitiesSampleDto asArrayCharNull(List<String> asArrayCharNull) {
    this.asArrayCharNull = asArrayCharNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asBool(Boolean asBool) {
    // Every method in this group follows the same pattern: assign the field, return this, with no
    // validation or copying.
    this.asBool = asBool;
    return this;
  }

  public ApiCapabilitiesSampleDto asByte(Integer asByte) {
    // Like setAsByte, this accepts any Integer with no range limit.
    this.asByte = asByte;
    return this;
  }

  public ApiCapabilitiesSampleDto asChar(String asChar) {
    this.asChar = asChar;
    return this;
  }

  public ApiCapabilitiesSampleDto asDateTime(OffsetDateTime asDateTime) {
    this.asDateTime = asDateTime;
    return this;
  }

  public ApiCapabilitiesSampleDto asDateTimeNullable(OffsetDateTime asDateTimeNullable) {
    this.asDateTimeNullable = asDateTimeNullable;
    return this;
  }

  public ApiCapabilitiesSampleDto asDateTimeNullableNull(OffsetDateTime asDateTimeNullableNull) {
    this.asDateTimeNullableNull = asDateTimeNullableNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asDecimal(Double asDecimal) {
    // The decimal value is kept as a binary Double, the same as in setAsDecimal.
    this.asDecimal = asDecimal;
    return this;
  }

  public ApiCapabilitiesSampleDto asDouble(Double asDouble) {
    this.asDouble = asDouble;
    return this;
  }

  public ApiCapabilitiesSampleDto asEnum(ApiCapabilitiesEnumDto asEnum) {
    // Assigns the enum reference, null allowed, and returns this.
    this.asEnum = asEnum;
    return this;
  }

  public ApiCapabilitiesSampleDto asEnumNull(ApiCapabilitiesEnumDto asEnumNull) {
    this.asEnumNull = asEnumNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asGuid(UUID asGuid) {
    this.asGuid = asGuid;
    return this;
  }

  public ApiCapabilitiesSampleDto asInt(Integer asInt) {
    this.asInt = asInt;
    return this;
  }

  public ApiCapabilitiesSampleDto asLong(Long asLong) {
    this.asLong = asLong;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableBool(Boolean asNullableBool) {
    this.asNullableBool = asNullableBool;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableBoolNull(Boolean asNullableBoolNull) {
    this.asNullableBoolNull = asNullableBoolNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableByte(Integer asNullableByte) {
    this.asNullableByte = asNullableByte;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableByteNull(Integer asNullableByteNull) {
    this.asNullableByteNull = asNullableByteNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableChar(String asNullableChar) {
    this.asNullableChar = asNullableChar;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableCharNull(String asNullableCharNull) {
    this.asNullableCharNull = asNullableCharNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableDecimal(Double asNullableDecimal) {
    this.asNullableDecimal = asNullableDecimal;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableDecimalNull(Double asNullableDecimalNull) {
    this.asNullableDecimalNull = asNullableDecimalNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableDouble(Double asNullableDouble) {
    this.asNullableDouble = asNullableDouble;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableDoubleNull(Double asNullableDoubleNull) {
    this.asNullableDoubleNull = asNullableDoubleNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableGuid(UUID asNullableGuid) {
    // Stores the UUID or null, then returns the same instance for chaining.
    this.asNullableGuid = asNullableGuid;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableGuidNull(UUID asNullableGuidNull) {
    this.asNullableGuidNull = asNullableGuidNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableInt(Integer asNullableInt) {
    this.asNullableInt = asNullableInt;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableIntNull(Integer asNullableIntNull) {
    this.asNullableIntNull = asNullableIntNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableLong(Long asNullableLong) {
    this.asNullableLong = asNullableLong;
    return this;
  }

  public ApiCapabilitiesSampleDto asNullableLongNull(Long asNullableLongNull) {
    this.asNullableLongNull = asNullableLongNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asString(String asString) {
    // Stores the string reference and returns this.
    this.asString = asString;
    return this;
  }

  public ApiCapabilitiesSampleDto asStringEmpty(String asStringEmpty) {
    this.asStringEmpty = asStringEmpty;
    return this;
  }

  public ApiCapabilitiesSampleDto asStringNull(String asStringNull) {
    this.asStringNull = asStringNull;
    return this;
  }

  public ApiCapabilitiesSampleDto asTimeSpan(TimeSpan asTimeSpan) {
    // Stores the TimeSpan reference, null allowed, and returns this.
    this.asTimeSpan = asTimeSpan;
    return this;
  }

  public ApiCapabilitiesSampleDto asTimeSpanNullable(TimeSpan asTimeSpanNullable) {
    this.asTimeSpanNullable = asTimeSpanNullable;
    return this;
  }

  public ApiCapabilitiesSampleDto asTimeSpanNullableNull(TimeSpan asTimeSpanNullableNull) {
    // Last of the chaining methods; its behavior is the same as setAsTimeSpanNullableNull apart
    // from the return value.
    this.asTimeSpanNullableNull = asTimeSpanNullableNull;
    return this;
  }

  /**
   * Two instances are equal only when every field matches, with the byte arrays compared element
   * by element rather than by reference.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    // Returns true at once for the same reference, skipping the field-by-field checks.
    if (this == o) {
      return true;
    }
    // Uses exact class equality, so an instance of a subclass never equals an instance of this
    // class, and null is never equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast is safe because the class check above has already passed.
    ApiCapabilitiesSampleDto apiCapabilitiesSample = (ApiCapabilitiesSampleDto) o;
    // Objects.equals treats two nulls as equal. Boxed doubles compare through Double.equals, so
    // NaN equals NaN but 0.0 and -0.0 differ. Lists compare by elements, so an empty list and null
    // are unequal. Arrays.equals compares byte contents, e.g. {1,2} equals a separate {1,2}, and
    // two null arrays are equal.
    return Objects.equals(this.asGuid, apiCapabilitiesSample.asGuid)
            && Objects.equals(this.asNullableGuid, apiCapabilitiesSample.asNullableGuid)
            && Objects.equals(this.asNullableGuidNull, apiCapabilitiesSample.asNullableGuidNull)
            && Objects.equals(this.asBool, apiCapabilitiesSample.asBool)
            && Objects.equals(this.asNullableBool, apiCapabilitiesSample.asNullableBool)
            && Objects.equals(this.asNullableBoolNull, apiCapabilitiesSample.asNullableBoolNull)
            && Objects.equals(this.asByte, apiCapabilitiesSample.asByte)
            && Objects.equals(this.asNullableByte, apiCapabilitiesSample.asNullableByte)
            && Objects.equals(this.asNullableByteNull, apiCapabilitiesSample.asNullableByteNull)
            && Objects.equals(this.asChar, apiCapabilitiesSample.asChar)
            && Objects.equals(this.asNullableChar, apiCapabilitiesSample.asNullableChar)
            && Objects.equals(this.asNullableCharNull, apiCapabilitiesSample.asNullableCharNull)
            && Objects.equals(this.asInt, apiCapabilitiesSample.asInt)
            && Objects.equals(this.asNullableInt, apiCapabilitiesSample.asNullableInt)
            && Objects.equals(this.asNullableIntNull, apiCapabilitiesSample.asNullableIntNull)
            && Objects.equals(this.asLong, apiCapabilitiesSample.asLong)
            && Objects.equals(this.asNullableLong, apiCapabilitiesSample.asNullableLong)
            && Objects.equals(this.asNullableLongNull, apiCapabilitiesSample.asNullableLongNull)
            && Objects.equals(this.asDouble, apiCapabilitiesSample.asDouble)
            && Objects.equals(this.asNullableDouble, apiCapabilitiesSample.asNullableDouble)
            && Objects.equals(this.asNullableDoubleNull, apiCapabilitiesSample.asNullableDoubleNull)
            && Objects.equals(this.asDecimal, apiCapabilitiesSample.asDecimal)
            && Objects.equals(this.asNullableDecimal, apiCapabilitiesSample.asNullableDecimal)
            && Objects.equals(this.asNullableDecimalNull, apiCapabilitiesSample.asNullableDecimalNull)
            && Objects.equals(this.asDateTime, apiCapabilitiesSample.asDateTime)
            && Objects.equals(this.asDateTimeNullable, apiCapabilitiesSample.asDateTimeNullable)
            && Objects.equals(this.asDateTimeNullableNull, apiCapabilitiesSample.asDateTimeNullableNull)
            && Objects.equals(this.asTimeSpan, apiCapabilitiesSample.asTimeSpan)
            && Objects.equals(this.asTimeSpanNullable, apiCapabilitiesSample.asTimeSpanNullable)
            && Objects.equals(this.asTimeSpanNullableNull, apiCapabilitiesSample.asTimeSpanNullableNull)
            && Arrays.equals(this.asArrayByte, apiCapabilitiesSample.asArrayByte)
            && Arrays.equals(this.asArrayByteNull, apiCapabilitiesSample.asArrayByteNull)
            && Objects.equals(this.asArrayChar, apiCapabilitiesSample.asArrayChar)
            && Objects.equals(this.asArrayCharNull, apiCapabilitiesSample.asArrayCharNull)
            && Objects.equals(this.asString, apiCapabilitiesSample.asString)
            && Objects.equals(this.asStringNull, apiCapabilitiesSample.asStringNull)
            && Objects.equals(this.asStringEmpty, apiCapabilitiesSample.asStringEmpty)
            && Objects.equals(this.asEnum, apiCapabilitiesSample.asEnum)
            && Objects.equals(this.asEnumNull, apiCapabilitiesSample.asEnumNull);
  }

  /**
   * Combines the same fields that equals compares, so instances that are equal produce the same
   * hash.
   */
  @Override
  public int hashCode() {
    // Arrays.hashCode hashes the byte arrays by content, matching Arrays.equals in equals; hashing
    // the array objects directly would give equal instances different hashes. Lists hash by their
    // elements, so changing a list held by an instance changes its hash.
    return Objects.hash(asGuid, asNullableGuid, asNullableGuidNull, asBool, asNullableBool, asNullableBoolNull,
            asByte, asNullableByte, asNullableByteNull, asChar, asNullableChar, asNullableCharNull, asInt,
            asNullableInt, asNullableIntNull, asLong, asNullableLong, asNullableLongNull, asDouble,
            asNullableDouble, asNullableDoubleNull, asDecimal, asNullableDecimal, asNullableDecimalNull, asDateTime,
            asDateTimeNullable, asDateTimeNullableNull, asTimeSpan, asTimeSpanNullable, asTimeSpanNullableNull,
            Arrays.hashCode(asArrayByte), Arrays.hashCode(asArrayByteNull), asArrayChar, asArrayCharNull, asString,
            asStringNull, asStringEmpty, asEnum, asEnumNull);
  }
}
