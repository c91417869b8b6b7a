/*
 * Runs an HTTP request on a background thread with DefaultHttpClient and handles a 200, 201 or 202
 * response by the text of its Content-Type. An image body is written to a file in the cache
 * directory, decoded into a Bitmap, and the file is then deleted. A PDF or video body is saved in
 * the app's external Downloads directory, named after the last segment of the request URI. Any
 * other body is read as text. Progress goes out through publishProgress. The results live in
 * fields that onPostExecute reads after fetch has written them.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Appel WebService en post
 */
public final class HttpPostTask extends
        AsyncTask<Void, Integer, Void> {
    /**
     * Set by the blocking execute call; every branch of fetch reads its status line, headers and
     * entity stream from here.
     */
    private HttpResponse response;
    /**
     * Response text with every line ended by "\n". Only the text branch sets it, and only after
     * the whole stream has been read.
     */
    private String body;
    /**
     * Decoded from the temporary cache file, which is deleted right after decoding, so this is the
     * only copy of the image kept.
     */
    private Bitmap bitmap;
    /**
     * Absolute path of the saved PDF in the external Downloads directory. Only the PDF branch sets
     * it.
     */
    private String pdfPath;
    /**
     * Absolute path of the saved video. Only the video branch sets it, with the same naming as the
     * PDF.
     */
    private String videoPath;
    /**
     * Holds the last exception caught by fetch. onPostExecute checks it before any type flag.
     */
    private Exception error;
    /**
     * The four flags say which branch ran; each branch sets its own flag to true and the other
     * three to false. All four stay false when the status is not accepted or execute throws.
     */
    private boolean isImage;
    private boolean isText;
    private boolean isPdf;
    private boolean isVideo;

    
    /**
     * Appel web service en post
     */
    private Void fetch() {
        Log.v(null, "doInBackground");
        // Cancellation is checked around each blocking step, so a cancelled task returns before
        // reading or writing anything more. A cancelled run still ends in onCancelled rather than
        // onPostExecute.
        if (isCancelled())
            return null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (isCancelled())
                return null;
            
            if (isCancelled())
                return null;
            // Blocks until the response headers arrive; the body is read later from the entity
            // stream in the chosen branch.
            response = client.execute(null);
            if (isCancelled())
                return null;
            // Only 200, 201 and 202 go on to read the body. Any other code is only logged, leaving
            // every flag false and error null.
            if (response.getStatusLine().getStatusCode() == 200
                    || response.getStatusLine().getStatusCode() == 201
                    || response.getStatusLine().getStatusCode() == 202) {
                if (isCancelled())
                    return null;
                Log.v(null, response
                        .getEntity().getContentType().getValue());
                // The branch is picked by substring match in a fixed order: image, then pdf, then
                // video, else text. For example, "application/pdf" goes to the PDF branch and
                // "image/svg+xml" to the image branch.
                if (response.getEntity().getContentType().getValue()
                		.contains("image")) {
                    // Je renseigne le fait qu'il s'agit d'une image pour les
                    // mises à jour
                    isImage = true;
                    isText = false;
                    isPdf = false;
                    isVideo = false;
                    Log.v(null, "Je récupère une image");
                    // Je récupère la taille de la réponse afin de l'utiliser
                    // dans le calcul de mon Pourcentage
                    long totalSize = response.getEntity().getContentLength();
                    Log.v(null, "totalSize = " + totalSize);
                    // The first value tells the receiver which scale follows. 0 means percentages
                    // up to 100 will come. -1 means no more values will come, because the loop
                    // publishes only when the size is known.
                    if (totalSize != -1) {
                        // Je lance mon premier AppelBack
                        publishProgress(0);
                    } else {
                        // La taille du fichier est inconnue
                        publishProgress(-1);
                    }

                    // The body is read through an 8192-byte buffered stream, pulled in chunks of
                    // up to 1024 bytes.
                    InputStream is = new BufferedInputStream(response
                            .getEntity().getContent(), 8192);
                    byte[] data = new byte[1024];
                    long total = 0; // Nombre de byte total
                    int count; // Nombre de Bytes récupérer par tour de boucle
                    // Je récupère l'extension
                    String extension = "png";

                    // The extension is the subtype after "/". For example, "image/jpeg" splits
                    // into ["image","jpeg"] and gives "jpeg". A value without "/" keeps the
                    // default.
                    String[] extensions = response
                            .getEntity().getContentType().getValue().split("/");
                    if (extensions.length > 1)
                        extension = extensions[1];
                    // Je concatene mes élément pour créer le nom de mon
                    // fichier
                    Log.v(null, "nameFile = "
                            + ((Context) null)
                            .getCacheDir().getAbsolutePath() + "/"
                            + ((Object) null)
                            .toString() + "."
                            + extension);
                    // Je crée mon OutputStream
                    OutputStream output = new FileOutputStream(
                            ((Context) null)
                            .getCacheDir().getAbsolutePath() + "/"
                            + ((Object) null)
                            .toString() + "."
                            + extension);

                    // read returns -1 at the end of the stream. total is a long, so total*100 is
                    // computed in long before the division; for example, 3072 of 4096 bytes gives
                    // 75.
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // S'il y a une taille je mets à jour le pourcentage
                        if (totalSize != -1)
                            publishProgress((int) (total * 100 / totalSize));
                        output.write(data, 0, count);
                    }
                    // The file is flushed and closed before it is decoded, so BitmapFactory reads
                    // the complete bytes.
                    output.flush();
                    output.close();
                    is.close();
                    // Je récupère mon image
                    bitmap = BitmapFactory.decodeFile(
                            ((Context) null).getCacheDir().getAbsolutePath()
                            + "/"
                            + ((Object) null).toString()
                            + "." + extension);
                    // Je supprime mon fichier
                    File file = new File(((Context) null).getCacheDir().getAbsolutePath()
                            + "/"
                            + ((Object) null).toString() + "." + extension);
                    // Deleting is possible because the bitmap is already in memory. A failed
                    // delete is only logged and does not set error.
                    if (file.delete()) {
                        Log.v(null, "file in the cache deleted");
                    } else {
                        Log.v(null, "Impossible to delete the file from the cache");
                    }
                } else if (response.getEntity().getContentType().getValue()
                		.contains("pdf")) {
                    // this is a PDF document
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
                    // Je renseigne le fait qu'il s'agit d'un PDF pour les
                    // mises à jour
                    isImage = false;
                    // Set before the stream is read. If the read throws, both isPdf and error end
                    // up set, and onPostExecute gives error priority.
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

                    String[] extensions = response
                            .getEntity().getContentType().getValue().split("/");
                    if (extensions.length > 1)
                        extension = extensions[1];
                    // Keeps only the last path segment of the request URI. For example,
                    // "/docs/report" gives "report" and "/docs/" gives "docs", since split drops
                    // trailing empty strings. "/" splits to an empty array, so the length guard
                    // keeps "/" as it is.
                    String uri = ((HttpPost) null).getRequestLine().getUri()
                            .toString();
                    String[] urls = uri.split("/");
                    if (urls.length > 0)
                        uri = urls[urls.length - 1];

                    // Je concatene mes élément pour créer le nom de mon
                    // fichier
                    pdfPath = ((Context) null)
                            .getExternalFilesDir(
                                    Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath()
                            + "/" + uri + "." + extension;
                    // With segment "report" and "application/pdf", the file is
                    // Downloads/report.pdf. FileOutputStream replaces any existing file of that
                    // name.
                    Log.v(null, "nameFile = " + pdfPath);
                    // Je crée mon OutputStream
                    FileOutputStream output = new FileOutputStream(pdfPath);
                    // Same copy loop as the image branch, but the file is kept and its path stays
                    // in pdfPath.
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
                } else if (response.getEntity().getContentType().getValue()
                		.contains("video")) {
                    // this is a video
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

                    // "video/mp4" gives "mp4" and "video/quicktime" gives "quicktime". "mp4" is
                    // used only when the value has no "/".
                    String[] extensions = response
                            .getEntity().getContentType().getValue().split("/");
                    if (extensions.length > 1)
                        extension = extensions[1];
                    // Je concatene mes élément pour créer le nom de mon
                    // fichier

                    String uri = ((HttpPost) null).getRequestLine().getUri()
                            .toString();
                    String[] urls = uri.split("/");
                    if (urls.length > 0)
                        uri = urls[urls.length - 1];

                    // Built like the PDF path: external Downloads directory, last URI segment,
                    // then the subtype as extension.
                    videoPath = ((Context) null).getExternalFilesDir(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            + "/" + uri + "." + extension;

                    // Je crée mon OutputStream
                    Log.v(null, "nameFile = " + videoPath);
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
                } else {
                    // every other type is read as text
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
                    // Je renseigne le fait qu'il s'agit d'un texte pour les
                    // mises à jour
                    isImage = false;
                    // Reached for any Content-Type that matched none of the three keywords.
                    isText = true;
                    isPdf = false;
                    isVideo = false;

                    // Read failures here are stored in error by these inner catches, so body stays
                    // null and the outer catches are not used.
                    try {
                        Log.v("ACMESOFT:HTTPRequest",
                                "J'ai débute la récupération");
                        // The entity's content encoding value, when present, is given to
                        // InputStreamReader as the charset name. A name it doesn't know raises
                        // UnsupportedEncodingException, which is caught below. Without it, UTF-8
                        // is used.
                        BufferedReader reader = null;
                        // Je récupère le type d'encodage (Si le HEADER l'a
                        // bien fournit)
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
                        // readLine strips line terminators and each line gets "\n" back, so
                        // "a\r\nb" becomes "a\nb\n".
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\n");
                            // Si la taille est connue je mets à jour
                            // le compteur de pourcentage
                            if (totalSize != -1) {
                                // Compares characters in the builder, including the added
                                // newlines, with the byte length from the header. For example, 50
                                // characters of 200 gives 25.0, published as 25.
                                float pourcentage = ((float) sb.length())
                                        / ((float) totalSize) * 100;
                                Log.v("ACMESOFT:HTTPRequest", "Pourcentage : "
                                        + pourcentage + " taille de body "
                                        + sb.length());
                                publishProgress((int) pourcentage);
                            }
                        }
                        Log.v("ACMESOFT:HTTPRequest",
                                "J'ai récupéré le contenu");
                        this.body = sb.toString();
                        // The reader is closed only when the whole read succeeds; the catches
                        // leave it as it is.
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
                }
            } else {
                // No flag or error is set here, so onPostExecute finds none of its cases true.
                Log.v(null, "status != 200");
            }
        } catch (ClientProtocolException e) {

            // A task cancelled while execute was failing returns without recording the exception.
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
        // Results leave through the fields, never through the return value; onPostExecute reads
        // them on the UI thread.
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The background work is kept in fetch, and doInBackground only delegates to it.
        return fetch();
    }

    @Override
    protected void onPreExecute() {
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
        // error is checked first because every branch sets its type flag before reading. A failed
        // read therefore leaves both a flag and error set.
        if (error != null) {
        } else if (isText) {
        } else if (isImage) {
        } else if (isPdf) {

        } else if (isVideo) {

        }
    }

    /**
     * 
     * Method called in the case we force the stop of this task
     */
    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the result
        // fields are never examined on that path.
        super.onCancelled();

    }
}
