/*
 * Fetches download information for a DownloadRequest by sending a GET to "/api/info" on a base URL
 * chosen at random for each call, then maps a 200 response body from JSON into a DownloadResponse.
 * getDownloadInfo builds the URL with getAPIBase, sends it through the connection helper and
 * passes the body to the JSON helper; both helpers are inherited from BaseData. Every outcome,
 * success or failure, comes back wrapped in a ResultResponse rather than as an exception.
 */
package lanrofen.pro.prodl.restful.data;

import android.content.Context;

import com.brivotra.mysdk.restful.ConnectionDefinition;
import com.brivotra.mysdk.restful.data.BaseData;
import com.brivotra.mysdk.restful.model.ConnectionResponse;
import com.brivotra.mysdk.restful.model.ResultResponse;
import com.brivotra.mysdk.tracking.Logging;

import lanrofen.pro.prodl.model.DownloadRequest;
import lanrofen.pro.prodl.model.DownloadResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class DownloadData extends BaseData {
    public static final String TAG = DownloadData.class.getSimpleName();
    /**
     * Twenty base URLs for getAPIBase to pick from. They are public, static and not final, so
     * reassigning one changes the host for every later request in the process. With the values
     * shown, fields 4 through 20 all hold the same host.
     */
    public static String API_BASE_URL = "https://api-one.example";
    public static String API_BASE_2_URL = "https://api-two.example";
    public static String API_BASE_3_URL = "https://api-three.example";
    public static String API_BASE_4_URL = "https://api-main.example";
    public static String API_BASE_5_URL = "https://api-main.example";
    public static String API_BASE_6_URL = "https://api-main.example";
    public static String API_BASE_7_URL = "https://api-main.example";
    public static String API_BASE_8_URL = "https://api-main.example";
    public static String API_BASE_9_URL = "https://api-main.example";
    public static String API_BASE_10_URL = "https://api-main.example";
    public static String API_BASE_11_URL = "https://api-main.example";
    public static String API_BASE_12_URL = "https://api-main.example";
    public static String API_BASE_13_URL = "https://api-main.example";
    public static String API_BASE_14_URL = "https://api-main.example";
    public static String API_BASE_15_URL = "https://api-main.example";
    public static String API_BASE_16_URL = "https://api-main.example";
    public static String API_BASE_17_URL = "https://api-main.example";
    public static String API_BASE_18_URL = "https://api-main.example";
    public static String API_BASE_19_URL = "https://api-main.example";
    public static String API_BASE_20_URL = "https://api-main.example";

    /**
     * The context is only passed up to BaseData; mConnectionHelper and mJsonHelper, used below,
     * are inherited rather than declared here.
     */
    public DownloadData(Context context) {
        super(context);
    }

    /**
     * Never throws to the caller: a failure is recorded as a process status code on the returned
     * ResultResponse. The content object is set only when the server answers 200, so callers must
     * check the connection response or the process status before reading it.
     */
    public ResultResponse<DownloadResponse> getDownloadInfo(final DownloadRequest request) {
        ResultResponse<DownloadResponse> responseResult = new ResultResponse<>();
        URL url;
        try {
            // The output of toGetParams is appended right after "/api/info" with no separator
            // added here, and the base is chosen again on every call.
            url = new URL(getAPIBase() + "/api/info" + request.toGetParams());
            Logging.writeLog(TAG, url.toString());
            // 200 is passed to the helper as the expected success code, and the same value is
            // tested below to decide whether to parse the body.
            ConnectionResponse connectionResponse = mConnectionHelper.get(url, ConnectionDefinition.HttpCode.C200.getValue());
            responseResult.setConnectionResponse(connectionResponse);
            Logging.writeLog(TAG, String.valueOf(connectionResponse.getStatusCode()));
            if (connectionResponse.getStatusCode() == ConnectionDefinition.HttpCode.C200.getValue()) {
                // Only a 200 body is parsed; for any other status the connection response is still
                // attached, but the content object stays unset.
                DownloadResponse downloadResponse = mJsonHelper.mapJsonToObject(connectionResponse.getContentSuccess(), DownloadResponse.class);
                Logging.writeLog(TAG, connectionResponse.getContentSuccess());
                responseResult.setContentObject(downloadResponse);
                // If the mapping returns null, this call throws a NullPointerException, which the
                // generic catch turns into UNKNOWN_ERROR even though the null content was already
                // set.
                Logging.writeLog(TAG, downloadResponse.getUrl());
            }
        } catch (MalformedURLException ex) {
            responseResult.setProcessStatusCode(ConnectionDefinition.ProcessErrorCode.INVALID_URL_REQUEST.getValue());
            ex.printStackTrace();
        } catch (IOException ex) {
            // Any other IOException from the request or the mapping is reported as
            // PARSE_TO_OBJECT_FAIL, with no stack trace printed.
            responseResult.setProcessStatusCode(ConnectionDefinition.ProcessErrorCode.PARSE_TO_OBJECT_FAIL.getValue());
        } catch (Exception ex) {
            responseResult.setProcessStatusCode(ConnectionDefinition.ProcessErrorCode.UNKNOWN_ERROR.getValue());
            ex.printStackTrace();
        }
        return responseResult;
    }

    /**
     * nextInt(100) + 1 yields 1 to 100, and each branch covers five consecutive values, so each of
     * the twenty fields has a 5% chance. For example, i = 37 fails the test against 35, matches
     * the one against 40 and gives API_BASE_8_URL, while i = 96 to 100 reach the final else. A new
     * Random is created on each call.
     */
    private String getAPIBase() {
        Random r = new Random();
        int i = r.nextInt(100) + 1;
        String apiBase;
        if (i <= 5) {
            apiBase = API_BASE_URL;
        } else if (i <= 10) {
            apiBase = API_BASE_2_URL;
        } else if (i <= 15) {
            apiBase = API_BASE_3_URL;
        } else if (i <= 20) {
            apiBase = API_BASE_4_URL;
        } else if (i <= 25) {
            apiBase = API_BASE_5_URL;
        } else if (i <= 30) {
            apiBase = API_BASE_6_URL;
        } else if (i <= 35) {
            apiBase = API_BASE_7_URL;
        } else if (i <= 40) {
            apiBase = API_BASE_8_URL;
        } else if (i <= 45) {
            apiBase = API_BASE_9_URL;
        } else if (i <= 50) {
            apiBase = API_BASE_10_URL;
        } else if (i <= 55) {
            apiBase = API_BASE_11_URL;
        } else if (i <= 60) {
            apiBase = API_BASE_12_URL;
        } else if (i <= 65) {
            apiBase = API_BASE_13_URL;
        } else if (i <= 70) {
            apiBase = API_BASE_14_URL;
        } else if (i <= 75) {
            apiBase = API_BASE_15_URL;
        } else if (i <= 80) {
            apiBase = API_BASE_16_URL;
        } else if (i <= 85) {
            apiBase = API_BASE_17_URL;
        } else if (i <= 90) {
            apiBase = API_BASE_18_URL;
        } else if (i <= 95) {
            apiBase = API_BASE_19_URL;
        } else {
            apiBase = API_BASE_20_URL;
        }
        return apiBase;
    }

    /**
     * Pairs each result constant with a readable message, which getValue returns.
     */
    public enum Code {
        SUCCESS("Get Download success"),
        GET_DOWNLOAD_FAIL("Get Download failed");
        private String value;

        Code(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
