/*
 * Sends HTTP requests through HttpURLConnection and turns each outcome into a ConnectionResponse
 * holding a status code plus either success or error text. Every public method follows the same
 * path: open a connection, set the method and headers, optionally write a body, read the status,
 * pick the input or error stream, join the body's lines, and file that text as success content
 * only when the status equals the caller's successCode. Failures are folded into the status code:
 * an unknown host maps to the CAN_NOT_CONNECT_TO_SERVER process code, and other I/O errors re-read
 * the connection's own status. Each call opens and disconnects its own connection; the stored
 * Context is read only by the anonymous GET, for a connectivity check.
 */
package com.brivotra.mysdk.restful.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.brivotra.mysdk.restful.ConnectionDefinition;
import com.brivotra.mysdk.restful.model.ConnectionResponse;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class ConnectionHelper {

    /**
     * Used as the log tag when uploadImageWithAuth writes the response body through Logging.
     */
    public static final String TAG = ConnectionHelper.class.getSimpleName ();
    /**
     * Read only by get, which passes it to NetworkUtils.isOnline before opening a connection.
     */
    private Context mContext;

    public ConnectionHelper(Context context) {
        mContext = context;
    }

    /*
    Get contents with response code is success code
     */
    public ConnectionResponse getWithAuth(URL url, int successCode, String authorize) {
        // Declared outside the try so that the catch blocks and the finally block can still reach
        // the connection.
        HttpURLConnection urlconnection = null;
        BufferedReader responsebuffer;
        InputStream inputStream;
        ConnectionResponse response = new ConnectionResponse ();
        try {
            urlconnection = (HttpURLConnection) url.openConnection ();
            urlconnection.setRequestMethod ("GET");
            // The authorize string is sent unchanged as the header value, so any scheme prefix
            // must already be part of it.
            urlconnection.setRequestProperty ("Authorization", authorize);
            // getResponseCode sends the request and blocks until the status line arrives, so the
            // exchange with the server happens here.
            response.setStatusCode (urlconnection.getResponseCode ());
            // Only an exact match with successCode counts as success. Every other status is stored
            // as error content, read from the error stream from 400 on (below, it has none).
            if (response.getStatusCode () == successCode || response.getStatusCode () < 400) {
                inputStream = urlconnection.getInputStream ();
            } else {
                inputStream = urlconnection.getErrorStream ();
            }

            // InputStreamReader without a charset decodes with the platform default, and readLine
            // drops line terminators, so a body of "a\nb" is stored as "ab".
            responsebuffer = new BufferedReader (new InputStreamReader (inputStream));
            StringBuilder stringBuilder = new StringBuilder ();
            String line = "";
            while ((line = responsebuffer.readLine ()) != null) {
                stringBuilder.append (line);
            }
            // Example: with successCode 201 and a server reply of 200, the body is read from the
            // input stream but lands in contentError, because only an exact match is stored as
            // success.
            if (response.getStatusCode () == successCode) {
                response.setContentSuccess (stringBuilder.toString ());
            } else {
                response.setContentError (stringBuilder.toString ());
            }

        } catch (UnknownHostException e) {
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
        } catch (IOException e) {
            try {
                // When reading the body fails after the status arrived, this asks the connection
                // for the status again, so the response keeps the real HTTP code but has no
                // content set.
                response.setStatusCode (urlconnection.getResponseCode ());
            } catch (IOException e1) {
                e1.printStackTrace ();
            }
        } catch (Exception e) {
            // Any other exception is only printed; the response keeps whatever status had been set
            // before the failure.
            e.printStackTrace ();
        } finally {
            // Runs on every exit path after the try starts, releasing the connection whether the
            // call succeeded or failed.
            urlconnection.disconnect ();
        }
        return response;
    }

    public ConnectionResponse uploadImageWithAuth(URL url, Bitmap bitmap, int successCode, String authorize) {
        HttpURLConnection urlconnection = null;
        BufferedReader responsebuffer;
        InputStream inputStream;
        // Form field name and file name that the server sees in the part's Content-Disposition
        // header.
        String attachmentName = "photo[image]";
        String attachmentFileName = "bitmap.jpg";
        String crlf = "\r\n";
        String twoHyphens = "--";
        // The same boundary string is used in the Content-Type header and as the part delimiter in
        // the body; the two must match for the server to split the parts.
        String boundary = "*****";
        ConnectionResponse response = new ConnectionResponse ();
        try {
            urlconnection = (HttpURLConnection) url.openConnection ();
            urlconnection.setRequestMethod ("POST");
            urlconnection.setRequestProperty("Authorization", authorize);
            urlconnection.setRequestProperty ("Connection", "Keep-Alive");
            urlconnection.setRequestProperty ("Cache-Control", "no-cache");
            urlconnection.setRequestProperty ( "Content-Type", "multipart/form-data;boundary=" + boundary );
            urlconnection.setDoInput (true);
            // With a null bitmap no body is written, so the POST goes out with the multipart
            // Content-Type but an empty body.
            if ( bitmap != null )
            {
                // setDoOutput has to be enabled before getOutputStream is called, or the
                // connection refuses to give an output stream.
                urlconnection.setDoOutput (true);
                urlconnection.setUseCaches ( false );
                DataOutputStream request = new DataOutputStream (
                        urlconnection.getOutputStream ());
                // The body is laid out as "--*****" CRLF, the part headers, a blank line, the
                // image bytes, CRLF, then "--*****--" CRLF.
                request.writeBytes ( twoHyphens + boundary + crlf );
                request.writeBytes (
                        "Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" +
                                attachmentFileName + "\"" + crlf );
                request.writeBytes ( "Content-Type: image/jpeg" + crlf );
                request.writeBytes ( crlf );
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream ();
                // The whole bitmap is compressed to JPEG in memory at quality 100, the top of the
                // 0 to 100 scale, before any byte is sent.
                bitmap.compress ( Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream );
                byte[] byteArray = byteArrayOutputStream .toByteArray ();
                Base64.encodeToString (byteArray, 0);
                // The part carries the raw JPEG bytes, matching the image/jpeg type declared in
                // its headers.
                request.write(byteArray );
                request.writeBytes ( crlf );
                // The trailing two hyphens after the boundary mark the end of the multipart body.
                request.writeBytes ( twoHyphens + boundary + twoHyphens + crlf );
                request.flush ();
                // The request stream is closed before getResponseCode is called, so the full body
                // is handed to the connection first.
                request.close ();
            }
            response.setStatusCode (urlconnection.getResponseCode ());
            // The same stream choice as in getWithAuth: any status below 400, or an exact
            // successCode match, reads the input stream.
            if (response.getStatusCode () == successCode || response.getStatusCode () < 400) {
                inputStream = urlconnection.getInputStream ();
            } else {
                inputStream = urlconnection.getErrorStream ();
            }

            responsebuffer = new BufferedReader (new InputStreamReader (inputStream));
            StringBuilder stringBuilder = new StringBuilder ();
            String line = "";
            while ((line = responsebuffer.readLine ()) != null) {
                stringBuilder.append (line);
            }
            if (response.getStatusCode () == successCode) {
                response.setContentSuccess (stringBuilder.toString ());
            } else {
                response.setContentError (stringBuilder.toString ());
            }
            // Only this method logs the response text, and it does so for success and error bodies
            // alike.
            Logging.writeLog (TAG, stringBuilder.toString ());
            // Closes the response stream here, before disconnect runs in the finally block.
            inputStream.close ();

        } catch (UnknownHostException e) {
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
        } catch (IOException e) {
            try {
                response.setStatusCode (urlconnection.getResponseCode ());
            } catch (IOException e1) {
                e1.printStackTrace ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            urlconnection.disconnect ();
        }
        return response;
    }

    /*
    post contents with response code is success code
     */
    public ConnectionResponse postWithAuth (URL url, String jsonData, int successCode, String authorize) {
        HttpURLConnection urlconnection = null;
        BufferedReader responsebuffer;
        InputStream inputStream;
        ConnectionResponse response = new ConnectionResponse ();
        try {
            urlconnection = (HttpURLConnection) url.openConnection ();
            urlconnection.setRequestMethod ("POST");
            // Declares a JSON body even when jsonData is null and nothing is written.
            urlconnection.setRequestProperty ("Content-Type", "application/json");
            urlconnection.setRequestProperty ("Authorization", authorize);
            urlconnection.setDoInput (true);
            // A null jsonData skips the body entirely; setDoOutput stays off and the POST is sent
            // without content.
            if (jsonData != null) {
                urlconnection.setDoOutput (true);
                OutputStream os = urlconnection.getOutputStream ();
                // The JSON is encoded explicitly as UTF-8, unlike the response, which is decoded
                // with the platform default.
                os.write (jsonData.getBytes (Charset.forName ("UTF-8")));
                os.flush ();
            }

            // The output stream was flushed but not closed; asking for the response code completes
            // the request.
            response.setStatusCode (urlconnection.getResponseCode ());

            if (response.getStatusCode () == successCode || response.getStatusCode () < 400) {
                inputStream = urlconnection.getInputStream ();
            } else {
                inputStream = urlconnection.getErrorStream ();
            }

            responsebuffer = new BufferedReader (new InputStreamReader (inputStream));
            StringBuilder stringBuilder = new StringBuilder ();
            String line = "";
            while ((line = responsebuffer.readLine ()) != null) {
                stringBuilder.append (line);
            }
            if (response.getStatusCode () == successCode) {
                response.setContentSuccess (stringBuilder.toString ());
            } else {
                response.setContentError (stringBuilder.toString ());
            }

        } catch (UnknownHostException e) {
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
        } catch (IOException e) {
            try {
                response.setStatusCode (urlconnection.getResponseCode ());
            } catch (IOException e1) {
                e1.printStackTrace ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            urlconnection.disconnect ();
        }
        return response;
    }

    /*
    put contents with response code is success code
     */
    public ConnectionResponse putWithAuth (URL url, String jsonData, int successCode, String authorize) {
        HttpURLConnection urlconnection = null;
        BufferedReader responsebuffer;
        InputStream inputStream;
        ConnectionResponse response = new ConnectionResponse ();
        try {
            urlconnection = (HttpURLConnection) url.openConnection ();
            // Apart from the PUT method, this follows postWithAuth step for step, including the
            // optional body and the exact-match success rule.
            urlconnection.setRequestMethod ("PUT");
            urlconnection.setRequestProperty ("Content-Type", "application/json");
            urlconnection.setRequestProperty ("Authorization", authorize);
            urlconnection.setDoInput (true);
            // As in postWithAuth, a null jsonData sends the PUT with no body.
            if (jsonData != null) {
                urlconnection.setDoOutput (true);
                OutputStream os = urlconnection.getOutputStream ();
                os.write (jsonData.getBytes (Charset.forName ("UTF-8")));
                os.flush ();
            }

            response.setStatusCode (urlconnection.getResponseCode ());

            if (response.getStatusCode () == successCode || response.getStatusCode () < 400) {
                inputStream = urlconnection.getInputStream ();
            } else {
                inputStream = urlconnection.getErrorStream ();
            }

            responsebuffer = new BufferedReader (new InputStreamReader (inputStream));
            StringBuilder stringBuilder = new StringBuilder ();
            String line = "";
            while ((line = responsebuffer.readLine ()) != null) {
                stringBuilder.append (line);
            }
            if (response.getStatusCode () == successCode) {
                response.setContentSuccess (stringBuilder.toString ());
            } else {
                response.setContentError (stringBuilder.toString ());
            }

        } catch (UnknownHostException e) {
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
        } catch (IOException e) {
            try {
                response.setStatusCode (urlconnection.getResponseCode ());
            } catch (IOException e1) {
                e1.printStackTrace ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            urlconnection.disconnect ();
        }
        return response;
    }

    /*
    Post anonymous contents with response code is success code
     */
    public ConnectionResponse post (URL url, String jsonData, int successCode) {
        HttpURLConnection urlconnection = null;
        BufferedReader responsebuffer;
        InputStream inputStream;
        ConnectionResponse response = new ConnectionResponse ();

        try {
            urlconnection = (HttpURLConnection) url.openConnection ();
            urlconnection.setDoInput (true);
            // Output is enabled whether or not there is data, since this method always writes
            // jsonData.
            urlconnection.setDoOutput (true);
            // No Authorization header is set here; the request is anonymous.
            urlconnection.setRequestMethod ("POST");
            urlconnection.setRequestProperty ("Content-Type", "application/json");

            OutputStream os = urlconnection.getOutputStream ();
            // jsonData is written without a null check; a null value throws NullPointerException,
            // which only the generic catch handles, so no status is set for that call.
            os.write (jsonData.getBytes (Charset.forName ("UTF-8")));
            os.flush ();

            response.setStatusCode (urlconnection.getResponseCode ());

            // Statuses below 400 read the input stream even when they differ from successCode, and
            // are then stored as error content.
            if (response.getStatusCode () == successCode || response.getStatusCode () < 400) {
                inputStream = urlconnection.getInputStream ();
            } else {
                inputStream = urlconnection.getErrorStream ();
            }
            responsebuffer = new BufferedReader (new InputStreamReader (inputStream));
            StringBuilder stringBuilder = new StringBuilder ();
            String line = "";
            while ((line = responsebuffer.readLine ()) != null) {
                stringBuilder.append (line);
            }
            // Example: successCode 200 with a reply of 400 reads the error stream and stores its
            // text as contentError.
            if (response.getStatusCode () == successCode) {
                response.setContentSuccess (stringBuilder.toString ());
            } else {
                response.setContentError (stringBuilder.toString ());
            }
        } catch (UnknownHostException e) {
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
        } catch (IOException e) {
            try {
                response.setStatusCode (urlconnection.getResponseCode ());
            } catch (IOException e1) {
                e1.printStackTrace ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            urlconnection.disconnect ();
        }
        return response;
    }

    /*
    Get anonymous contents with response code is success code
     */
    public ConnectionResponse get (URL url, int successCode) {
        HttpURLConnection urlconnection = null;
        BufferedReader responsebuffer;
        InputStream inputStream;
        ConnectionResponse response = new ConnectionResponse ();

        // Checking network is available or not
        boolean isOnline = NetworkUtils.isOnline (mContext);
        if (!isOnline) {
            // Uses the same code as an unknown host, so callers see offline and unresolved hosts
            // as one outcome.
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
            return response;
        }

        try {
            urlconnection = (HttpURLConnection) url.openConnection ();
            // Only the method is set; no Authorization or Content-Type header is added to this
            // anonymous GET.
            urlconnection.setRequestMethod ("GET");

            response.setStatusCode (urlconnection.getResponseCode ());

            // The same stream choice as the other methods: an exact successCode match or any
            // status below 400 reads the input stream.
            if (response.getStatusCode () == successCode || response.getStatusCode () < 400) {
                inputStream = urlconnection.getInputStream ();
            } else {
                inputStream = urlconnection.getErrorStream ();
            }
            responsebuffer = new BufferedReader (new InputStreamReader (inputStream));
            StringBuilder stringBuilder = new StringBuilder ();
            String line = "";
            while ((line = responsebuffer.readLine ()) != null) {
                stringBuilder.append (line);
            }
            // Only an exact match with successCode fills contentSuccess; every other status, even
            // a 2xx one, goes to contentError.
            if (response.getStatusCode () == successCode) {
                response.setContentSuccess (stringBuilder.toString ());
            } else {
                response.setContentError (stringBuilder.toString ());
            }

        } catch (UnknownHostException e) {
            response.setStatusCode (ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue ());
        } catch (IOException e) {
            try {
                // A failure while reading the body still leaves the HTTP status that
                // getResponseCode returns here, with no content stored.
                response.setStatusCode (urlconnection.getResponseCode ());
            } catch (IOException e1) {
                e1.printStackTrace ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            urlconnection.disconnect ();
        }
        return response;
    }
}
