/*
 * Pairs a PlsProjectCollectSessionDto with its own id, an EOAF value and two strings,
 * plsProjectName and userFullName, as a Gson-mapped bean. Each field is set by a chaining method
 * or a void setter and read through a @Nullable getter. equals and hashCode reach into the nested
 * session through its own equals and hashCode, so two views match only when their nested sessions
 * match field by field. toString prints the nested session indented inside this one.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class PlsProjectCollectSessionViewDto {
   public static final String SERIALIZED_NAME_EOAF = "eoaf";
   @SerializedName("eoaf")
   private EOAF eoaf;
   public static final String SERIALIZED_NAME_ID = "id";
   @SerializedName("id")
   private Long id;
   public static final String SERIALIZED_NAME_PLS_PROJECT_COLLECT_SESSION = "plsProjectCollectSession";
   /**
    * This id and the id inside plsProjectCollectSession are separate fields; nothing here keeps
    * them the same, and equals checks both.
    */
   @SerializedName("plsProjectCollectSession")
   private PlsProjectCollectSessionDto plsProjectCollectSession = null;
   public static final String SERIALIZED_NAME_PLS_PROJECT_NAME = "plsProjectName";
   @SerializedName("plsProjectName")
   private String plsProjectName;
   public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";
   @SerializedName("userFullName")
   private String userFullName;

   /**
    * For the nested session, four spaces follow each newline of its multi-line toString, so its
    * field lines sit eight spaces in and its closing brace four spaces in, beneath the
    * plsProjectCollectSession label.
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   public PlsProjectCollectSessionViewDto eoaf(EOAF eoaf) {
      this.eoaf = eoaf;
      return this;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PlsProjectCollectSessionViewDto plsProjectCollectSessionViewDto = (PlsProjectCollectSessionViewDto)o;
         // A null nested session equals only another null one; a non-null one defers to
         // PlsProjectCollectSessionDto.equals, which compares its ten fields.
         return !Objects.equals(this.id, plsProjectCollectSessionViewDto.id)
               || !Objects.equals(this.eoaf, plsProjectCollectSessionViewDto.eoaf)
               || !Objects.equals(this.plsProjectCollectSession, plsProjectCollectSessionViewDto.plsProjectCollectSession)
               || !Objects.equals(this.plsProjectName, plsProjectCollectSessionViewDto.plsProjectName)
               || !Objects.equals(this.userFullName, plsProjectCollectSessionViewDto.userFullName)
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
   public PlsProjectCollectSessionDto getPlsProjectCollectSession() {
      return this.plsProjectCollectSession;
   }

   @Nullable
   public String getPlsProjectName() {
      return this.plsProjectName;
   }

   @Nullable
   public String getUserFullName() {
      return this.userFullName;
   }

   @Override
   public int hashCode() {
      // The nested session's hashCode is folded in, so changing a field of that session after the
      // view is stored in a HashSet changes the view's hash too.
      return Objects.hash(this.id, this.eoaf, this.plsProjectCollectSession, this.plsProjectName, this.userFullName);
   }

   public PlsProjectCollectSessionViewDto id(Long id) {
      this.id = id;
      return this;
   }

   public PlsProjectCollectSessionViewDto plsProjectCollectSession(PlsProjectCollectSessionDto plsProjectCollectSession) {
      this.plsProjectCollectSession = plsProjectCollectSession;
      return this;
   }

   public PlsProjectCollectSessionViewDto plsProjectName(String plsProjectName) {
      this.plsProjectName = plsProjectName;
      return this;
   }

   public void setEoaf(EOAF eoaf) {
      this.eoaf = eoaf;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public void setPlsProjectCollectSession(PlsProjectCollectSessionDto plsProjectCollectSession) {
      this.plsProjectCollectSession = plsProjectCollectSession;
   }

   public void setPlsProjectName(String plsProjectName) {
      this.plsProjectName = plsProjectName;
   }

   public void setUserFullName(String userFullName) {
      this.userFullName = userFullName;
   }

   @Override
   public String toString() {
      return "class PlsProjectCollectSessionViewDto {\n    id: "
         + this.toIndentedString(this.id)
         + "\n    eoaf: "
         + this.toIndentedString(this.eoaf)
         + "\n    plsProjectCollectSession: "
         + this.toIndentedString(this.plsProjectCollectSession)
         + "\n    plsProjectName: "
         + this.toIndentedString(this.plsProjectName)
         + "\n    userFullName: "
         + this.toIndentedString(this.userFullName)
         + "\n}";
   }

   /**
    * Chaining form of setUserFullName; like the others, it returns this and does no checking.
    */
   public PlsProjectCollectSessionViewDto userFullName(String userFullName) {
      this.userFullName = userFullName;
      return this;
   }
}
