/*
 * Describes one personal mountpoint as a Gson-mapped bean of twenty-two fields. They cover
 * identifiers, names, format and carrier details, and nested source, owner, caster and state
 * objects. Each field is bound to its JSON key by @SerializedName and has a getter; all but
 * correctionDataFrequencyHz also have a chaining mutator returning this and a plain setter.
 * equals, hashCode and toString visit all twenty-two fields in declaration order, which keeps them
 * consistent with one another, and toString indents nested objects through toIndentedString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * NTRIP Personal Mountpoint Description
 */
public class NtripPersonalMountpointDto   {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Integer id;

  /**
   * Gson's built-in UUID adapter reads and writes this field as the standard hyphenated string
   * form; a malformed string fails parsing of the whole object.
   */
  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_DESCRIPTION = "description";
  @SerializedName(SERIALIZED_NAME_DESCRIPTION)
  private String description;

  public static final String SERIALIZED_NAME_MOUNTPOINT_TYPE = "mountpointType";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT_TYPE)
  private NtripMountpointType mountpointType;

  /**
   * OffsetDateTime.equals compares both local date-time and offset, so one instant written as
   * 12:00+00:00 and as 14:00+02:00 makes two otherwise identical DTOs unequal.
   */
  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  @SerializedName(SERIALIZED_NAME_CREATION_TIME)
  private OffsetDateTime creationTime;

  /**
   * Double.equals, used through Objects.equals, compares bit patterns: NaN matches NaN while 0.0
   * and -0.0 differ, unlike the == operator.
   */
  public static final String SERIALIZED_NAME_CORRECTION_MESSAGE_PERIOD = "correctionMessagePeriod";
  @SerializedName(SERIALIZED_NAME_CORRECTION_MESSAGE_PERIOD)
  private Double correctionMessagePeriod;

  /**
   * Only a getter touches this field in the class, so its value arrives through Gson's reflective
   * field binding when JSON is parsed.
   */
  public static final String SERIALIZED_NAME_CORRECTION_DATA_FREQUENCY_HZ = "correctionDataFrequencyHz";
  @SerializedName(SERIALIZED_NAME_CORRECTION_DATA_FREQUENCY_HZ)
  private Double correctionDataFrequencyHz;

  /**
   * public is a Java keyword, so the field is named _public while the JSON key stays public; the
   * accessors are getPublic and setPublic, and the chaining mutator keeps the underscore as
   * _public(...).
   */
  public static final String SERIALIZED_NAME_PUBLIC = "public";
  @SerializedName(SERIALIZED_NAME_PUBLIC)
  private Boolean _public;

  public static final String SERIALIZED_NAME_OWNED = "owned";
  @SerializedName(SERIALIZED_NAME_OWNED)
  private Boolean owned;

  /**
   * The four nested objects start null and are stored by reference. equals and hashCode delegate
   * to their own equals and hashCode, and toString nests their output.
   */
  public static final String SERIALIZED_NAME_SOURCE = "source";
  @SerializedName(SERIALIZED_NAME_SOURCE)
  private NtripPersonalAnySourceDto source = null;

  public static final String SERIALIZED_NAME_OWNER = "owner";
  @SerializedName(SERIALIZED_NAME_OWNER)
  private NtripPersonalMountpointOwnerDto owner = null;

  public static final String SERIALIZED_NAME_CASTER = "caster";
  @SerializedName(SERIALIZED_NAME_CASTER)
  private NtripCasterEndpoint caster = null;

  public static final String SERIALIZED_NAME_STATE = "state";
  @SerializedName(SERIALIZED_NAME_STATE)
  private NtripPersonalMountpointStateDto state = null;

  public static final String SERIALIZED_NAME_CORS_INFO_NAME = "corsInfoName";
  @SerializedName(SERIALIZED_NAME_CORS_INFO_NAME)
  private String corsInfoName;

  public static final String SERIALIZED_NAME_CORS_INFO_ID = "corsInfoId";
  @SerializedName(SERIALIZED_NAME_CORS_INFO_ID)
  private Integer corsInfoId;

  public static final String SERIALIZED_NAME_FORMAT_FAMILY = "formatFamily";
  @SerializedName(SERIALIZED_NAME_FORMAT_FAMILY)
  private NtripFormatFamily formatFamily;

  public static final String SERIALIZED_NAME_FORMAT_NAME = "formatName";
  @SerializedName(SERIALIZED_NAME_FORMAT_NAME)
  private String formatName;

  public static final String SERIALIZED_NAME_FORMAT_DETAILS = "formatDetails";
  @SerializedName(SERIALIZED_NAME_FORMAT_DETAILS)
  private String formatDetails;

  public static final String SERIALIZED_NAME_CARRIER = "carrier";
  @SerializedName(SERIALIZED_NAME_CARRIER)
  private NtripFormatCarrier carrier;

  public static final String SERIALIZED_NAME_CARRIER_STRING = "carrierString";
  @SerializedName(SERIALIZED_NAME_CARRIER_STRING)
  private String carrierString;

  public static final String SERIALIZED_NAME_NAV_SYSTEM = "navSystem";
  @SerializedName(SERIALIZED_NAME_NAV_SYSTEM)
  private String navSystem;

  /**
   * Gson can create instances through this constructor; fields whose keys are missing from the
   * JSON keep their null starting values.
   */
  public NtripPersonalMountpointDto() { 
  }

  /**
   * Returns this so construction chains, as in new
   * NtripPersonalMountpointDto().id(7).name(n)._public(true); the argument is stored without
   * copying.
   */
  public NtripPersonalMountpointDto _public(Boolean _public) {
    
    this._public = _public;
    return this;
  }

   /**
   * Is the mountpoint public?
   * @return _public
  **/
  public Boolean getPublic() {
    // Returns the boxed value, so unboxing, as in if (dto.getPublic()), throws
    // NullPointerException when the public key was absent from the JSON.
    return _public;
  }

  public void setPublic(Boolean _public) {
    this._public = _public;
  }


  public NtripPersonalMountpointDto carrier(NtripFormatCarrier carrier) {
    
    this.carrier = carrier;
    return this;
  }

   /**
   * Get carrier
   * @return carrier
  **/
  @Nullable
  public NtripFormatCarrier getCarrier() {
    return carrier;
  }

  public void setCarrier(NtripFormatCarrier carrier) {
    this.carrier = carrier;
  }


  public NtripPersonalMountpointDto carrierString(String carrierString) {
    
    this.carrierString = carrierString;
    return this;
  }

   /**
   * For MSM - the actual carrier, computed
   * @return carrierString
  **/
  @Nullable
  public String getCarrierString() {
    return carrierString;
  }

  public void setCarrierString(String carrierString) {
    this.carrierString = carrierString;
  }


  public NtripPersonalMountpointDto caster(NtripCasterEndpoint caster) {
    
    this.caster = caster;
    return this;
  }

   /**
   * Get caster
   * @return caster
  **/
  @Nullable
  public NtripCasterEndpoint getCaster() {
    return caster;
  }

  public void setCaster(NtripCasterEndpoint caster) {
    this.caster = caster;
  }


   /**
   * Get correctionDataFrequencyHz
   * @return correctionDataFrequencyHz
  **/
  @Nullable
  public Double getCorrectionDataFrequencyHz() {
    // Null when the JSON carried no correctionDataFrequencyHz key.
    return correctionDataFrequencyHz;
  }


  public NtripPersonalMountpointDto correctionMessagePeriod(Double correctionMessagePeriod) {
    
    this.correctionMessagePeriod = correctionMessagePeriod;
    return this;
  }

   /**
   * Correction messages for all constellations are delivered at this period in seconds
   * @return correctionMessagePeriod
  **/
  @Nullable
  public Double getCorrectionMessagePeriod() {
    return correctionMessagePeriod;
  }

  public void setCorrectionMessagePeriod(Double correctionMessagePeriod) {
    this.correctionMessagePeriod = correctionMessagePeriod;
  }


  public NtripPersonalMountpointDto corsInfoId(Integer corsInfoId) {
    
    this.corsInfoId = corsInfoId;
    return this;
  }

   /**
   * ID of the original COSs Info (registry of mountpoints)
   * @return corsInfoId
  **/
  @Nullable
  public Integer getCorsInfoId() {
    return corsInfoId;
  }

  public void setCorsInfoId(Integer corsInfoId) {
    this.corsInfoId = corsInfoId;
  }


  public NtripPersonalMountpointDto corsInfoName(String corsInfoName) {
    
    this.corsInfoName = corsInfoName;
    return this;
  }

   /**
   * Name of the original COSs Info (registry of mountpoints)
   * @return corsInfoName
  **/
  @Nullable
  public String getCorsInfoName() {
    return corsInfoName;
  }

  public void setCorsInfoName(String corsInfoName) {
    this.corsInfoName = corsInfoName;
  }


  public NtripPersonalMountpointDto creationTime(OffsetDateTime creationTime) {
    
    this.creationTime = creationTime;
    return this;
  }

   /**
   * The time when the actual source of the mountpoint has been registered
   * @return creationTime
  **/
  public OffsetDateTime getCreationTime() {
    // No @Nullable mark here, yet a missing creationTime key still leaves null; nothing in this
    // class rejects it.
    return creationTime;
  }


  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }


  public NtripPersonalMountpointDto description(String description) {
    
    this.description = description;
    return this;
  }

   /**
   * Any owner-specified description
   * @return description
  **/
  @Nullable
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }


  public NtripPersonalMountpointDto formatDetails(String formatDetails) {
    
    this.formatDetails = formatDetails;
    return this;
  }

   /**
   * Get formatDetails
   * @return formatDetails
  **/
  @Nullable
  public String getFormatDetails() {
    return formatDetails;
  }

  public void setFormatDetails(String formatDetails) {
    this.formatDetails = formatDetails;
  }


  public NtripPersonalMountpointDto formatFamily(NtripFormatFamily formatFamily) {
    
    this.formatFamily = formatFamily;
    return this;
  }

   /**
   * Get formatFamily
   * @return formatFamily
  **/
  @Nullable
  public NtripFormatFamily getFormatFamily() {
    return formatFamily;
  }

  public void setFormatFamily(NtripFormatFamily formatFamily) {
    this.formatFamily = formatFamily;
  }


  public NtripPersonalMountpointDto formatName(String formatName) {
    
    this.formatName = formatName;
    return this;
  }

   /**
   * Get formatName
   * @return formatName
  **/
  @Nullable
  public String getFormatName() {
    return formatName;
  }

  public void setFormatName(String formatName) {
    this.formatName = formatName;
  }


  public NtripPersonalMountpointDto id(Integer id) {
    
    this.id = id;
    return this;
  }

   /**
   * Database ID of the mountpoint
   * @return id
  **/
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }


  public NtripPersonalMountpointDto mountpointType(NtripMountpointType mountpointType) {
    
    this.mountpointType = mountpointType;
    return this;
  }

   /**
   * Get mountpointType
   * @return mountpointType
  **/
  public NtripMountpointType getMountpointType() {
    // Like getId and getCreationTime this getter lacks @Nullable, but the field is null until set
    // or deserialized.
    return mountpointType;
  }

  public void setMountpointType(NtripMountpointType mountpointType) {
    this.mountpointType = mountpointType;
  }


  public NtripPersonalMountpointDto name(String name) {
    
    this.name = name;
    return this;
  }

   /**
   * Actual access name for the clients
   * @return name
  **/
  @Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public NtripPersonalMountpointDto navSystem(String navSystem) {
    
    this.navSystem = navSystem;
    return this;
  }

   /**
   * For MSM - the actual nav system (GPS + GLON, etc), computed
   * @return navSystem
  **/
  @Nullable
  public String getNavSystem() {
    return navSystem;
  }

  public void setNavSystem(String navSystem) {
    this.navSystem = navSystem;
  }


  public NtripPersonalMountpointDto owned(Boolean owned) {
    
    this.owned = owned;
    return this;
  }

   /**
   * Whether it is owned by the authenticated personal Mountpoint
   * @return owned
  **/
  public Boolean getOwned() {
    // Boxed like getPublic: null when the owned key is absent, and unboxing to boolean then throws
    // NullPointerException.
    return owned;
  }

  public void setOwned(Boolean owned) {
    this.owned = owned;
  }


  public NtripPersonalMountpointDto owner(NtripPersonalMountpointOwnerDto owner) {
    
    this.owner = owner;
    return this;
  }

   /**
   * Get owner
   * @return owner
  **/
  @Nullable
  public NtripPersonalMountpointOwnerDto getOwner() {
    return owner;
  }

  public void setOwner(NtripPersonalMountpointOwnerDto owner) {
    this.owner = owner;
  }


  public NtripPersonalMountpointDto refId(UUID refId) {
    
    this.refId = refId;
    return this;
  }

   /**
   * Unique mountpoint ID for PPK sessions and contracts, never changes
   * @return refId
  **/
  public UUID getRefId() {
    // Returns the stored UUID; UUID is immutable, so handing out the reference cannot alter this
    // DTO.
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }


  public NtripPersonalMountpointDto source(NtripPersonalAnySourceDto source) {
    
    this.source = source;
    return this;
  }

   /**
   * Get source
   * @return source
  **/
  @Nullable
  public NtripPersonalAnySourceDto getSource() {
    return source;
  }

  public void setSource(NtripPersonalAnySourceDto source) {
    this.source = source;
  }


  public NtripPersonalMountpointDto state(NtripPersonalMountpointStateDto state) {
    
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @Nullable
  public NtripPersonalMountpointStateDto getState() {
    return state;
  }

  public void setState(NtripPersonalMountpointStateDto state) {
    this.state = state;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() rather than instanceof keeps equals symmetric: a subclass instance never equals a
    // base instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointDto ntripPersonalMountpointDto = (NtripPersonalMountpointDto) o;
    // All twenty-two fields must match through null-safe Objects.equals, and the chain stops at
    // the first difference. The nested source, owner, caster and state comparisons depend on those
    // classes' own equals.
    return Objects.equals(this.id, ntripPersonalMountpointDto.id) &&
        Objects.equals(this.refId, ntripPersonalMountpointDto.refId) &&
        Objects.equals(this.name, ntripPersonalMountpointDto.name) &&
        Objects.equals(this.description, ntripPersonalMountpointDto.description) &&
        Objects.equals(this.mountpointType, ntripPersonalMountpointDto.mountpointType) &&
        Objects.equals(this.creationTime, ntripPersonalMountpointDto.creationTime) &&
        Objects.equals(this.correctionMessagePeriod, ntripPersonalMountpointDto.correctionMessagePeriod) &&
        Objects.equals(this.correctionDataFrequencyHz, ntripPersonalMountpointDto.correctionDataFrequencyHz) &&
        Objects.equals(this._public, ntripPersonalMountpointDto._public) &&
        Objects.equals(this.owned, ntripPersonalMountpointDto.owned) &&
        Objects.equals(this.source, ntripPersonalMountpointDto.source) &&
        Objects.equals(this.owner, ntripPersonalMountpointDto.owner) &&
        Objects.equals(this.caster, ntripPersonalMountpointDto.caster) &&
        Objects.equals(this.state, ntripPersonalMountpointDto.state) &&
        Objects.equals(this.corsInfoName, ntripPersonalMountpointDto.corsInfoName) &&
        Objects.equals(this.corsInfoId, ntripPersonalMountpointDto.corsInfoId) &&
        Objects.equals(this.formatFamily, ntripPersonalMountpointDto.formatFamily) &&
        Objects.equals(this.formatName, ntripPersonalMountpointDto.formatName) &&
        Objects.equals(this.formatDetails, ntripPersonalMountpointDto.formatDetails) &&
        Objects.equals(this.carrier, ntripPersonalMountpointDto.carrier) &&
        Objects.equals(this.carrierString, ntripPersonalMountpointDto.carrierString) &&
        Objects.equals(this.navSystem, ntripPersonalMountpointDto.navSystem);
  }

  @Override
  public int hashCode() {
    // Covers the same twenty-two fields as equals, so equal objects hash alike; a null field
    // contributes 0. Changing any field while the object sits in a hash-based collection makes it
    // unreachable there.
    return Objects.hash(id, refId, name, description, mountpointType, creationTime, correctionMessagePeriod, correctionDataFrequencyHz, _public, owned, source, owner, caster, state, corsInfoName, corsInfoId, formatFamily, formatName, formatDetails, carrier, carrierString, navSystem);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointDto {\n");
    // Lines follow declaration order with four-space indentation; any null prints as the text
    // null.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    mountpointType: ").append(toIndentedString(mountpointType)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    correctionMessagePeriod: ").append(toIndentedString(correctionMessagePeriod)).append("\n");
    sb.append("    correctionDataFrequencyHz: ").append(toIndentedString(correctionDataFrequencyHz)).append("\n");
    // The label printed is _public, the Java field name, not the JSON key public.
    sb.append("    _public: ").append(toIndentedString(_public)).append("\n");
    sb.append("    owned: ").append(toIndentedString(owned)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    owner: ").append(toIndentedString(owner)).append("\n");
    sb.append("    caster: ").append(toIndentedString(caster)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    corsInfoName: ").append(toIndentedString(corsInfoName)).append("\n");
    sb.append("    corsInfoId: ").append(toIndentedString(corsInfoId)).append("\n");
    sb.append("    formatFamily: ").append(toIndentedString(formatFamily)).append("\n");
    sb.append("    formatName: ").append(toIndentedString(formatName)).append("\n");
    sb.append("    formatDetails: ").append(toIndentedString(formatDetails)).append("\n");
    sb.append("    carrier: ").append(toIndentedString(carrier)).append("\n");
    sb.append("    carrierString: ").append(toIndentedString(carrierString)).append("\n");
    sb.append("    navSystem: ").append(toIndentedString(navSystem)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Strings are indented too: a description of "a\nb" prints as "description: a" followed by a
    // line "    b", so embedded newlines stay within the block.
    return o.toString().replace("\n", "\n    ");
  }

}
