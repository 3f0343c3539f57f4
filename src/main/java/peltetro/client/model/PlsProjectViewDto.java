/*
 * Wraps a PlsProjectDto together with an id, an EOAF value and a userFullName string as a
 * Gson-mapped bean. Fields are set through chaining methods or void setters and read through
 * @Nullable getters. equals and hashCode cover all four fields and defer to the nested
 * PlsProjectDto for its part, and toString prints the nested value indented beneath its label.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class PlsProjectViewDto {
   public static final String SERIALIZED_NAME_EOAF = "eoaf";
   @SerializedName("eoaf")
   private EOAF eoaf;
   public static final String SERIALIZED_NAME_ID = "id";
   @SerializedName("id")
   private Long id;
   public static final String SERIALIZED_NAME_PLS_PROJECT = "plsProject";
   /**
    * Starts null; getPlsProject returns null until plsProject or setPlsProject is called or the
    * JSON carries the plsProject key.
    */
   @SerializedName("plsProject")
   private PlsProjectDto plsProject = null;
   public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";
   @SerializedName("userFullName")
   private String userFullName;

   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   public PlsProjectViewDto eoaf(EOAF eoaf) {
      this.eoaf = eoaf;
      return this;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PlsProjectViewDto plsProjectViewDto = (PlsProjectViewDto)o;
         // Equal only for exactly this class with all four fields matching under Objects.equals;
         // for plsProject, that rests on PlsProjectDto's own equals.
         return !Objects.equals(this.id, plsProjectViewDto.id)
               || !Objects.equals(this.eoaf, plsProjectViewDto.eoaf)
               || !Objects.equals(this.plsProject, plsProjectViewDto.plsProject)
               || !Objects.equals(this.userFullName, plsProjectViewDto.userFullName)
               ? false
               : true;
      } else {
         return false;
      }
   }

   @Nullable
   public EOAF getEoaf() {
      return this.eoaf;
   }

   @Nullable
   public Long getId() {
      return this.id;
   }

   @Nullable
   public PlsProjectDto getPlsProject() {
      return this.plsProject;
   }

   @Nullable
   public String getUserFullName() {
      return this.userFullName;
   }

   @Override
   public int hashCode() {
      // Uses the same four fields as equals, so equal views hash alike, provided PlsProjectDto
      // keeps its own equals and hashCode consistent.
      return Objects.hash(this.id, this.eoaf, this.plsProject, this.userFullName);
   }

   public PlsProjectViewDto id(Long id) {
      this.id = id;
      return this;
   }

   public PlsProjectViewDto plsProject(PlsProjectDto plsProject) {
      this.plsProject = plsProject;
      return this;
   }

   public void setEoaf(EOAF eoaf) {
      this.eoaf = eoaf;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public void setPlsProject(PlsProjectDto plsProject) {
      this.plsProject = plsProject;
   }

   public void setUserFullName(String userFullName) {
      this.userFullName = userFullName;
   }

   @Override
   public String toString() {
      return "class PlsProjectViewDto {\n    id: "
         + this.toIndentedString(this.id)
         + "\n    eoaf: "
         + this.toIndentedString(this.eoaf)
         + "\n    plsProject: "
         + this.toIndentedString(this.plsProject)
         + "\n    userFullName: "
         + this.toIndentedString(this.userFullName)
         + "\n}";
   }

   /**
    * Chaining form of setUserFullName; it returns this and accepts null.
    */
   public PlsProjectViewDto userFullName(String userFullName) {
      this.userFullName = userFullName;
      return this;
   }
}
