package jalverex.casinoselfscanningframework;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class downloads the products database from the web.
 *
 *
 */
public final class DatabaseDownloadTask extends AsyncTask
{
  /**
   * The exception thrown if the database cannot be downloaded
   */
  private Exception error;

  /**
   * The TAG used to log information during the download
   */
  private String tag;

  /**
   * The boolean that indicates if the database was correctly downloaded
   */
  private boolean downloaded = false;

  @Override
  protected Object doInBackground(final Object... params)
  {
    return downloadDatabase();
  }

  @Override
  protected void onCancelled()
  {
    super.onCancelled();
    // AsyncTask calls this instead of onPostExecute after a cancel.
    onPostExecute(null);
  }

  @Override
  protected void onPostExecute(final Object response)
  {
    // This runs on the UI thread after the download has finished or, through onCancelled, stopped.
    super.onPostExecute((Void) response);
    // After a cancel, any partly written casino.db is deleted rather than left behind.
    if (isCancelled())
    {
      File dbFile = new File(DatabaseHelper.casinoDataPath, "casino.db");
      if (dbFile.delete())
      {
        Log.v(this.tag, "database deleted");
      }
      else
      {
        Log.v(this.tag, "Impossible to delete the dataabse");
      }
    }

    else
    {
      // The handler gets code 1 only when the whole archive was written without a cancel.
      // Otherwise the stored error is logged.
      if (this.downloaded)
      {
        Message m = ((Handler) null).obtainMessage();
        m.what = 1;
        m.sendToTarget();
      }
      else
      {
        Log.e("ProductsWebServices", "Download database error ", this.error);
      }
    }
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
  }

  /**
   * This always returns null. Success is recorded only in the downloaded flag and failure in the
   * error field.
   */
  private Void downloadDatabase()
  {
    DefaultHttpClient Client = new DefaultHttpClient();
    try
    {
      // getting response from the database file
      HttpResponse sh_response = Client.execute(null);

      // If no problem during the request
      if (!isCancelled())
      {
        // Dividing by 100 accepts any status from 200 to 299.
        if (sh_response.getStatusLine().getStatusCode() / 100 == 2)
        {
          // The archive is copied in chunks of 1024 bytes.
          byte[] buffer = new byte[1024];

          ZipInputStream zInput = new ZipInputStream(sh_response.getEntity().getContent());

          ZipEntry entry = zInput.getNextEntry();
          // If everything ok with the zip input stream
          if (!isCancelled())
          {
            // create folder arborescence if not done yet
            File casinoFolder = new File(DatabaseHelper.casinoDataPath);
            if (!casinoFolder.exists())
            {
              casinoFolder.mkdirs();
            }

            // If everything ok with the folder
            if (!isCancelled())
            {
              // create the casino db file if not done yet
              File casinoFile = new File(casinoFolder, "casino.db");

              if (!casinoFile.exists())
              {
                casinoFile.createNewFile();
              }

              // If everything ok with the file
              if (!isCancelled())
              {
                FileOutputStream output = new FileOutputStream(casinoFile);

                // The contents of every zip entry are written one after another into the same
                // casino.db file.
                while (entry != null)
                {
                  int int_read;
                  while ((int_read = zInput.read(buffer)) > 0)
                  {
                    output.write(buffer, 0, int_read);
                    // Cancellation is checked after each chunk, so a cancel stops the copy within
                    // one chunk of 1024 bytes.
                    if (isCancelled())
                    {
                      output.close();
                      zInput.closeEntry();
                      zInput.close();

                      return null;
                    }
                  }
                  entry = zInput.getNextEntry();
                  if (isCancelled())
                  {
                    zInput.closeEntry();
                    zInput.close();
                    output.close();

                    return null;
                  }
                }
                zInput.closeEntry();
                zInput.close();
                output.close();
                // A cancel that arrives after the last chunk still prevents success from being
                // reported.
                if (!isCancelled())
                {
                  this.downloaded = true;
                }
              }
              else
              {
                zInput.closeEntry();
                zInput.close();

                return null;
              }
            }
          }
        }
      }
    }
    catch (ClientProtocolException e)
    {
      // Only the last exception is kept, and the streams opened before it are not closed here.
      this.error = e;
    }
    catch (IOException e)
    {
      this.error = e;
    }
    return null;
  }
}
