package com.brivotra.mysdk.restful;

public class ConnectionDefinition {

    /**
     * HTTP status codes the callers expect.
     */
    public enum HttpCode {
        C200(200);

        private int value;

        HttpCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Failures found before or beside an HTTP answer. They share ConnectionResponse.statusCode with
     * HTTP codes, so they are negative to never match one.
     */
    public enum ProcessErrorCode {
        CAN_NOT_CONNECT_TO_SERVER(-1),
        INVALID_URL_REQUEST(-2),
        PARSE_TO_OBJECT_FAIL(-3),
        UNKNOWN_ERROR(-4);

        private int value;

        ProcessErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
