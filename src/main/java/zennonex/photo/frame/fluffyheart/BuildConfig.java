package zennonex.photo.frame.fluffyheart;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String PACKAGE_NAME = "zennonex.photo.frame.fluffyheart";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universal";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.9";
}
