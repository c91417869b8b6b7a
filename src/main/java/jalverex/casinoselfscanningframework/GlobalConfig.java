/*
 * Holds process-wide static settings that any code can read and change: a version label, a debug
 * flag, the application context and the image cache path.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** A final class for the application configuration. */
public final class GlobalConfig {

  /** The terminal version. */
  public static String version = "v 2.2";
  
  /** The application mode. */
  public static boolean debugMode = false;
  
  /**  The application context. */
  public static Context appContext;

  /** The location of the cached images. */
  public static final String imagesDirectory =
	      Environment.getExternalStorageDirectory() + File.separator + "com.jalverex.casino" + File.separator + "images" + File.separator;
  
  /**
   * Always enabled.
   * 
   * @return true
   */
  public static boolean isEnabled() {
	  
    return true;
  }

}
