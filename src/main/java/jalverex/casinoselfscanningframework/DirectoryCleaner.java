package jalverex.casinoselfscanningframework;

import android.util.Log;

import java.io.File;

/** 
 * A class used to keep the image cache directory clean
 */
public class DirectoryCleaner {

	//Log tag
	private final static String tag = DirectoryCleaner.class.getName();
	
	/** 
	 * Delete the oldest file in a directory
	 * @param directoryPath the path of the directory to clean
	 * @param spaceAvailable the available bytes in directory
	 * @return true if a file has been deleted, false otherwise
	 */ 
	public static boolean cleanDirectory(String directoryPath, long spaceAvailable)
	{
			// spaceAvailable is only logged; one file is deleted whatever its value.
			Log.v(tag,"dans cleanDirectory = "+spaceAvailable);
			
//			Make sure directoryPath points to a valid directory
			File file = new File(directoryPath);
			
			if(!file.isDirectory())
			{
					return false;
			} 
				

			File oldestFile = null;
			
			boolean first = true;
			// listFiles() returns null if it cannot be read, so the loop then throws.
			for (File current : file.listFiles()) {
				
				// first is needed because oldestFile is null on the first pass; ties keep the
				// earlier file.
				if(first || current.lastModified() < oldestFile.lastModified())
				{
						oldestFile = current;
				}
				first = false;
			}
			
			// Reached only when the directory is empty.
			if(oldestFile ==  null)
			{
					return false;
			}
			
			Log.v(tag,"Le fichier "+oldestFile.getName()+" va être supprimé");
			// The delete result is ignored, so true is returned even when nothing was removed; a
			// caller looping on it must also re-check the space.
			oldestFile.delete();
			return true;
	}

}
