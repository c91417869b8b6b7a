/*
 * Downloads the resource for a given HttpGet on a background thread and reports the outcome to a
 * ScanCallback and a QuantityListener on the UI thread. For a 200, 201 or 202 response, the first
 * matching Content-Type keyword decides the handling, and each handled branch returns at once. An
 * image is decoded into a Bitmap from a temporary cache file. A PDF or video is saved to the app's
 * external Downloads directory. Anything else is read as text. onPostExecute, or onCancelled on
 * cancellation, turns the stored flags and error into callback calls and always notifies the
 * listener with the requestId.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResourceDownloadTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Optional; every use is null-checked. It receives onScanError, onImageReady, onScanStopped or
     * onScanStarted, depending on how the run ends.
     */
    private ScanCallback callback;
    /**
     * Passed back unchanged to the listener. The -1 default is only seen before the constructor
     * assigns it.
     */
    private int requestId = -1;
    private HttpResponse response = null;
    private String body = null;
    private HttpGet request = null;
    /**
     * Decoded from the cache file before that file is deleted. BitmapFactory.decodeFile returns
     * null for undecodable data, so this can be null even without an error.
     */
    private Bitmap bitmap = null;
    /**
     * Holds the cache file path for an image, which names a deleted file once decoding is done,
     * and the Downloads path for a PDF.
     */
    private String imagePath = null;
    private String videoPath = null;
    private String fallbackPath = null;
    private String extraPath = null;
    private Context context = null;
    private Exception error = null;
    /**
     * The class's fully qualified name, used as the tag for most log lines.
     */
    private String logTag = ResourceDownloadTask.class.getName();
    private boolean isImage = false;
    private boolean isText = false;
    private boolean isPdf = false;
    private boolean isVideo = false;
    /**
     * Notified exactly once per run: from onPostExecute after completion, or from onCancelled
     * after cancellation.
     */
    private QuantityListener listener = null;

    /**
     * Call the Web Service using the param request
     * 
     * @param request
     *            the HttpGet request to send
     * @param callback
     *            The callback to transmit the response
     * @param requestId
     *            the requestId will be transmit to the listener when the task
     *            ends
     * @param listener
     *            A listener to observ the number of current scan
     */
    public ResourceDownloadTask(Context context, HttpGet request,
            ScanCallback callback, int requestId, QuantityListener listener) {
        // Only stores its arguments; nothing runs until execute is called on the task.
        super();
        this.callback = callback;
        this.requestId = requestId;
        this.listener = listener;
        this.context = context;
        this.request = request;
    }

    /**
     * Returns "" when the response has no Content-Type header. Every contains check then fails,
     * and the body is read as text. Each call reads the header again from the entity.
     */
    private String contentTypeValue() {
        Header header = response.getEntity().getContentType();
        return header != null ? header.getValue() : "";
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.v(logTag, "doInBackground");
        // Cancellation is checked before and after the blocking execute call, so a cancelled task
        // stops without touching the body.
        if (isCancelled())
            return null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (isCancelled())
                return null;
            if (isCancelled())
                return null;
            response = client.execute(request);
            if (isCancelled())
                return null;
            // Only 200, 201 and 202 are read. Any other status leaves every flag false, which
            // onPostExecute reports as onScanStopped.
            if (response.getStatusLine().getStatusCode() == 200
                    || response.getStatusLine().getStatusCode() == 201
                    || response.getStatusLine().getStatusCode() == 202) {
                if (isCancelled())
                    return null;
                Log.v(logTag, contentTypeValue());
                // The order matters: a type containing "image" is handled here and returned before
                // the pdf and video checks run.
                if (contentTypeValue()
                        .contains("image")) {
                    // Je renseigne le fait qu'il s'agit d'une image pour les
                    // mises à jour
                    isImage = true;
                    isText = false;
                    isPdf = false;
                    isVideo = false;
                    Log.v(logTag, "Je récupère une image");
                    // Je récupère la taille de la réponse afin de l'utiliser
                    // dans le calcul de mon Pourcentage
                    long totalSize = response.getEntity().getContentLength();
                    Log.v(logTag, "totalSize = " + totalSize);
                    if (totalSize != -1) {
                        // Je lance mon premier AppelBack
                        publishProgress(0);
                    } else {
                        // La taille du fichier est inconnue
                        publishProgress(-1);
                    }

                    InputStream is = new BufferedInputStream(response
                            .getEntity().getContent(), 8192);
                    byte[] data = new byte[1024];
                    long total = 0; // Nombre de byte total
                    int count; // Nombre de Bytes récupérer par tour de boucle
                    // Je récupère l'extension
                    String extension = "png";

                    // Reached only when contentTypeValue matched, so the Content-Type header
                    // exists here. For example, "image/jpeg" gives "jpeg".
                    String[] extensions = response.getEntity().getContentType()
                            .getValue().split("/");
                    if (extensions.length > 1)
                        extension = extensions[1];
                    // Je concatene mes élément pour créer le nom de mon
                    // fichier
                    Log.v(logTag + "", "nameFile = "
                            + context.getCacheDir().getAbsolutePath() + "/"
                            + request.hashCode() + "." + extension);
                    // The file is named from the request's hashCode. For example, hash 12345 with
                    // "image/jpeg" gives cacheDir/12345.jpeg; the same string is rebuilt below for
                    // writing, decoding and deleting.
                    imagePath = context.getCacheDir().getAbsolutePath() + "/"
                            + request.hashCode() + "." + extension;
                    // Je crée mon OutputStream
                    OutputStream output = new FileOutputStream(context
                            .getCacheDir().getAbsolutePath()
                            + "/"
                            + request.hashCode() + "." + extension);

                    // read returns -1 at the end of the stream. The percentage is computed in long
                    // arithmetic; for example, 512 of 2048 bytes gives 25.
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // S'il y a une taille je mets à jour le pourcentage
                        if (totalSize != -1)
                            publishProgress((int) (total * 100 / totalSize));
                        output.write(data, 0, count);
                    }
                    // Flushed and closed before decoding, so decodeFile sees the whole file.
                    output.flush();
                    output.close();
                    is.close();
                    // Je récupère mon image
                    bitmap = BitmapFactory.decodeFile(context.getCacheDir()
                            .getAbsolutePath()
                            + "/"
                            + request.hashCode()
                            + "." + extension);
                    // Je supprime mon fichier
                    File file = new File(context.getCacheDir().getAbsolutePath()
                            + "/" + request.hashCode() + "." + extension);
                    // A failed delete is only logged; the result still counts as an image.
                    if (file.delete()) {
                        Log.v(logTag, "file in the cache deleted");
                    } else {
                        Log.v(logTag, "Impossible to delete the file from the cache");
                    }
                    // Returning here skips the later type checks. onPostExecute then hands the
                    // bitmap to the callback.
                    return null;
                }
                if (contentTypeValue()
                        .contains("pdf")) {
                    // this is a PDF document
                    // Je récupère la taille de la réponse afin de l'utiliser
                    // dans le calcul de mon Pourcentage
                    long totalSize = response.getEntity().getContentLength();
                    Log.v("ACMESOFT:HTTPRequest", "Total size " + totalSize);
                    // A known size starts at 0 and later values climb toward 100. -1 means no
                    // percentages will follow.
                    if (totalSize != -1) {
                        // Je lance mon premier AppelBack
                        publishProgress(0);
                    } else {
                        // La taille du fichier est inconnue
                        publishProgress(-1);
                    }
                    // Je renseigne le fait qu'il s'agit d'un PDF pour les
                    // mises à jour
                    isImage = false;
                    isPdf = true;
                    isText = false;
                    isVideo = false;

                    InputStream is = new BufferedInputStream(response
                            .getEntity().getContent(), 8192);
                    byte[] data = new byte[1024];
                    long total = 0; // Nombre de byte total
                    int count; // Nombre de Bytes récupérer par tour de boucle
                    // Je récupère l'extension
                    String extension = "pdf";

                    String[] extensions = response.getEntity().getContentType()
                            .getValue().split("/");
                    if (extensions.length > 1)
                        extension = extensions[1];
                    // "/docs/report" gives "report" and "/docs/" gives "docs". A URI of "/" splits
                    // to an empty array, so the guard keeps "/".
                    String uri = request.getRequestLine().getUri().toString();
                    String[] urls = uri.split("/");
                    if (urls.length > 0)
                        uri = urls[urls.length - 1];

                    // Je concatene mes élément pour créer le nom de mon
                    // fichier
                    imagePath = context
                            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath()
                            + "/" + uri + "." + extension;
                    // The PDF path is stored in imagePath, for example Downloads/report.pdf. Any
                    // existing file of that name is replaced.
                    Log.v(logTag + "", "nameFile = " + imagePath);
                    // Je crée mon OutputStream
                    FileOutputStream output = new FileOutputStream(imagePath);
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // S'il y a une taille je mets à jour le pourcentage
                        if (totalSize != -1)
                            publishProgress((int) (total * 100 / totalSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    is.close();
                    // The PDF is left on disk, and onPostExecute takes no callback action for it.
                    return null;
                }
                // this is a video
                if (contentTypeValue()
                        .contains("video")) {
                    // Je récupère la taille de la réponse afin de l'utiliser
                    // dans le calcul de mon Pourcentage
                    long totalSize = response.getEntity().getContentLength();
                    Log.v("ACMESOFT:HTTPRequest", "Total size " + totalSize);
                    if (totalSize != -1) {
                        // Je lance mon premier AppelBack
                        publishProgress(0);
                    } else {
                        // La taille du fichier est inconnue
                        publishProgress(-1);
                    }

                    // Je renseigne le fait qu'il s'agit d'une vidéo pour les
                    // mises à jour
                    isImage = false;
                    isText = false;
                    isPdf = false;
                    isVideo = true;

                    InputStream is = new BufferedInputStream(response
                            .getEntity().getContent(), 8192);
                    byte[] data = new byte[1024];
                    long total = 0; // Nombre de byte total
                    int count; // Nombre de Bytes récupérer par tour de boucle
                    // Je récupère l'extension
                    String extension = "mp4";

                    // The subtype becomes the extension; for example, "video/mp4" gives "mp4".
                    String[] extensions = response.getEntity().getContentType()
                            .getValue().split("/");
                    if (extensions.length > 1)
                        extension = extensions[1];
                    // Je concatene mes élément pour créer le nom de mon
                    // fichier

                    String uri = request.getRequestLine().getUri().toString();
                    String[] urls = uri.split("/");
                    if (urls.length > 0)
                        uri = urls[urls.length - 1];

                    // Same naming as the PDF: the last URI segment plus the subtype, under the
                    // external Downloads directory.
                    videoPath = context
                            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath()
                            + "/" + uri + "." + extension;

                    // Je crée mon OutputStream
                    Log.v(logTag + "", "nameFile = " + videoPath);
                    FileOutputStream output = new FileOutputStream(videoPath);
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // S'il y a une taille je mets à jour le pourcentage
                        if (totalSize != -1)
                            publishProgress((int) (total * 100 / totalSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    is.close();
                    // The video file stays on disk; onPostExecute takes no callback action for it.
                    return null;
                }
                // every other type is read as text
                // Je récupère la taille de la réponse afin de l'utiliser dans
                // le calcul de mon Pourcentage
                long totalSize = response.getEntity().getContentLength();
                // Reached when no keyword matched, including a missing Content-Type header, for
                // which contentTypeValue gives "".
                Log.v("ACMESOFT:HTTPRequest", "Total size " + totalSize);
                if (totalSize != -1) {
                    // Je lance mon premier AppelBack
                    publishProgress(0);
                } else {
                    // La taille du fichier est inconnue
                    publishProgress(-1);
                }
                // Je renseigne le fait qu'il s'agit d'un texte pour les mises
                // à jour
                isImage = false;
                isText = true;
                isPdf = false;
                isVideo = false;

                // Read failures are recorded in error here, so they reach onScanError while body
                // stays null.
                try {
                    Log.v("ACMESOFT:HTTPRequest", "J'ai débute la récupération");
                    // When the entity reports a content encoding value, it is used as the charset
                    // name. Otherwise UTF-8 is forced.
                    BufferedReader reader = null;
                    // Je récupère le type d'encodage (Si le HEADER l'a bien
                    // fournit)
                    if (response.getEntity().getContentEncoding() != null
                            && response.getEntity().getContentEncoding()
                                    .getValue() != null) {
                        // Et je crée mon reader qui me permettre de lire le
                        // retour
                        reader = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent(), response
                                        .getEntity().getContentEncoding()
                                        .getValue()));
                    } else {
                        // Si je ne l'ai toujours pas je force l'UTF-8
                        reader = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent(), "UTF-8"));
                    }
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line terminators and "\n" is appended back, so a last line
                    // without a terminator also ends with "\n".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                        // Si la taille est connue je mets à jour le
                        // compteur de pourcentage
                        if (totalSize != -1) {
                            // Characters in the builder are divided by the header's byte length.
                            // For example, 50 of 200 gives 25.0, published as 25.
                            float pourcentage = ((float) sb.length())
                                    / ((float) totalSize) * 100;
                            Log.v("ACMESOFT:HTTPRequest", "Pourcentage : "
                                    + pourcentage + " taille de body " + sb.length());
                            publishProgress((int) pourcentage);
                        }
                    }
                    Log.v("ACMESOFT:HTTPRequest", "J'ai récupéré le contenu");
                    this.body = sb.toString();
                    reader.close();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    error = e;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    error = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                }
            } else {
                // A status other than 200, 201 or 202 sets no flag and no error.
                Log.v(logTag, "status != 200");
            }
        } catch (ClientProtocolException e) {

            // A cancelled task returns without recording the exception, so onScanError never
            // reports a failure caused after cancellation.
            if (isCancelled())
                return null;

            this.error = e;
            Log.e("ACMESOFT:HTTPRequest", e.toString());
            e.printStackTrace();
        } catch (IOException e) {

            if (isCancelled())
                return null;

            this.error = e;
            Log.e("ACMESOFT:HTTPRequest", e.toString());
            e.printStackTrace();
        }
        // The result always travels through the fields, never through the return value.
        return null;
    }

    /**
     * Receives the progress: -1 when the total size is unknown, otherwise
     * the percentage already downloaded. The value is not forwarded.
     * 
     * @param values
     *            the value of the rate, representate in pourcent
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] == -1) {
        } else {
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Log.v(logTag, "onPostExecute");
        // error wins over the type flags, because each branch sets its flag before reading and a
        // failed read leaves both set.
        if (error != null) {
            if (callback != null)
                callback.onScanError(error, true);
        } else {
            if (isText) {
                if (callback != null) {
                }
            } else {
                // Only an image produces a data callback; the bitmap may be null if decoding
                // failed.
                if (isImage) {
                    if (callback != null)
                        callback.onImageReady(bitmap);
                } else if (isPdf) {
                    // if it's a document PDF
                    if (callback != null) {
                    }
                } else if (isVideo) {
                    // if it's a video
                    if (callback != null) {
                    }
                } else {
                    // nothing was downloaded
                    if (callback != null)
                        callback.onScanStopped();
                }

            }
        }

        // Runs whatever the outcome, so each completed run reports its requestId once.
        if (listener != null)
            listener.onQuantityChanged(requestId);
    }

    /**
     * 
     * Method called in the case we force the stop of the ResourceDownloadTask
     */
    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation. It calls onScanStarted
        // on the callback and still notifies the listener with requestId.
        super.onCancelled();
        if (callback != null)
            callback.onScanStarted();

        if (listener != null)
            listener.onQuantityChanged(requestId);
    }
}
