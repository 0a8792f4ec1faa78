/*
 * Names the ad fetch script, the form field keys and the ad-type values that the loaders post. It
 * also holds the form-encoded content type that each of their requests declares for its body.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

public class AdsApiConstants {
    public static final String GET_AD_PHP = "getad.php";

    public static final String PARAM_PACKAGE_NAME = "packagename";
    public static final String PARAM_AD_TYPE = "adtype";

    public static final String AD_TYPE_1 = "1";
    public static final String AD_TYPE_2 = "2";
    public static final String AD_TYPE_3 = "3";
    public static final String AD_TYPE_4 = "4";// Grid Ad

    public static final String PARAM_FROM_PACKAGE = "frompackagename";
    public static final String PARAM_CLICKED_PACKAGE = "clickedpackagename";

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
}
