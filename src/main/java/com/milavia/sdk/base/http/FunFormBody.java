/*
 * Request body that writes name=value pairs, joined by '&', as UTF-8 form data. The builder
 * collects names and values in one alternating list, encoding them through FunHttpHelper.encode in
 * add or taking them as given in addEncoded, and build copies that list into an array.
 * contentLength and writeTo rebuild the same string through writeOrCountBytes, so the reported
 * length matches the bytes written.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FunFormBody extends FunRequestBody {

    /**
     * Even length: slot 2k is a name and slot 2k+1 its value, both already encoded.
     */
    private final String[] namesAndValues;

    private FunFormBody(Builder builder) {
        namesAndValues = new String[builder.encodedNamesAndEncodedValues.size()];
        builder.encodedNamesAndEncodedValues.toArray(namesAndValues);
    }

    @Override
    public long contentLength() {
        try {
            // A null sink counts the bytes without writing them; any failure is logged and
            // reported as length 0.
            return writeOrCountBytes(null);
        } catch (Exception e) {
            FunLog.w("[FunFormBody|contentLength] get content length failed", e);
            return 0;
        }
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public void writeTo(OutputStream sink) throws IOException {
        writeOrCountBytes(sink);
    }

    @Override
    public String toString() {
        return "FunFormBody{" + Arrays.toString(namesAndValues) + ", contentType=" + contentType() + "}";
    }

    // Writes the form to sink when it is not null; returns the byte count either way
    private long writeOrCountBytes(OutputStream sink) throws IOException {
        StringBuilder form = new StringBuilder();
        // Example: the pairs a,1 and b,"" give a=1&b=, which is six bytes.
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                form.append('&');
            }
            form.append(namesAndValues[i])
                    .append('=')
                    .append(namesAndValues[i + 1]);
        }
        final String form1 = form.toString();
        FunLog.d("{0}: ***************\n----->\n {1} \n<-----", "[FunFormBody] Form", form1);
        byte[] buff = form1.getBytes(FunIOUtil.UTF8_CHARSET);
        if (sink != null) {
            sink.write(buff);
            sink.flush();
        }
        return buff.length;
    }


    public static final class Builder {

        /**
         * The built body copies this list, so later additions to the builder do not change bodies
         * already built.
         */
        private final List<String> encodedNamesAndEncodedValues = new ArrayList<>(20);

        public Builder() {
        }

        public Builder add(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.add] name is empty");
            value = checkValue(name, value);

            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(name));
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(value));
            return this;
        }

        /**
         * Name and value are stored as given, so they must already be form-encoded; a raw '&' or
         * '=' would shift the pair boundaries.
         */
        public Builder addEncoded(String name, String encodedValue) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.addEncoded] name is empty");
            encodedValue = checkValue(name, encodedValue);

            encodedNamesAndEncodedValues.add(name);
            encodedNamesAndEncodedValues.add(encodedValue);
            return this;
        }

        private String checkValue(String name, String encodedValue) {
            // A null value becomes an empty string, so it is sent as name= instead of failing.
            if (encodedValue == null) {
                FunLog.d("[FunFormBody.Builder.checkValue] {0} is null, auto converts to empty", name);
                return "";
            }
            return encodedValue;
        }

        public FunFormBody build() {
            return new FunFormBody(this);
        }
    }
}
