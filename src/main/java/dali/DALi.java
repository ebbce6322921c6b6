package dali;

/**
This class is an informational container for the DALi library
specifying version information and any other global informational
items pertaining to only the DALi library (and not Soba).
*/
public class DALi {
  /**
  Build ID of the DALi package.
  */
  protected static final String BUILD_VERSION = "0.0.997";


  /**
  Returns the version of the DALi package.
  @returns
  a string object containing version information.
  */
  public static String getVersion() {
    // The version string comes only from BUILD_VERSION; change that constant to change what
    // getVersion reports.
    String version = BUILD_VERSION;
    return version;
  }
}
