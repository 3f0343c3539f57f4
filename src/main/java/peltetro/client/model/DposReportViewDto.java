/*
 * Holds a view of one report: a nested report object, an EOAF value, several name strings and a
 * list of asset views, each mapped by Gson to its @SerializedName key. The assets list starts
 * empty rather than null. It can be filled one item at a time through addAssetsItem, replaced
 * through assets or setAssets, or read live through getAssets. equals, hashCode and toString cover
 * all eight fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class DposReportViewDto {
  public static final String SERIALIZED_NAME_ASSETS = "assets";

  /**
   * Starts as an empty ArrayList, so a freshly built object returns an empty list rather than
   * null. A call to assets(null) or setAssets(null) still leaves it null.
   */
  @SerializedName("assets") private List<DposArtifactAssetViewDto> assets = new ArrayList<>();

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_NAME = "coordinateSystemLinkName";

  @SerializedName("coordinateSystemLinkName") private String coordinateSystemLinkName;

  public static final String SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_NAME = "dposJobArtifactAssetName";

  @SerializedName("dposJobArtifactAssetName") private String dposJobArtifactAssetName;

  public static final String SERIALIZED_NAME_DPOS_JOB_NAME = "dposJobName";

  @SerializedName("dposJobName") private String dposJobName;

  public static final String SERIALIZED_NAME_DPOS_REPORT = "dposReport";

  /**
   * The explicit null is Java's default, so the nested report stays absent until dposReport or
   * setDposReport supplies one.
   */
  @SerializedName("dposReport") private DposReportDto dposReport = null;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";

  @SerializedName("eoaf") private EOAF eoaf;

  public static final String SERIALIZED_NAME_ID = "id";

  @SerializedName("id") private Long id;

  public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";

  @SerializedName("userFullName") private String userFullName;

  /**
   * Recreates the list when it is null, then appends; duplicates and null items are added as
   * given. For example, after assets(null), two calls to addAssetsItem leave a list of size 2.
   */
  public DposReportViewDto addAssetsItem(DposArtifactAssetViewDto assetsItem) {
    if (this.assets == null) {
      this.assets = new ArrayList<>();
    }
    this.assets.add(assetsItem);
    return this;
  }

  /**
   * Get assets
   * @return assets
  */
  @Nullable
  public List<DposArtifactAssetViewDto> getAssets() {
    // Returns the stored list itself, so adding or removing through it changes this object and the
    // result of equals and hashCode.
    return assets;
  }

  /**
   * Stores the caller's list reference without copying, so later changes to that list show up
   * here. If an immutable list is passed, addAssetsItem then throws UnsupportedOperationException.
   */
  public DposReportViewDto assets(List<DposArtifactAssetViewDto> assets) {
    this.assets = assets;
    return this;
  }

  public DposReportViewDto coordinateSystemLinkName(String coordinateSystemLinkName) {
    this.coordinateSystemLinkName = coordinateSystemLinkName;
    return this;
  }

  /**
   * Get coordinateSystemLinkName
   * @return coordinateSystemLinkName
  */
  @Nullable
  public String getCoordinateSystemLinkName() {
    return coordinateSystemLinkName;
  }

  public DposReportViewDto dposJobArtifactAssetName(String dposJobArtifactAssetName) {
    this.dposJobArtifactAssetName = dposJobArtifactAssetName;
    return this;
  }

  /**
   * Get dposJobArtifactAssetName
   * @return dposJobArtifactAssetName
  */
  @Nullable
  public String getDposJobArtifactAssetName() {
    return dposJobArtifactAssetName;
  }

  public DposReportViewDto dposJobName(String dposJobName) {
    this.dposJobName = dposJobName;
    return this;
  }

  /**
   * Get dposJobName
   * @return dposJobName
  */
  @Nullable
  public String getDposJobName() {
    return dposJobName;
  }

  public DposReportViewDto dposReport(DposReportDto dposReport) {
    this.dposReport = dposReport;
    return this;
  }

  /**
   * Get dposReport
   * @return dposReport
  */
  @Nullable
  public DposReportDto getDposReport() {
    return dposReport;
  }

  public DposReportViewDto eoaf(EOAF eoaf) {
    this.eoaf = eoaf;
    return this;
  }

  /**
   * Get eoaf
   * @return eoaf
  */
  @Nullable
  public EOAF getEoaf() {
    return eoaf;
  }

  public DposReportViewDto id(Long id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  */
  @Nullable
  public Long getId() {
    return id;
  }

  public DposReportViewDto userFullName(String userFullName) {
    this.userFullName = userFullName;
    return this;
  }

  /**
   * Get userFullName
   * @return userFullName
  */
  @Nullable
  public String getUserFullName() {
    return userFullName;
  }

  /**
   * Same behavior as the fluent assets method, including keeping the caller's reference, but
   * returns nothing.
   */
  public void setAssets(List<DposArtifactAssetViewDto> assets) {
    this.assets = assets;
  }

  public void setCoordinateSystemLinkName(String coordinateSystemLinkName) {
    this.coordinateSystemLinkName = coordinateSystemLinkName;
  }

  public void setDposJobArtifactAssetName(String dposJobArtifactAssetName) {
    this.dposJobArtifactAssetName = dposJobArtifactAssetName;
  }

  public void setDposJobName(String dposJobName) {
    this.dposJobName = dposJobName;
  }

  public void setDposReport(DposReportDto dposReport) {
    this.dposReport = dposReport;
  }

  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setUserFullName(String userFullName) {
    this.userFullName = userFullName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposReportViewDto dposReportView = (DposReportViewDto) o;
    // The assets lists are compared by List.equals, which is element-wise and order-sensitive: [a,
    // b] differs from [b, a], and an empty list differs from null.
    return Objects.equals(this.id, dposReportView.id) &&
        Objects.equals(this.eoaf, dposReportView.eoaf) &&
        Objects.equals(this.dposReport, dposReportView.dposReport) &&
        Objects.equals(this.dposJobName, dposReportView.dposJobName) &&
        Objects.equals(this.dposJobArtifactAssetName, dposReportView.dposJobArtifactAssetName) &&
        Objects.equals(this.coordinateSystemLinkName, dposReportView.coordinateSystemLinkName) &&
        Objects.equals(this.userFullName, dposReportView.userFullName) &&
        Objects.equals(this.assets, dposReportView.assets);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields as equals. Because assets is a live list, changing it while the
    // object sits in a HashSet changes its hash.
    return Objects.hash(id, eoaf, dposReport, dposJobName, dposJobArtifactAssetName, coordinateSystemLinkName, userFullName, assets);
  }


  @Override
  public String toString() {
    // The assets list prints through List.toString, and toIndentedString indents any nested
    // multi-line element text under the field name.
    String sb = "class DposReportViewDto {\n" +
      "    id: " + toIndentedString(id) + "\n" +
      "    eoaf: " + toIndentedString(eoaf) + "\n" +
      "    dposReport: " + toIndentedString(dposReport) + "\n" +
      "    dposJobName: " + toIndentedString(dposJobName) + "\n" +
      "    dposJobArtifactAssetName: " + toIndentedString(dposJobArtifactAssetName) + "\n" +
      "    coordinateSystemLinkName: " + toIndentedString(coordinateSystemLinkName) + "\n" +
      "    userFullName: " + toIndentedString(userFullName) + "\n" +
      "    assets: " + toIndentedString(assets) + "\n" +
      "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline so that nested output lines up one level deeper than the
    // field name.
    return o.toString().replace("\n", "\n    ");
  }

}
