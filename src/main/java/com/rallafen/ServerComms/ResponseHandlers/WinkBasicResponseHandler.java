/*
 * Returns a response body as a string, as BasicResponseHandler does, but turns server errors that
 * carry an "error_code" header into an ApiException. That exception holds the numeric code and the
 * user and developer messages from the headers. Other failures are rethrown unchanged.
 */
package com.rallafen.ServerComms.ResponseHandlers;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;

public class WinkBasicResponseHandler extends BasicResponseHandler {

    private static final String ERROR_CODE_HEADER = "error_code";
    private static final String USER_MESSAGE_HEADER = "user_message";
    private static final String DEV_MESSAGE_HEADER = "dev_message";

    public String handleResponse(HttpResponse response) throws IOException {
        String s = null;
        try {
            // The superclass throws HttpResponseException for status 300 or above.
            s = super.handleResponse(response);
        } catch (HttpResponseException e) {
            // The body is consumed so the connection can be reused.
            response.getEntity().consumeContent();
            int statusCode = response.getStatusLine().getStatusCode();
            // Statuses from 300 to 399 skip this block and are rethrown as they came.
            if (statusCode >= 400) {

                Header[] errorCodeHeaders = response.getHeaders(ERROR_CODE_HEADER);

                // Only the first header of each name is read. When "error_code" is present,
                // "dev_message" and "user_message" must be present too, and the code must be an
                // integer. For example, a 404 with error_code "12" yields ApiException(404, …, 12,
                // …).
                if(errorCodeHeaders.length > 0) {
                    int errorCode = Integer.parseInt(errorCodeHeaders[0].getValue());
                    String devMessage = response.getHeaders(DEV_MESSAGE_HEADER)[0].getValue();
                    String userMessage = response
                            .getHeaders(USER_MESSAGE_HEADER)[0].getValue();

                    throw new ApiException(e.getStatusCode(), e.getMessage(), errorCode, userMessage, devMessage);
                }
            }
            throw e;
        }
        return s;
    }

    /**
     * Inner class, so each instance needs an enclosing handler; it keeps the HTTP status and
     * message of its superclass.
     */
    public class ApiException extends HttpResponseException {

        private final int errorCode;
        private final String userMessage;
        private final String devMessage;

        public ApiException(final int statusCode, final String s, int errorCode, String userMessage, String devMessage) {
            super(statusCode, s);
            this.errorCode = errorCode;
            this.userMessage = userMessage;
            this.devMessage = devMessage;
        }


        public int getErrorCode() {
            return errorCode;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public String getDevMessage() {
            return devMessage;
        }
    }

}
