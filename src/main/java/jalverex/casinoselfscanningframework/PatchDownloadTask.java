/*
 * Downloads a file, or a binary patch for it, in the background and then installs it. onPreExecute
 * reads the installed version from shared preferences. doInBackground sends that version as cv,
 * and downloadPatch streams the body to targetDir plus "patch.delta" while recording the outcome
 * in fields. onPostExecute reads those fields on the UI thread. Without a local version the
 * download becomes the file itself; otherwise PatchUtils applies it as a patch. A zipped download
 * is unzipped first. The stored version is then updated and the DownloadCallback is told the
 * result.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//Async task to download the patch on server and apply it on file
public class PatchDownloadTask extends AsyncTask<Object, Long, Object> {
	private final String logTag = PatchDownloadTask.class.getName();
	private DownloadCallback callback = null; // The callback notified of the
												// download result
	private String targetDir = null; // The path to the directory containing the
										// file to patch
	private String fileName = null; // The name of the file to patch
	private String patchFilePath = null; // The name of the file to save the
											// downloaded pacth
	private boolean networkAvailable = true; // True network is available, false
												// otherwise
	private Exception error = null; // Common exception fired
	/**
	 * Stays -1 unless the response was not 2xx; onPostExecute uses that to pick onHttpError.
	 */
	private int statusCode = -1; // Status code of the Http request
	/**
	 * Kept so onPostExecute can test for 204. When it is null, networkAvailable or error has
	 * already decided the outcome.
	 */
	private HttpResponse response = null; // Response of the HTTP request
	private boolean upToDate = false; // True if the file is up to date, false
										// otherwise
	// The HTTP query
	private String baseUrl = null;
	private String query = null;

	/**
	 * Null means nothing is installed yet, so no cv is sent and the download is taken as the whole
	 * file.
	 */
	private String localVersion = null; // The current version of the local file
	/**
	 * Replaced by the Version header, or set to null when that header is missing or repeated. This
	 * is the value saved after a successful install.
	 */
	private String serverVersion = "0"; // The version on the server
	private boolean isZipped = false; // True if the patch is zipped, false
										// otherwise
	// The application context
	private Context context = null;

	// Initialize members
	public PatchDownloadTask(Context context, String url,  String queryParamsToAppend, String targetDirectory, String patchedFileName,
			DownloadCallback downloadCallback)
	{
		// The request is built as baseUrl, "?", then the query. targetDirectory is joined to
		// "patch.delta" with no separator, so it needs a trailing separator for the patch to be
		// written inside it.
		this.context = context;
		baseUrl = url;
		query = queryParamsToAppend;
		this.targetDir = targetDirectory;
		fileName = patchedFileName;
		callback = downloadCallback;
	}

	//Dezip the zipped archive
	private void unzip(InputStream is, String targetDirectory, String patchName)
	{
		ZipInputStream zis = new ZipInputStream(is);
		byte[] buffer = new byte[1024];
		try {
			// The first entry is read before the output file is created, so the stream is
			// positioned at entry data when copying starts.
			ZipEntry ze = zis.getNextEntry();
			File folder = new File(targetDirectory);
			if(!folder.exists())
				folder.mkdirs();

			// Any file already there is deleted and recreated empty, so the output never mixes in
			// data from an earlier unzip.
			File newFile = new File(folder, patchName);
			if(!newFile.exists())
			{
				newFile.createNewFile();
			} else
			{
				newFile.delete();
				newFile.createNewFile();
			}
			Log.d(logTag, "newFile = " + newFile.getAbsolutePath().toString());
			FileOutputStream fos = new FileOutputStream(newFile);
			// All entries are written to the same file
			while (ze != null)
			{
				int len;
				// Each read returns bytes of the current entry only and ends at that entry's
				// boundary. getNextEntry then moves on, and its bytes are appended to the same
				// file.
				while((len = zis.read(buffer)) > 0)
				{
					fos.write(buffer, 0, len);
				}
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
			fos.close();
		} catch (IOException e) {
			// The failure is recorded in error, which onPostExecute checks right after unzip to
			// report onPatchError.
			e.printStackTrace();
			error = e;
		}
	}

	/**
	 * Returns true only when the server says the file is up to date or when the whole body was
	 * read. Every other path returns false and leaves its cause in the fields.
	 */
	private boolean downloadPatch(HttpGet httpReq)
	{
		if(!isCancelled())
		{
			// Check the network
			NetworkChecker networkChecker = new NetworkChecker();
			// Without a network, no request is sent and only networkAvailable records why.
			if(!networkChecker.isNetworkAvailable(context))
			{
				networkAvailable = false;
			} else
			{
				// Set up the client
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					response = httpClient.execute(httpReq);
				} catch (ClientProtocolException cpe) {
					cpe.printStackTrace();
					error = cpe;
					return false;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					error = ioe;
					return false;
				}
				// Integer division accepts every 2xx status: 204 / 100 is 2. 404 / 100 is 4, so
				// 404 is stored in statusCode.
				if(response.getStatusLine().getStatusCode() / 100 == 2)
				{
					// If the server asks for no content
					Log.d(logTag, "request status = " + response.getStatusLine().getStatusCode());
					// A 204 sets nothing and falls through to false. onPostExecute then sees 204
					// and clears the stored version.
					if(response.getStatusLine().getStatusCode() != 204)
					{
						// Check the version of the patch
						Header[] headerArray = response.getHeaders("Version");
						// Exactly one Version header is required. Otherwise the method returns
						// false with no error, which leads to onUnexpectedResponse.
						if((headerArray != null) && (headerArray.length == 1))
						{
							serverVersion = headerArray[0].getValue();
							Log.v(logTag, "m_numVersionFromServer = " + serverVersion);
							// Check if the file is up to date
							headerArray = response.getHeaders("Updating");
							if((headerArray != null) && (headerArray.length == 1))
							{
								// Only the exact value "false" means up to date. Any other value
								// starts the download, and a missing or repeated Updating header
								// returns false.
								if("false".compareTo(headerArray[0].getValue()) == 0)
								{
									upToDate = true;
									Log.d(logTag, "Le fichier est d\u00e9j\u00e0 \u00e0 jour");
									return true;
								} else
								{
									// Check if the patch is zipped
									headerArray = response.getHeaders("File Type");
									// Matched exactly, so a lowercase "zip" is not treated as
									// zipped.
									if((headerArray != null) && (headerArray.length == 1) && ("ZIP".compareTo(headerArray[0].getValue()) == 0))
									{
										isZipped = true;
									}

									// Download the patch
									final long contentLength = response.getEntity().getContentLength();
									InputStream in = null;
									try {
										in = new BufferedInputStream(response.getEntity().getContent(), 8192);
									} catch (IllegalStateException ise) {
										ise.printStackTrace();
										error = ise;
										return false;
									} catch (IOException ioe) {
										ioe.printStackTrace();
										error = ioe;
										return false;
									}
									byte[] b = new byte[1024];
									long totalReadBytes = 0;
									int es = 0;
									// Create the target directory
									File dir = new File(targetDir);
									if (!dir.exists())
									{
										dir.mkdirs();
									}
									// Create the file to write on
									patchFilePath = targetDir + "patch.delta";
									Log.v(logTag, "Patch path COUCOU = " + patchFilePath);
									FileOutputStream fos = null;
									try {
										fos = new FileOutputStream(patchFilePath);
									} catch (FileNotFoundException fnfe) {
										fnfe.printStackTrace();
										error = fnfe;
										return false;
									}
									/*
									 * Read the patch
									 */
									try {
										while((es = in.read(b)) != -1)
										{
											totalReadBytes += es;
											if(contentLength != -1)
											{
												// Publishes bytes read, total length and a
												// percentage. For example, 512 of 2048 bytes gives
												// 51200 / 2048 = 25.
												publishProgress(totalReadBytes, contentLength, (long) (int) ((totalReadBytes * 100) / contentLength));
											}
											fos.write(b, 0, es);

											// Checked after each chunk is written. A break leaves
											// es other than -1, so the method returns false.
											if(isCancelled())
											{
												break;
											}
										}
										fos.flush();
										fos.close();
										in.close();
										// Complete only if the end of the stream was reached
										return es == -1;
									} catch (IOException ioe) {
										// A read or write failure records the error and falls
										// through to false.
										ioe.printStackTrace();
										error = ioe;
									}
								}
							}
						} else
						{
							Log.d(logTag, "Version");
							serverVersion = null;
						}
					}
				} else
				{
					statusCode = response.getStatusLine().getStatusCode();
				}
			}
		}
		return false;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// The test to exit off
		if(isCancelled())
		{ // Cancelled before started
			// Returns false when the task was cancelled before it started; no request is made.
			return false;
		}
		// HttpGet parses this string as a URI, so query must already be URL-encoded.
		String encodedQuery = baseUrl + "?" + query;
		/*
		 * If there is a local version of the file, send it to the server
		 */
		if(localVersion == null)
		{
			HttpGet httpReq = new HttpGet(encodedQuery);
			Log.d(logTag, "http request = " + httpReq.getRequestLine().toString());

			return downloadPatch(httpReq);
		} else
		{
			// Adds the installed version as cv, so the request names the version a patch would
			// apply to.
			HttpGet httpReq = new HttpGet(encodedQuery + "&cv=" + localVersion);
			Log.d(logTag, "http request = " + httpReq.getRequestLine().toString());
			return downloadPatch(httpReq);
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// doInBackground always returns a Boolean, so the cast holds.
		super.onPostExecute((Boolean) result);
		// The test to exit off
		if(isCancelled())
		{
			return;
		}
		if((Boolean) result == true)
		{
			Log.v(logTag, "T\u00e9l\u00e9chargement de la base termin\u00e9e");
			/*
			 * Check the return from the server
			 */
			if(upToDate == true)
			{
				Log.v(logTag, "La base de donn\u00e9es est d\u00e9j\u00e0 \u00e0 jour");
				if(callback != null)
				{
					callback.onSuccess();
				}
			} else
			{

				/*
				 * If no file to patch create it
				 */
				if(localVersion == null)
				{
					// Unzip the patch if needed
					if(isZipped)
					{
						try {
							Log.d(logTag, "D\u00e9zippe file");
							// Unzips into targetDir/patch, deletes patch.delta and renames the
							// unzipped file to that path. Later steps can then always read
							// patchFilePath.
							unzip(new FileInputStream(patchFilePath), targetDir, "patch");
							if(error != null)
							{
								if(callback != null)
								{
									callback.onPatchError();
								}
								return;
							}
							File toDelete = new File(patchFilePath);
							toDelete.delete();
							File toRename = new File(targetDir + File.separator + "patch");
							toRename.renameTo(toDelete);
						} catch (FileNotFoundException fnfe) {
							fnfe.printStackTrace();
						}
					}

					// Create the file
					File dest = new File(targetDir + File.separator + fileName);
					Log.v(logTag, "Pas de fichier avant le t\u00e9l\u00e9chargement du patch : fileName = " + dest.getAbsolutePath().toString());
					// Move the file
					File src = new File(patchFilePath);
					Log.d(logTag, "Patch path = " + patchFilePath);
					// With no prior file, the download moves into place as the file itself.
					src.renameTo(dest);
					// Save the local new version
					SharedPreferences preferences = context.getSharedPreferences("BinaryDiffClientPreferenceFile", 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("BinaryDiffClientFileNumVersion", serverVersion);
					editor.commit();
					if(callback != null)
					{
						callback.onSuccess();
					}
				} else
				{
					// Unzip the patch if needed
					if(isZipped)
					{

						try {
							Log.d(logTag, "D\u00e9zippe file");
							unzip(new FileInputStream(patchFilePath), targetDir, "patch");
							if(error != null)
							{
								if(callback != null)
								{
									callback.onPatchError();
								}
								return;
							}
							File toDelete = new File(patchFilePath);
							toDelete.delete();
							File toRename = new File(targetDir + File.separator + "patch");
							toRename.renameTo(toDelete);
						} catch (FileNotFoundException fnfe) {
							fnfe.printStackTrace();
						}
					}
					// Apply the patch
					String fileToPatchName = targetDir + File.separator + fileName;
					try {
						// The patch is applied in place, with the same file as both source and
						// destination.
						PatchUtils.applyPatch(new File(fileToPatchName), new File(fileToPatchName), new File(patchFilePath));
						// Save the local new version
						SharedPreferences preferences = context.getSharedPreferences("BinaryDiffClientPreferenceFile", 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("BinaryDiffClientFileNumVersion", serverVersion);
						editor.commit();
						if(callback != null)
						{
							callback.onSuccess();
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
						if(callback != null)
						{
							callback.onPatchError();
						}
					}
				}
			}
		} else
		{
			Log.e(logTag, "Impossible to download the patch");
			if(callback != null)
			{
				// The order decides which cause wins: network, then exception, then HTTP status,
				// then 204. For example, a 404 sets statusCode and ends in onHttpError.
				if(!networkAvailable)
				{
					callback.onNetworkUnavailable();
				} else if(error != null)
				{
					callback.onException();
				} else if(statusCode != -1)
				{
					callback.onHttpError();
				} else if(response.getStatusLine().getStatusCode() == 204)
				{
					SharedPreferences preferences = context.getSharedPreferences("BinaryDiffClientPreferenceFile", 0);
					SharedPreferences.Editor editor = preferences.edit();
					// Putting null removes the key, so the next onPreExecute reads null and
					// requests the whole file.
					editor.putString("BinaryDiffClientFileNumVersion", null);
					editor.commit();
					callback.onNoContent();
				} else if(callback != null)
				{
					callback.onUnexpectedResponse();
				}
			}
		}
		return;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Read the local version of the file
		SharedPreferences preferences = context.getSharedPreferences("BinaryDiffClientPreferenceFile", 0);
		// Read on the UI thread before doInBackground starts, so the request can include it.
		localVersion = preferences.getString("BinaryDiffClientFileNumVersion", null);
	}

	@Override
	protected void onProgressUpdate(Long... values)
	{
		if(callback != null)
		{
			Long c = values[0];
			Long t = values[1];
			// The third value is the percentage computed in downloadPatch, and it is the only
			// value passed to the callback.
			int p = values[2].intValue();
			callback.onProgress(p);
		}
	}
}
