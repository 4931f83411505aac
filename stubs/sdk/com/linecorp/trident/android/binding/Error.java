// Stand-in for LINE Trident's com.linecorp.trident.android.binding.Error: why a Trident call failed.
package com.linecorp.trident.android.binding;

public class Error {

    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
